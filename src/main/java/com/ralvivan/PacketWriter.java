/*
 * Frames a packet as a 4-byte length, a 1-byte padding length, the payload and random padding that
 * brings the total to a multiple of blockSize. reset reserves the header, the caller appends the
 * payload, then writePadded fills header and padding; setCipher must run first, as padding comes
 * from the static random source.
 */
package com.ralvivan;

import com.jcraft.jsch.Random;

/**
 * Writes the length and padding header of outgoing packets into a shared buffer.
 */
public class PacketWriter {
    private static Random cipher;

    byte[] header = new byte[4];

    PacketBuffer buffer;

    public PacketWriter(PacketBuffer buffer) {
        this.buffer = buffer;
    }

    static void setCipher(Random cipher) {
        PacketWriter.cipher = cipher;
    }

    public void reset() {
        buffer.index = 5; // reserve for msg header
    }

    void writePadded(int blockSize) {
        // With blockSize 8 and index 21, -21 & 7 is 3, one extra block makes padLen 11, and the
        // length field is 28: the 32 total bytes minus the field itself. blockSize must be a power
        // of two for this mask.
        int packetLen = buffer.index, padLen = -packetLen & (blockSize - 1);
        if (padLen < blockSize)
            padLen += blockSize;
        packetLen += padLen - 4;
        header[0] = (byte) (packetLen >>> 24);
        header[1] = (byte) (packetLen >>> 16);
        header[2] = (byte) (packetLen >>> 8);
        header[3] = (byte) packetLen;
        System.arraycopy(header, 0, buffer.data, 0, 4);
        byte[] msg = buffer.data;
        msg[4] = (byte) padLen;
        synchronized (cipher) {
            cipher.fill(msg, buffer.index, padLen);
        }
        buffer.skip(padLen);
    }

    /**
     * Moves the buffered data behind room for header and padding and returns its new offset
     */
    int reserveSpace(int messageLen, int blockSize, int maxMacLen) {
        int reserve = messageLen + 5 + 9;
        // With messageLen 10, blockSize 16 and maxMacLen 20, reserve is 24, padding 8 + 16 = 24,
        // and newPos 24 + 24 + 20 + 32 = 100.
        int minPaddingLen = -reserve & (blockSize - 1);
        if (minPaddingLen < blockSize)
            minPaddingLen += blockSize;
        int newPos = minPaddingLen + reserve + maxMacLen + 32;

        // extend buffer if needed
        byte[] b = buffer.data;
        if (b.length < newPos + buffer.index - 5 - 9 - messageLen) {
            byte[] newb = new byte[buffer.index + newPos - 5 - 9 - messageLen];
            System.arraycopy(b, 0, newb, 0, b.length);
            buffer.data = newb;
            b = newb;
        }
        System.arraycopy(b, reserve, b, newPos, buffer.index - 5 - 9 - messageLen);
        buffer.index = 10;
        buffer.putInt(messageLen);
        buffer.index = reserve;
        return newPos;
    }

    void writeHeader(byte type, int messageLen, int headerPos, int maxPadLen) {
        byte[] b = buffer.data;
        System.arraycopy(b, headerPos, b, 14, maxPadLen);
        buffer.data[5] = type; // message type
        buffer.index = 6;
        buffer.putInt(messageLen);
        buffer.putInt(maxPadLen);
        buffer.index = maxPadLen + 5 + 9;
    }

    PacketBuffer getBuffer() {
        return buffer;
    }

}
