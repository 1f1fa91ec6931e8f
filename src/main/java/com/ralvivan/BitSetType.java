/*
 * Empty EncoderHolder base; AbstractUnion keys its id-prefixed union scheme on this class.
 */
package com.ralvivan;

public abstract class BitSetType<T extends Encodable> implements EncoderHolder<T> {
}
