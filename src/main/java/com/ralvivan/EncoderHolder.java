/*
 * A strategy that reads or writes a given struct through a Codec, apart from the struct itself.
 */
package com.ralvivan;

/**
 * One way of reading and writing an Encodable through a Codec (Thrift's IScheme).
 */
public interface EncoderHolder<T extends Encodable> {

    void read(Codec codec, T struct) throws BaseException;

    void write(Codec codec, T struct) throws BaseException;
}
