/*
 * Wraps a JCA MessageDigest for JSch: init creates it from algorithmName, update feeds it data and
 * digest finishes each message.
 */
package com.ralvivan;

import com.jcraft.jsch.HASH;

import java.security.MessageDigest;

/**
 * A message digest usable as a JSch HASH. Subclasses only set algorithmName (a JCA digest name,
 * matched without regard to case, e.g. "sha-256").
 */
public class HashAlgorithm implements HASH {

    /**
     * Must be set before init; an unknown name makes getInstance throw NoSuchAlgorithmException.
     */
    protected String algorithmName;

    private MessageDigest digest;

    @Override
    public void init() throws Exception {
        // Each init creates a new digest, so data fed before it is dropped.
        digest = MessageDigest.getInstance(algorithmName);
    }

    /** The digest length in bytes; init must have run. */
    @Override
    public int getBlockSize() {
        return digest.getDigestLength();
    }

    @Override
    public void update(byte[] data, int offset, int length) throws Exception {
        digest.update(data, offset, length);
    }

    /** Returns the hash and resets the digest for the next message. */
    @Override
    public byte[] digest() throws Exception {
        return digest.digest();
    }
}
