/*
 * Each builder is a one-line wrapper over FrameUtil.buildFrame with 0 as its second argument.
 * Commands with parameters carry the caller's JSON text, turned into bytes by
 * FrameUtil.stringToBytes. Commands without parameters carry NO_DATA, two zero bytes, so every
 * frame has a payload. Nothing here checks the JSON's shape or that it wraps its fields in param.
 */
package com.ralvivan;

/**
 * Frames the app sends to a speed module (over the serial port or to the speed-test box over
 * TCP): the command at byte 7 and, for most commands, JSON text {"param":{...}} as payload (see
 * FrameUtil). The module answers with the same command.
 */
public class PacketBuilder {

    /**
     * Shared by all the no-payload builders, so writing into it would change every later frame
     * that uses it.
     */
    private static final byte[] NO_DATA = new byte[]{0, 0};

    private PacketBuilder() {
    }

    /**
     * Converts the JSON string with FrameUtil.stringToBytes and frames it under command. Example:
     * buildCmd0C(json) becomes buildFrame(0x0C, 0, those bytes).
     */
    private static byte[] json(int command, String json) {
        return FrameUtil.buildFrame(command, 0, FrameUtil.stringToBytes(json));
    }

    /**
     * 0x0C: start the speed test with the test order.
     */
    public static byte[] buildCmd0C(String json) {
        return json(0x0C, json);
    }

    /**
     * 0x0E: the MEID, the answer to the module's 0x0E request.
     */
    public static byte[] buildCmd0E(String json) {
        return json(0x0E, json);
    }

    /**
     * 0x1E: the countdown before the module is powered down.
     */
    public static byte[] buildCmd1E() {
        // The payload is NO_DATA, so the frame carries only the command and two zero bytes.
        return FrameUtil.buildFrame(0x1E, 0, NO_DATA);
    }

    /**
     * 0x2E: update the agent (the test software on the module); the answer's byte 8 is the update
     * result 0..5.
     */
    public static byte[] buildCmd2E(String json) {
        return json(0x2E, json);
    }

    /**
     * 0x3E: upload the last test record; the answer carries two status bytes.
     */
    public static byte[] buildCmd3E() {
        return FrameUtil.buildFrame(0x3E, 0, NO_DATA);
    }

    /**
     * 0xA5: JSON passed through to the module as it is; the answer carries the module's reply.
     */
    public static byte[] buildCmdA5(String json) {
        return json(0xA5, json);
    }

    /**
     * 0xA6: the network settings (DHCP, PPPoE, static IP or AP); the answer's byte 8 is the result.
     */
    public static byte[] buildCmdA6(String json) {
        return json(0xA6, json);
    }

    /**
     * 0xA8: stop the speed test.
     */
    public static byte[] buildCmdA8() {
        return FrameUtil.buildFrame(0xA8, 0, NO_DATA);
    }

    /**
     * 0xC1: the current time, the answer to the module's 0xC1 request.
     */
    public static byte[] buildCmdC1(String json) {
        return json(0xC1, json);
    }

    /**
     * 0xB3: the current time, the answer to the speed-test box's 0xB3 request.
     */
    public static byte[] buildTimeSyncPacket(String json) {
        // Same payload rule as buildCmdC1 but under command 0xB3, for the speed-test box rather
        // than the module.
        return json(0xB3, json);
    }

    /**
     * 0x2B: the sleep time {"param":{"time":n}}; the answer's byte 8 is the result.
     */
    public static byte[] buildSleepTimePacket(String json) {
        return json(0x2B, json);
    }

    /**
     * 0x0B: resume the test the box was running.
     */
    public static byte[] buildResumePacket() {
        // Like buildReconnectPacket and buildCmdA8, carries only NO_DATA.
        return FrameUtil.buildFrame(0x0B, 0, NO_DATA);
    }

    /**
     * 0x0D: have the box connect to its test server again.
     */
    public static byte[] buildReconnectPacket() {
        return FrameUtil.buildFrame(0x0D, 0, NO_DATA);
    }
}
