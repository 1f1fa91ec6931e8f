/*
 * putInt, skip and subclass writes each reserve room through ensureCapacity first, then advance
 * index and set length to it.
 */
package com.ralvivan;

/**
 * Byte buffer behind a PacketWriter. index is the write position; length is the number of bytes
 * a write to the stream sends, and every put or skip moves it along with index.
 */
public class PacketBuffer {
    private static final int DEFAULT_SIZE = 1024;
    /**
     * Spare room kept at the end for the padding that PacketWriter fills in after the payload.
     */
    private static final int PADDING_ROOM = 64;

    byte[] data;
    int index;
    int length;

    public PacketBuffer() {
        this(DEFAULT_SIZE);
    }

    public PacketBuffer(int size) {
        data = new byte[size];
        index = 0;
        length = 0;
    }

    /**
     * Writes value big-endian at index.
     */
    void putInt(int value) {
        ensureCapacity(4);
        // Each shift brings the next byte down and the cast keeps its low 8 bits, so 0x01020304 is
        // written as 01 02 03 04.
        data[index++] = (byte) (value >>> 24);
        data[index++] = (byte) (value >>> 16);
        data[index++] = (byte) (value >>> 8);
        data[index++] = (byte) value;
        length = index;
    }

    /**
     * Reserves count bytes without writing them, so those positions keep whatever the array
     * already holds.
     */
    void skip(int count) {
        ensureCapacity(count);
        index += count;
        length = index;
    }

    /**
     * Grows data so that count more bytes and the padding room fit behind index.
     */
    void ensureCapacity(int count) {
        int needed = index + count + PADDING_ROOM;
        if (data.length < needed) {
            // Example: a 1024-byte array with index 1000 and count 4 needs 1068, so it grows to
            // max(1068, 2048) = 2048 bytes; doubling keeps later growth rare.
            byte[] grown = new byte[Math.max(needed, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, data.length);
            data = grown;
        }
    }
}
