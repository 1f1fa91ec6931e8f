package com.ralvivan;

/**
 * The scheme that frames a value as a struct of fields. A Codec reports this class (see
 * Codec.getSchemeType) unless it asks for another scheme.
 */
public abstract class StructScheme<T extends Encodable> implements EncoderHolder<T> {
}
