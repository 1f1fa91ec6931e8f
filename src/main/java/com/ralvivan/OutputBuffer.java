/*
 * Appends each field at index and keeps length equal to index, growing the array through
 * ensureCapacity, which also keeps the padding room free.
 */
package com.ralvivan;

/**
 * Packet buffer that a request fills field by field, in the SSH wire format.
 */
public class OutputBuffer extends PacketBuffer {

    public void writeByte(byte value) {
        ensureCapacity(1);
        data[index++] = value;
        length = index;
    }

    public void writeInt(int value) {
        putInt(value);
    }

    /**
     * Writes an SSH string: the byte count as a 4-byte int, then the bytes.
     */
    public void writeBytes(byte[] value) {
        // Example: {0x0A, 0x0B, 0x0C} adds 00 00 00 03 0A 0B 0C, seven bytes.
        putInt(value.length);
        ensureCapacity(value.length);
        System.arraycopy(value, 0, data, index, value.length);
        index += value.length;
        length = index;
    }
}
