/*
 * Turns raw Qing-check frames into typed listener results. onNotify dispatches on the command and
 * reads every answer from index 9 of the frame, while parseFrame tests only whether a power answer
 * succeeded.
 */
package com.ralvivan;

/**
 * Reads the box's Qing-check frames for QingCheckManager: the listener gets the command with byte 9
 * of the frame as a Byte for the power answer (0xB4), as an Integer for the reported check state
 * (0xB8, 0..5) and as a Boolean (0x10: started) for the start answer (0xB2); the link's timeout
 * (0xE1) passes on with no value.
 */
public class QingCheckProtocol implements Protocol {

    /**
     * Can be replaced through setListener; onNotify always calls whichever listener is current.
     */
    private ProtocolListener listener;

    public QingCheckProtocol(ProtocolListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int cmd, int len, int unused, Object data) {
        // Assumes data is a byte[] with at least ten bytes; the 0xE1 branch never reads it.
        byte[] frame = (byte[]) data;
        // cmd is narrowed to a byte, so 0xB4 matches whether the caller passed 180 or the
        // sign-extended -76.
        switch ((byte) cmd) {
            case (byte) 0xE1:
                listener.onResult(cmd, len, unused, null);
                break;
            case (byte) 0xB4:
                listener.onResult(cmd, len, unused, frame[9]);
                break;
            case (byte) 0xB8:
                // Widening keeps the value: byte 0x05 becomes Integer 5.
                listener.onResult(cmd, len, unused, (int) frame[9]);
                break;
            case (byte) 0xB2:
                listener.onResult(cmd, len, unused, frame[9] == 0x10);
                break;
            default:
                // Any other command is dropped without notifying the listener.
                break;
        }
    }

    /**
     * @return true for a power answer (0xB4) that reports on or off done
     */
    @Override
    public Object parseFrame(byte[] frame) {
        // Here the command is read from index 7 of the frame, whereas onNotify receives it as a
        // parameter; only 0x10 or 0x20 at index 9 counts as success.
        return frame[7] == (byte) 0xB4 && (frame[9] == 0x10 || frame[9] == 0x20);
    }
}
