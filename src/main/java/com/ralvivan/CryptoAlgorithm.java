package com.ralvivan;

/**
 * A signature algorithm for SSH keys: JSch's Signature (init, update, verify, sign).
 */
public interface CryptoAlgorithm extends com.jcraft.jsch.Signature {
}
