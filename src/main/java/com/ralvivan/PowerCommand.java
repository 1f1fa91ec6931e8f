/*
 * Each constant pairs an MCU command byte with the value that toBytes puts at byte 9, and
 * buildWithData sends other payloads under the same command. sendAndConfirm sends toBytes through
 * SerialWriter. It treats an answer as done only when byte 9 echoes that value, so a power pair's
 * on and off differ only in that value.
 */
package com.ralvivan;

import java.io.IOException;

/**
 * Power and measurement commands of the box's MCU (He-check, Qing-check, PON power meter, super
 * module). The box answers each with a frame of the same command byte; for the power pairs byte 9
 * of the answer is 0x10/0x20 (on/off done) or 0x11/0x21 (failed).
 */
public enum PowerCommand {
    HeCheckPowerOn(0xB5, 0x10),
    HeCheckPowerOff(0xB5, 0x20),
    StartHeCheck(0xB6, 0),
    /**
     * Acknowledges the He-check result (0xB7).
     */
    ReplyHeCheckSuc(0xB7, 0x10),
    QingCheckPowerOn(0xB4, 0x10),
    QingCheckPowerOff(0xB4, 0x20),
    StartQingCheck(0xB2, 0),
    /**
     * Acknowledges a Qing-check state report (0xB8).
     */
    ReplyQingCheckSuc(0xB8, 0x10),
    /**
     * Payload: 0x01 and the wavelength code.
     */
    StartPonTest(0x07, 0),
    RevPonValueOrder(0x08, 0),
    PonStopOrder(0x09, 0),
    /**
     * Payload: 0x07, the wavelength index, the sign and the power as text.
     */
    PonCeilOrder(0x0B, 0),
    SuperModulPowerOn(0xBB, 0x10),
    SuperModulPowerOff(0xBB, 0x20),
    /**
     * The box's other tools: look-for light, red light pen, cable pair tester, barcode scanner.
     */
    LookForPowerOn(0xBE, 0x10),
    LookForPowerOff(0xBE, 0x20),
    RedLightPowerOn(0xBF, 0x10),
    RedLightPowerOff(0xBF, 0x20),
    CableMatchPowerOn(0xB0, 0x10),
    CableMatchPowerOff(0xB0, 0x20),
    BarCodePowerOn(0xC5, 0x10),
    BarCodePowerOff(0xC5, 0x20),
    /**
     * Answer: the code read as text from byte 8 on (none: no code read).
     */
    BarCodeTrigger(0xC6, 0);

    private final int command;
    private final int value;

    PowerCommand(int command, int value) {
        this.command = command;
        this.value = value;
    }

    /**
     * The frame with the constant's value at byte 9.
     */
    public byte[] toBytes() {
        // The payload {0, value} puts value at byte 9. Example: HeCheckPowerOn frames 0xB5 with
        // {0x00, 0x10}, and HeCheckPowerOff frames the same command with 0x20.
        return FrameUtil.buildFrame(command, 0, new byte[]{0, (byte) value});
    }

    /**
     * The frame with the given payload from byte 8 on.
     */
    public byte[] buildWithData(byte[] data) {
        return FrameUtil.buildFrame(command, 0, data);
    }

    /**
     * Sends this command and waits up to timeoutSeconds for the box's answer.
     *
     * @return true when the answer carries this command's value at byte 9 (done); false when it
     * carries another (failed), when none came in time or when the box is not connected
     */
    public boolean sendAndConfirm(int timeoutSeconds) throws InterruptedException {
        try {
            // timeoutSeconds is turned into milliseconds, so 5 gives 5000. An InterruptedException
            // is passed on to the caller, unlike an IOException.
            byte[] answer = SerialWriter.sendAndReceive(toBytes(), timeoutSeconds * 1000L);
            // The length test keeps index 9 in range. Example: for HeCheckPowerOn, an answer byte
            // 9 of 0x10 gives true and 0x11 gives false; constants with value 0 confirm only when
            // byte 9 is 0.
            return answer.length > 9 && answer[9] == (byte) value;
        } catch (IOException e) {
            Logger.warn("PowerCommand", name() + ": " + e);
            return false;
        }
    }
}
