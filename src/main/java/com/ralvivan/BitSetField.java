package com.ralvivan;

import java.util.BitSet;

/**
 * Codec for BitSets.
 */
public final class BitSetField extends AbstractCodec {
    /**
     * Constructs a BitSetField.
     * 
     * @param b
     *            ByteReader from which to read the data.
     */
    public BitSetField(ByteReader b) {
        super(b);
    }

    /**
     * Writes the BitSet in the specified format.
     * 
     * @param bitset
     *            The BitSet to be written.
     * @param length
     *            The length of the bitset within the enclosing structure.
     * @throws BaseException
     */
    public void writeBitSet(BitSet bitset, int length) throws BaseException {

        for (byte b : BitSetField.toBytes(bitset, length))
            writeByte(b);

    }

    /**
     * Reads the BitSet in the specified format.
     * 
     * @param length
     *            The length of the bitset within the enclosing structure.
     * @return The value read.
     * @throws BaseException
     */
    public BitSet readBitSet(int length) throws BaseException {

        // This rounds up to whole bytes, so a length of 10 reads 2 bytes. A length of 0 reads
        // nothing and gives an empty BitSet.
        byte[] bytes = new byte[(int) Math.ceil(length / 8d)];

        for (int i = 0; i < bytes.length; i++)
            bytes[i] = readByte();

        return toBitSet(bytes);

    }

    @Override
    public Class<? extends EncoderHolder> getValueClass() {
        return BitSetType.class;
    }

    /**
     * Bit 0 is the lowest bit of the last byte, so the byte order is big-endian. For example,
     * {0x01, 0x00} sets bit 8 only.
     */
    public static BitSet toBitSet(byte[] b) {

        BitSet bitSet = new BitSet();

        // Only positive results count. For bit 7 the mask 0x80 gives a positive int after the byte
        // is widened, so the high bit is still detected.
        for (int i = 0; i < b.length * 8; i++)
            if ((b[b.length - i / 8 - 1] & (1 << (i % 8))) > 0)
                bitSet.set(i);

        return bitSet;

    }

    /**
     * This mirrors toBitSet: bit i goes to byte (bytes.length - i/8 - 1). A set bit at an index of
     * length rounded up to whole bytes or beyond gives a negative index and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] toBytes(BitSet bitSet, int length) {

        byte[] bytes = new byte[(int) Math.ceil(length / 8d)];

        for (int i = 0; i < bitSet.length(); i++)
            if (bitSet.get(i))
                bytes[bytes.length - i / 8 - 1] |= 1 << (i % 8);

        return bytes;

    }

    public static class Factory implements Converter {

        @Override
        public Codec convert(ByteReader b) {
            return new BitSetField(b);
        }

    }
}
