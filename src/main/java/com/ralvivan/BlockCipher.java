/*
 * Adapts a cipher to JSch's Cipher interface by mapping this interface's names onto JSch's through
 * default methods. An implementation supplies init, update and getIvSize, plus either getKeySize
 * or getBlockSize, and the defaults fill in the rest. A cipher that overrides neither size method
 * leaves the two defaults calling each other without end.
 */
package com.ralvivan;

import com.jcraft.jsch.Cipher;

/**
 * A symmetric cipher for the SSH transport, usable as a JSch Cipher. A cipher implements
 * init, update and getIvSize, and one name of each pair below; the other name answers from it:
 * getKeySize / getBlockSize give the key length in bytes (JSch's getBlockSize), requiresIv /
 * requiresPadding tell a block mode (JSch's isCBC) from a stream cipher.
 */
public interface BlockCipher extends Cipher {

    /** IV length in bytes. */
    int getIvSize();

    /** mode 0 encrypts, any other value decrypts. */
    @Override
    void init(int mode, byte[] key, byte[] iv) throws Exception;

    @Override
    void update(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

    /** Key length in bytes. */
    default int getKeySize() {
        return getBlockSize();
    }

    @Override
    default int getBlockSize() {
        return getKeySize();
    }

    /** True for a block mode that chains with an IV; stream ciphers answer false. */
    default boolean requiresIv() {
        return false;
    }

    /** True when input must come in whole blocks. */
    default boolean requiresPadding() {
        // Unless requiresIv or this method is overridden, the answer is false, so isCBC reports
        // false as well.
        return requiresIv();
    }

    @Override
    default int getIVSize() {
        return getIvSize();
    }

    @Override
    default boolean isCBC() {
        return requiresPadding();
    }
}
