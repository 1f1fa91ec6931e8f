/*
 * When made, installs a listener on SerialWriter that turns every notified frame carrying the
 * trigger's command byte into a code for the callback. Power on and off use sendAndConfirm(5) and
 * report the outcome to the callback. Send and receive errors of a read are logged, not thrown.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.BarCodeScanApi;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The box's barcode scanner over the box link. Made with the callback, it takes the link's
 * notifications: every read the box sends (the answer to a trigger) goes to
 * onRevBarCodeValue, "" when no code was read. Power states go to onRevBarCodePowerState: 0/1 power
 * on done/failed, 2/3 power off done/failed.
 */
public class BarCodeScanHelperImpl implements BarCodeScanHelper {
    private static final String TAG = "BarCodeScanHelper";
    /**
     * The command byte at index 7 of the trigger frame. Notifications carrying it are treated as
     * reads.
     */
    private static final int READ = PowerCommand.BarCodeTrigger.toBytes()[7];

    private final BarCodeScanApi.BarCodeVarlueCallback callback;

    public BarCodeScanHelperImpl(BarCodeScanApi.BarCodeVarlueCallback callback) {
        this.callback = callback;
        SerialWriter.setNotifyListener(new NotifyListener() {
            @Override
            public void onNotify(int command, int length, int unused, Object frame) {
                if (command == READ) {
                    // Only frames with the read command reach the callback; other notifications
                    // are ignored.
                    BarCodeScanHelperImpl.this.callback.onRevBarCodeValue(codeOf((byte[]) frame));
                }
            }
        });
    }

    private static String codeOf(byte[] frame) {
        // The code is the frame without its first 8 and last 4 bytes, decoded one byte per
        // character, so a 20-byte frame yields 8 characters.
        return new String(frame, 8, frame.length - 12, Charset.forName("ISO-8859-1"));
    }

    @Override
    public boolean start() throws InterruptedException {
        boolean done = PowerCommand.BarCodePowerOn.sendAndConfirm(5);
        callback.onRevBarCodePowerState(done ? 0 : 1, false);
        return done;
    }

    /**
     * The box has one scan port: the same as start().
     */
    @Override
    public boolean startInterior() throws InterruptedException {
        return start();
    }

    @Override
    public String synTrigger() throws InterruptedException {
        try {
            // Waits with a 5000 timeout for the reply frame and decodes it like a notified one. A
            // send or receive error gives "" instead.
            return codeOf(SerialWriter.sendAndReceive(PowerCommand.BarCodeTrigger.toBytes(), 5000));
        } catch (IOException e) {
            Logger.warn(TAG, "trigger: " + e);
            return "";
        }
    }

    @Override
    public void trigger() {
        try {
            // Fire and forget: the code arrives later through the notify listener.
            SerialWriter.send(PowerCommand.BarCodeTrigger.toBytes());
        } catch (IOException e) {
            Logger.warn(TAG, "trigger: " + e);
        }
    }

    @Override
    public boolean close() throws InterruptedException {
        boolean done = PowerCommand.BarCodePowerOff.sendAndConfirm(5);
        callback.onRevBarCodePowerState(done ? 2 : 3, false);
        return done;
    }
}
