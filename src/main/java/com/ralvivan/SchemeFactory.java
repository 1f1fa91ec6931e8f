/*
 * One method, obtain, returns the EncoderHolder that an implementation supplies.
 */
package com.ralvivan;

/**
 * Supplies the scheme that encodes values for one kind of Codec.
 */
public interface SchemeFactory {
    EncoderHolder obtain();
}
