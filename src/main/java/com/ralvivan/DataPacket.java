/*
 * Lets callers reach the inner frame payload held by a wrapping payload.
 */
package com.ralvivan;

/**
 * A payload that wraps the frame written to a Channel.
 */
public interface DataPacket extends PayloadCodec {
    PayloadCodec getFrame();
}
