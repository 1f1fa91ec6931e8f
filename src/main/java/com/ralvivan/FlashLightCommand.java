/*
 * Lists the MCU commands as pairs of a command byte and a one-byte value and builds their frames
 * through FrameUtil.buildFrame. toBytes puts the value after a zero byte, so it lands at byte 9;
 * the two build methods take a caller's payload instead, which starts at byte 8.
 */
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
    SetNetworkParamOrder(0xA6, 0),
    /**
     * The module's tools. Packet capture: start (payload {"param":{"dumpType":..}}) and stop; the
     * module answers and reports a capture that ends by itself with its state in byte 8 (0x11
     * capturing, 0x22 stopped) and the stop reason in byte 9.
     */
    StartTcpDump(0xC7, 0),
    StopTcpDump(0xC8, 0),
    /**
     * Its capture files: browse (payload {"param":{"fileType":n}}, answered with the list as
     * JSON) and delete (payload {"param":{"fileType","data":[{"fileName"}],"fileNumber"}},
     * answered with 0 done or 1 in byte 8).
     */
    BrowseFiles(0xC9, 0),
    DeleteFiles(0xCA, 0),
    /**
     * The network-layer test (payload {"param":{"cmd":"ping|ifconfig|route|tracert",..}}); the
     * module streams its output in frames of the same command, {"param":{"cmd","code","status",
     * "e","ip"}} with code 1 on the last.
     */
    StartNetLayerTest(0xCB, 0),
    StopNetLayerTest(0xCC, 0),
    /**
     * The dial test run for the test server; the answer's byte 8 is the module's code.
     */
    BoceStart(0xCD, 0x10),
    BoceStop(0xCD, 0x20),
    /**
     * The module's own firmware update: the check answers in byte 8 (0 none, 1 update taken at
     * once, 2 update taken at restart), the update by itself answers 1 once downloaded.
     */
    FirmwareCheck(0xCE, 0),
    FirmwareUpdateByItself(0xCF, 0);

    /**
     * The command byte the frame is built with; the box answers with the same byte.
     */
    private final int command;
    /**
     * Used only by toBytes; for commands whose payload comes from the caller it is 0 and left
     * unused.
     */
    private final int value;

    FlashLightCommand(int command, int value) {
        this.command = command;
        this.value = value;
    }

    /**
     * The frame with the constant's value at byte 9.
     */
    public byte[] toBytes() {
        // The payload {0, value} starts at byte 8, so the value is at byte 9; FlashLightPowerOn,
        // for example, yields command 0xBA with 0x10 at byte 9.
        return FrameUtil.buildFrame(command, 0, new byte[]{0, (byte) value});
    }

    /**
     * The frame with the given payload from byte 8 on.
     */
    public byte[] buildWithData(byte[] data) {
        // The value field is ignored here; the caller's bytes are the whole payload.
        return FrameUtil.buildFrame(command, 0, data);
    }

    /**
     * The frame with the text, UTF-8, as payload.
     */
    public byte[] buildWithText(String text) {
        // FrameUtil.stringToBytes converts the text to bytes, and the result goes through
        // buildWithData.
        return buildWithData(FrameUtil.stringToBytes(text));
    }
}
