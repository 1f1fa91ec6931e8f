/*
 * Declares the Diffie-Hellman steps in calling order: init, setPrime and setGenerator,
 * generatePublicKey, setPeerPublic, computeSecret, then release.
 */
package com.ralvivan;

/**
 * A key exchange (JSch's DH under other member names): set the group, send the public key,
 * take the peer's, compute the shared secret.
 */
public interface KeyExchange {
    void init() throws Exception;

    void setPrime(byte[] prime);

    void setGenerator(byte[] generator);

    byte[] generatePublicKey() throws Exception;

    void setPeerPublic(byte[] peerKey);

    byte[] computeSecret() throws Exception;

    void release() throws Exception;
}
