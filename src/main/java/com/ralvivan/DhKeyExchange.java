/*
 * Performs a Diffie-Hellman key agreement through the JCA "DH" provider. The expected order is
 * init, then setPrime and setGenerator, then generatePublicKey, which seeds the shared
 * KeyAgreement with the private key, then setPeerPublic and computeSecret. Byte inputs are read as
 * unsigned big-endian magnitudes. Both the public key and the secret are computed once and cached
 * in fields, so later calls return the first result.
 */
package com.ralvivan;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import com.jcraft.jsch.JSchException;

public class DhKeyExchange implements KeyExchange {
    BigInteger prime;
    BigInteger generator;
    BigInteger publicValue;
    byte[] publicKeyBytes;
    BigInteger peerPublic;
    BigInteger sharedValue;
    byte[] sharedSecret;

    private KeyPairGenerator keyPairGenerator;
    private KeyAgreement keyAgreement;

    @Override
    public void init() throws Exception {
        keyPairGenerator = KeyPairGenerator.getInstance("DH");
        keyAgreement = KeyAgreement.getInstance("DH");
    }

    @Override
    public byte[] generatePublicKey() throws Exception {
        // Generated only on the first call, so prime and generator must be set before it; changing
        // them afterwards has no effect on the cached key.
        if (publicValue == null) {
            DHParameterSpec dhSkipParamSpec = new DHParameterSpec(prime, generator);
            keyPairGenerator.initialize(dhSkipParamSpec);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            // The private key lives only inside keyAgreement, so computeSecret works only after
            // this method has run.
            keyAgreement.init(keyPair.getPrivate());
            DHPublicKey publicKey = (DHPublicKey) keyPair.getPublic();
            publicValue = publicKey.getY();

            // toByteArray is two's complement, so a Y whose top byte is 0x80 or higher gains a
            // leading zero byte.
            publicKeyBytes = publicValue.toByteArray();
        }
        return publicKeyBytes;
    }

    @Override
    public void setPeerPublic(byte[] peerKey) {
        // Signum 1 keeps the bytes non-negative, e.g. {0xFF} becomes 255 rather than -1.
        setPeerPublic(new BigInteger(1, peerKey));
    }

    @Override
    public byte[] computeSecret() throws Exception {
        // doPhase is called with lastPhase true, so the agreement runs once and later calls reuse
        // the cached secret.
        if (sharedValue == null) {
            // Runs before keyAgreement is touched, so a rejected peer value leaves the agreement
            // unused.
            validatePublicValue(peerPublic);
            KeyFactory keyFactory = KeyFactory.getInstance("DH");
            DHPublicKeySpec dhPublicKeySpec = new DHPublicKeySpec(peerPublic, this.prime, this.generator);
            PublicKey publicKey = keyFactory.generatePublic(dhPublicKeySpec);

            keyAgreement.doPhase(publicKey, true);
            byte[] secret = keyAgreement.generateSecret();
            sharedValue = new BigInteger(1, secret);

            // the raw agreed secret is returned, not the BigInteger encoding
            sharedSecret = secret;
        }
        return sharedSecret;
    }

    @Override
    public void release() throws Exception {

    }

    void setPrime(BigInteger prime) {
        this.prime = prime;
    }

    @Override
    public void setPrime(byte[] prime) {
        setPrime(new BigInteger(1, prime));
    }

    void setPeerPublic(BigInteger peerPublic) {
        this.peerPublic = peerPublic;
    }

    @Override
    public void setGenerator(byte[] generator) {
        setGenerator(new BigInteger(1, generator));
    }

    void setGenerator(BigInteger generator) {
        this.generator = generator;
    }

    private void validatePublicValue(BigInteger y) throws Exception {
        BigInteger one = BigInteger.ONE;
        BigInteger p_minus1 = prime.subtract(one);
        // Accepts only 1 < y < p-1; with p = 23, only 2 through 21 pass.
        if ((one.compareTo(y) >= 0) || (p_minus1.compareTo(y) <= 0)) {
            throw new JSchException("invalid DH value");
        }
    }

}
