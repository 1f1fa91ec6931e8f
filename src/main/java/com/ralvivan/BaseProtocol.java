/*
 * Shared base of the frame parsers. The constructor stores the listener and records the new parser
 * as current, so the parser built last always wins. parseFrame cuts the payload out of a frame
 * using fixed offsets.
 */
package com.ralvivan;

/**
 * Base of the speed-module frame parsers (BoxProtocolHandler, M2pProtocolHandler,
 * ProtocolM2pBoxHandler, SpeedTestProtocolV1): holds the listener that gets what each frame says.
 * A frame is an 8-byte header with the command at byte 7, the payload, 2 check bytes and the
 * 0xEE 0xFF tail.
 */
public abstract class BaseProtocol implements Protocol {

    /**
     * The parser built last; the manager of its module clears it when the module powers down.
     */
    public static BaseProtocol current;

    protected ProtocolListener listener;

    public BaseProtocol(ProtocolListener listener) {
        this.listener = listener;
        current = this;
    }

    @Override
    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    /**
     * @return the payload: the bytes between the header and the check bytes (empty when the frame
     * has none)
     */
    @Override
    public Object parseFrame(byte[] frameReceived) {
        // The header is 8 bytes and the trailer 4 (2 check bytes plus the 2-byte tail). A 20-byte
        // frame yields 8 payload bytes, and any frame of 8 to 12 bytes yields an empty array.
        int length = Math.max(frameReceived.length - 8 - 4, 0);
        byte[] payload = new byte[length];
        System.arraycopy(frameReceived, 8, payload, 0, length);
        return payload;
    }
}
