/*
 * Each constant pairs a command byte with a value. encode turns the constant into a request frame
 * through FrameUtil, and decode tests whether a frame answers that request. Several constants
 * share one command, so only the status byte tells their answers apart, while isExpectedResponse
 * looks at the command alone.
 */
package com.ralvivan;

/**
 * The frames the app exchanges with the box about its ONU (see FrameUtil for the layout): the
 * ONU's power and work mode, the box's network mirror (update), and the ONU's shell, which
 * the box relays (telnetConnect/telnetDisconnect open and close it, cmd carries a shell line out
 * and the shell's output back). A request carries its value in byte 9, or text as payload; the box
 * answers with the same command and a status in byte 9: the request's value when done (0x10 for a
 * request without value, or when asked about a state that is on).
 */
public enum WifiStateHolder {
    onuState(0xD0, 0),
    onuPowerOn(0xD0, 0x10),
    onuPowerOff(0xD0, 0x20),
    onuReset(0xD0, 0x30),
    simulate(0xD1, 0x01),
    test(0xD1, 0x02),
    telnetConnect(0xD2, 0x10),
    telnetDisconnect(0xD3, 0x20),
    cmd(0xD4, 0),
    update(0xD6, 0x10),
    heartbeat(0xAC, 0);

    private final int command;
    private final int value;

    WifiStateHolder(int command, int value) {
        this.command = command;
        this.value = value;
    }

    public byte[] encode() {
        // The payload is two bytes, a zero and then the value, so onuReset, for example, sends
        // 0x30.
        return FrameUtil.buildFrame(command, 0, new byte[]{0, (byte) value});
    }

    /**
     * The request with text (a shell line, JSON) as payload.
     */
    public byte[] encode(String text) {
        return FrameUtil.buildFrame(command, 0, FrameUtil.stringToBytes(text));
    }

    /**
     * Whether the frame is the box's answer that this request was done.
     */
    public boolean decode(byte[] frame) {
        // Expected status: onuPowerOff wants 0x20, while onuState and cmd, whose value is 0, want
        // 0x10.
        return FrameUtil.isValidFrame(frame) && (frame[7] & 0xFF) == command && frame.length > 9
                && (frame[9] & 0xFF) == (value == 0 ? 0x10 : value);
    }

    /**
     * Whether the frame is an answer about the ONU link (not shell output).
     */
    public static boolean isExpectedResponse(byte[] frame) {
        if (!FrameUtil.isValidFrame(frame)) {
            return false;
        }
        // Any constant's command except cmd's counts, so a heartbeat or update answer is expected
        // too, and only frames carrying cmd's command are left as shell output.
        for (WifiStateHolder message : values()) {
            if (message != cmd && (frame[7] & 0xFF) == message.command) {
                return true;
            }
        }
        return false;
    }

    /**
     * The box's Wi-Fi AP, through which the ONU's shell is reached on the Wi-Fi path.
     */
    public static final class WifiInfo {
        private String ssid;

        public String getSsid() {
            return ssid;
        }
    }
}
