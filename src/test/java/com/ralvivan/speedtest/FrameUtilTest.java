/*
 * Checks FrameUtil.isValidFrame against frames built by FlashLightCommand. A freshly built frame
 * passes, and flipping one bit, dropping the last byte or clearing the first byte makes it fail. A
 * second test fills a 300-byte payload with 0x7F and checks that no EE FF pair appears anywhere
 * before the frame's last two bytes.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;

import java.util.Arrays;

import org.junit.Test;

/** The frame rule every box job rests on: only a whole frame with a matching check is taken. */
public class FrameUtilTest {

    @Test
    public void acceptsWholeFramesOnly() {
        byte[] frame = FlashLightCommand.FunctionAsk.toBytes();
        assertTrue(FrameUtil.isValidFrame(frame));

        byte[] corrupted = frame.clone();
        corrupted[9] ^= 0x01;
        assertFalse("changed payload", FrameUtil.isValidFrame(corrupted));
        assertFalse("cut short", FrameUtil.isValidFrame(Arrays.copyOf(frame, frame.length - 1)));
        byte[] noHead = frame.clone();
        noHead[0] = 0;
        assertFalse("no head", FrameUtil.isValidFrame(noHead));
    }

    @Test
    public void checkBytesNeverFormTheTail() {
        byte[] payload = new byte[300];
        Arrays.fill(payload, (byte) 0x7F);
        byte[] frame = FlashLightCommand.SetNetworkParamOrder.buildWithData(payload);
        assertTrue(FrameUtil.isValidFrame(frame));
        // The loop starts at index 8 and stops two short of the end, so only the final pair is
        // allowed to read EE FF.
        for (int i = 8; i < frame.length - 2; i++) {
            assertFalse("EE FF inside the frame at " + i, frame[i] == (byte) 0xEE && frame[i + 1] == (byte) 0xFF);
        }
    }
}
