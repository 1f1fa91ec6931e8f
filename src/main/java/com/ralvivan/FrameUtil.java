/*
 * Builds and validates box frames and offers the byte helpers the readers use. buildFrame and
 * isValidFrame share OVERHEAD and checksum, so a frame built here passes isValidFrame whenever its
 * payload length fits in 16 bits. The static active flag is the only shared state.
 */
package com.ralvivan;

import java.nio.charset.Charset;

/**
 * The frame the app and the box (and its modules) exchange, over Bluetooth, serial or TCP:
 * <pre>
 * byte 0        0xDD head
 * byte 1        frame type: 0x01 for the box's MCU (a module's frames carry its own type)
 * byte 2, 3     0x00 (byte 3: a module's command set)
 * byte 4        info byte: the wavelength group in the box's function-ask reply, else 0
 * byte 5, 6     payload length, big-endian
 * byte 7        command
 * byte 8 ...    payload (byte 9 carries the status or value of a command)
 * 2 bytes       check: the sum of bytes 1 up to the end of the payload, 14 bits, sent as two
 *               7-bit bytes (high part first), so they can never form the tail
 * 0xEE 0xFF     tail
 * </pre>
 * The readers cut frames at the first 0xEE 0xFF after a head, so a payload must not hold that pair
 * (text payloads never do).
 */
public class FrameUtil {

    /**
     * While false, the frame reading threads (FrameReceiver, SerialPortServer) end their loops.
     */
    public static volatile boolean active = false;

    private static final byte HEAD = (byte) 0xDD;
    private static final byte TAIL1 = (byte) 0xEE;
    private static final byte TAIL2 = (byte) 0xFF;
    private static final byte BOX_FRAME_TYPE = 0x01;
    /**
     * Head, 6 header bytes and command before the payload; check and tail after it.
     */
    private static final int OVERHEAD = 12;

    private FrameUtil() {
    }

    /**
     * Builds a box frame.
     *
     * @param command the command byte (byte 7)
     * @param info    byte 4
     * @param payload bytes 8 on
     */
    public static byte[] buildFrame(int command, int info, byte[] payload) {
        // Example: command 0x05, info 0 and an empty payload give a 12-byte frame.
        int length = OVERHEAD + payload.length;
        byte[] frame = new byte[length];
        frame[0] = HEAD;
        frame[1] = BOX_FRAME_TYPE;
        frame[4] = (byte) info;
        // Bytes 2 and 3 stay 0 from the new array; the length goes high byte first.
        frame[5] = (byte) (payload.length >> 8);
        frame[6] = (byte) payload.length;
        frame[7] = (byte) command;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        // Sums from the frame type through the last payload byte; in the example 0x01 + 0x05 = 6.
        int check = checksum(frame, 1, length - 4);
        // The 14-bit check is split into its high and low 7 bits, so both bytes stay below 0x80
        // and can never be 0xEE or 0xFF; the example sends 0x00, 0x06.
        frame[length - 4] = (byte) (check >> 7);
        frame[length - 3] = (byte) (check & 0x7F);
        frame[length - 2] = TAIL1;
        frame[length - 1] = TAIL2;
        return frame;
    }

    /**
     * True for a whole frame: head, tail, a payload length that fits and matching check bytes.
     */
    public static boolean isValidFrame(byte[] frame) {
        // Fewer bytes than head, header, command, check and tail together cannot be a frame, even
        // one with an empty payload.
        if (frame == null || frame.length < OVERHEAD) {
            return false;
        }
        int length = frame.length;
        if (frame[0] != HEAD || frame[length - 2] != TAIL1 || frame[length - 1] != TAIL2) {
            return false;
        }
        // Read unsigned and big-endian; it must count exactly the bytes between the command and
        // the check.
        int payloadLength = ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF);
        if (payloadLength != length - OVERHEAD) {
            return false;
        }
        int check = checksum(frame, 1, length - 4);
        return frame[length - 4] == (byte) (check >> 7) && frame[length - 3] == (byte) (check & 0x7F);
    }

    /**
     * The check of a frame: the sum of the unsigned bytes from index from (inclusive) to to
     * (exclusive), kept to 14 bits.
     */
    private static int checksum(byte[] buffer, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += buffer[i] & 0xFF;
        }
        // Keeps the low 14 bits, so a sum of 0x4005 checks as 0x0005.
        return sum & 0x3FFF;
    }

    /**
     * The text's bytes (UTF-8) for a payload, e.g. JSON or a number written out.
     */
    public static byte[] stringToBytes(String text) {
        // Non-ASCII text gives more bytes than characters, and the frame's length field counts
        // bytes.
        return text.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Joins byte arrays in order, e.g. a kept partial frame and the next chunk read.
     */
    public static byte[] concat(byte[] first, byte[]... more) {
        // Sums all lengths first so the result is allocated once; with no further arrays it
        // returns a copy of first.
        int length = first.length;
        for (byte[] part : more) {
            length += part.length;
        }
        byte[] joined = new byte[length];
        System.arraycopy(first, 0, joined, 0, first.length);
        int offset = first.length;
        for (byte[] part : more) {
            System.arraycopy(part, 0, joined, offset, part.length);
            offset += part.length;
        }
        return joined;
    }
}
