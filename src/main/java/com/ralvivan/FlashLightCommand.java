package com.ralvivan;

/**
 * Commands of the box's MCU for the flash light, the function register, the clip, the heartbeat
 * and the super module's version, time, AP and network. The box answers each with a frame of the
 * same command byte; for the on/off pairs byte 9 of the answer is 0x10/0x20 when done.
 */
public enum FlashLightCommand {
    FlashLightPowerOn(0xBA, 0x10),
    FlashLightPowerOff(0xBA, 0x20),
    /**
     * Answer: the function-register number as decimal text from byte 8 on.
     */
    GetFunctionRegisterNo(0xAF, 0),
    /**
     * Answer: the clip power in bytes 9 and 10, its version in byte 11.
     */
    GetClipState(0xAD, 0),
    /**
     * Answer: the running function in byte 9, the wavelength group in byte 4.
     */
    FunctionAsk(0xAE, 0),
    /**
     * The He/Qing check switch; the answer echoes the value in byte 9.
     */
    QingHeChaOpen(0xB9, 1),
    QingHeChaClose(0xB9, 0),
    Heartbeat(0xAC, 0),
    GetVersionAndRegion(0xA9, 0),
    /**
     * Payload: the time as JSON text.
     */
    GetCurrentTimeOrder(0xC1, 0),
    OpenAp(0xBC, 0x10),
    CloseAp(0xBC, 0x20),
    Close5G(0xBD, 0),
    GetRemoteApConnectState(0xB3, 0),
    GetRemoteApConnectDetail(0x5B, 0),
    ScanRemoteAp(0xB1, 0),
    /**
     * Payload: the network settings as JSON text.
     */
    SetNetworkParamOrder(0xA6, 0);

    private final int command;
    private final int value;

    FlashLightCommand(int command, int value) {
        this.command = command;
        this.value = value;
    }

    /**
     * The frame with the constant's value at byte 9.
     */
    public byte[] toBytes() {
        return FrameUtil.buildFrame(command, 0, new byte[]{0, (byte) value});
    }

    /**
     * The frame with the given payload from byte 8 on.
     */
    public byte[] buildWithData(byte[] data) {
        return FrameUtil.buildFrame(command, 0, data);
    }

    /**
     * The frame with the text, UTF-8, as payload.
     */
    public byte[] buildWithText(String text) {
        return buildWithData(FrameUtil.stringToBytes(text));
    }
}
