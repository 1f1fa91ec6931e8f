/*
 * Writes and reads the binary field layout on a ByteReader transport, one or two bytes at a time,
 * through a shared two-byte scratch buffer. Struct begin and end and field end move no bytes, so a
 * struct on the wire is its field headers and values followed by the stop byte. readFieldBegin
 * returns a nameless descriptor.
 */
package com.ralvivan;

/**
 * Base of the concrete codecs, in Thrift's binary layout: a field header is the type byte and the
 * big-endian 16-bit id, the stop field is one 0 byte, and structs have no framing of their own.
 * Subclasses choose the scheme through getValueClass (StructScheme unless overridden).
 */
public abstract class AbstractCodec extends Codec {

    private static final byte STOP = 0;

    /**
     * Holds each byte or short between the transport and the caller; reads and writes both reuse
     * it, so its contents only last until the next call.
     */
    private final byte[] scratch = new byte[2];

    protected AbstractCodec(ByteReader transport) {
        super(transport);
    }

    public Class<? extends EncoderHolder> getValueClass() {
        return StructScheme.class;
    }

    @Override
    public final Class<? extends EncoderHolder> getSchemeType() {
        return getValueClass();
    }

    @Override
    public void writeStructBegin(StructDescriptor struct) {
    }

    @Override
    public void writeStructEnd() {
    }

    @Override
    public void writeFieldBegin(FieldDescriptor field) throws BaseException {
        writeByte(field.type);
        writeShort(field.id);
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void writeFieldStop() throws BaseException {
        writeByte(STOP);
    }

    @Override
    public void writeByte(byte b) throws BaseException {
        scratch[0] = b;
        transport.write(scratch, 0, 1);
    }

    @Override
    public void writeShort(short s) throws BaseException {
        // High byte first: the short 0x0102 goes out as 0x01, then 0x02.
        scratch[0] = (byte) (s >> 8);
        scratch[1] = (byte) s;
        transport.write(scratch, 0, 2);
    }

    @Override
    public StructDescriptor readStructBegin() {
        return new StructDescriptor("");
    }

    @Override
    public void readStructEnd() {
    }

    @Override
    public FieldDescriptor readFieldBegin() throws BaseException {
        byte type = readByte();
        // A stop byte has no id after it, so nothing more is read and the descriptor carries id 0.
        short id = type == STOP ? 0 : readShort();
        return new FieldDescriptor("", type, id);
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public byte readByte() throws BaseException {
        transport.readAll(scratch, 0, 1);
        return scratch[0];
    }

    @Override
    public short readShort() throws BaseException {
        transport.readAll(scratch, 0, 2);
        // Masking with 0xff undoes sign extension: bytes 0xFF 0x80 give 0xFF80, which is -128.
        // Without the mask, a negative low byte would fill the high bits.
        return (short) (((scratch[0] & 0xff) << 8) | (scratch[1] & 0xff));
    }
}
