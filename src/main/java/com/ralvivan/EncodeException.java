/*
 * The BaseException subtype for values that cannot be encoded or decoded; it carries only a
 * message.
 */
package com.ralvivan;

/**
 * Thrown when a value cannot be encoded or decoded (Thrift's TProtocolException).
 */
public class EncodeException extends BaseException {

    /**
     * A fixed id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1L;

    public EncodeException(String message) {
        super(message);
    }
}
