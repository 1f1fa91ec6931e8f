/*
 * Parses a GetFunctionRegisterNo reply frame into a Long and passes it, with the notify arguments
 * unchanged, to the registered listener.
 */
package com.ralvivan;

import java.nio.charset.Charset;

/**
 * Reads the box's answer to GetFunctionRegisterNo: the function-register number as decimal text
 * in the payload (bytes 8 up to the check bytes).
 */
public class HardwareFunctionParser implements Protocol {

    private ProtocolListener listener;

    @Override
    public void onNotify(int notifyWhat, int extra, int arg1, Object obj) {
        // Without a listener the frame is not parsed at all; obj must be the frame's byte array.
        if (listener != null) {
            listener.onResult(notifyWhat, extra, arg1, parseFrame((byte[]) obj));
        }
    }

    @Override
    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    /**
     * @return the number as a Long
     * @throws NumberFormatException if the payload is no number
     */
    @Override
    public Object parseFrame(byte[] frameReceived) {
        // Offset 8 and length minus 12 skip the head, header, command, check and tail; e.g. a
        // payload " 42\n" trims to 42.
        String text = new String(frameReceived, 8, frameReceived.length - 12, Charset.forName("US-ASCII"));
        return Long.parseLong(text.trim());
    }
}
