/*
 * Encrypts or decrypts a packet from in to out using buf and iv.
 */
package com.ralvivan;

public interface PacketCipher extends CryptoAlgorithm {
    void encrypt(byte[] in, byte[] out, byte[] buf, byte[] iv) throws Exception;

    void decrypt(byte[] in, byte[] out, byte[] buf, byte[] iv) throws Exception;
}
