/*
 * Types that serialize themselves implement this: read fills the fields from a Codec, write puts
 * them into one, and both report failures as BaseException.
 */
package com.ralvivan;

/**
 * A struct or union that reads and writes itself through a Codec (Thrift's TBase).
 *
 * @param <T> the implementing type
 * @param <F> its field enum
 */
public interface Encodable<T, F extends FieldIdEnum> {

    void read(Codec codec) throws BaseException;

    void write(Codec codec) throws BaseException;

    /** Unsets every field. */
    void clear();

    /** A copy that shares no mutable state with this one. */
    Encodable<T, F> deepCopy();
}
