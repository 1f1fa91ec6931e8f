/*
 * Computes an HMAC step by step over a MessageDigest given through setDigest. init mixes the key
 * into the inner and outer pads and starts the inner hash, update and updateInt feed data, and
 * finish writes the result and readies the digest for the next message. setDigest must run before
 * init, and init must run before any update.
 */
package com.ralvivan;

import java.security.MessageDigest;

/**
 * This class calculates HMAC for given data stream and secret.
 *
 */
class HmacCalculator {

    private static final int blockSize = 0x40;

    private byte[] innerPad = null;

    private byte[] outerPad = null;

    private MessageDigest digest = null;

    private int digestLength = 0;

    private final byte[] scratch = new byte[4];

    protected void setDigest(MessageDigest dig) {
        this.digest = dig;
        this.digestLength = digest.getDigestLength();
    }

    public int getDigestLength() {
        return digestLength;
    }

    public void init(final byte[] key) throws Exception {

        digest.reset();

        byte[] keyBytes = key;
        // Keys longer than the digest length are cut to that length, so with a 20-byte digest a
        // 32-byte key keeps only its first 20 bytes.
        if (key.length > digestLength) {
            keyBytes = new byte[digestLength];
            System.arraycopy(key, 0, keyBytes, 0, digestLength);
        }
        if (keyBytes.length > blockSize) {
            digest.update(keyBytes, 0, keyBytes.length);
            keyBytes = digest.digest();
        }

        innerPad = new byte[blockSize];
        System.arraycopy(keyBytes, 0, innerPad, 0, keyBytes.length);
        outerPad = new byte[blockSize];
        System.arraycopy(keyBytes, 0, outerPad, 0, keyBytes.length);

        int i = 0;
        while (i < blockSize) {
            // These are the HMAC inner and outer pad bytes; a key shorter than 64 bytes is
            // zero-padded first.
            innerPad[i] ^= 0x36;
            outerPad[i] ^= 0x5c;
            i++;
        }

        digest.update(innerPad, 0, blockSize);
    }

    public void updateInt(int val) {

        // Writes the int big-endian, so 0x01020304 becomes the bytes 01 02 03 04.
        scratch[0] = (byte) (val >>> 0x18);
        scratch[1] = (byte) (val >>> 0x10);
        scratch[2] = (byte) (val >>> 0x08);
        scratch[3] = (byte) val;
        update(scratch, 0, 4);
    }

    public void update(byte[] buf, int off, int len) {
        digest.update(buf, off, len);
    }

    public void finish(byte[] dest, int offset) {

        byte[] tempDigest = digest.digest();

        digest.update(outerPad, 0, blockSize);

        digest.update(tempDigest, 0, digestLength);

        try {
            // dest needs digestLength free bytes from offset.
            digest.digest(dest, offset, digestLength);
        } catch (Exception ex) {

        }
        // Feeding the inner pad again lets the next message be hashed with the same key without
        // another init.
        digest.update(innerPad, 0, blockSize);
    }
}
