/*
 * Declares the operations a concrete codec implements over one shared transport. A struct is
 * written as writeStructBegin, then for each field writeFieldBegin, its value and writeFieldEnd,
 * and finally writeFieldStop before writeStructEnd. Reading mirrors this: readFieldBegin is called
 * until it gives a header of type 0, then readStructEnd.
 */
package com.ralvivan;

/**
 * Writes and reads values on a ByteReader (Thrift's TProtocol): structs are framed by struct
 * begin/end and by field headers, and end with the stop field.
 */
public abstract class Codec {

    /**
     * Set once by the constructor and used by every read and write a subclass makes.
     */
    protected final ByteReader transport;

    protected Codec(ByteReader transport) {
        this.transport = transport;
    }

    /** The scheme class that Encodables use with this codec (StructScheme or BitSetType). */
    public abstract Class<? extends EncoderHolder> getSchemeType();

    public abstract void writeStructBegin(StructDescriptor struct) throws BaseException;

    public abstract void writeStructEnd() throws BaseException;

    public abstract void writeFieldBegin(FieldDescriptor field) throws BaseException;

    public abstract void writeFieldEnd() throws BaseException;

    public abstract void writeFieldStop() throws BaseException;

    public abstract void writeByte(byte b) throws BaseException;

    public abstract void writeShort(short s) throws BaseException;

    public abstract StructDescriptor readStructBegin() throws BaseException;

    public abstract void readStructEnd() throws BaseException;

    /** The next field header; its type is 0 at the stop field. */
    public abstract FieldDescriptor readFieldBegin() throws BaseException;

    public abstract void readFieldEnd() throws BaseException;

    public abstract byte readByte() throws BaseException;

    public abstract short readShort() throws BaseException;
}
