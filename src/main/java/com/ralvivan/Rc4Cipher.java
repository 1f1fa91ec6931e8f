/*
 * Provides an RC4 stream cipher through the JCA Cipher API, declaring a 16-byte key and an 8-byte
 * IV and needing no padding. init must run before update. It builds a fresh Cipher, set to encrypt
 * when mode is 0 and to decrypt otherwise, and update passes bytes straight through it.
 */
package com.ralvivan;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Cipher implements BlockCipher {

    private Cipher cipher = null;

    /**
     * 密钥大小
     */
    private final static int keySize = 16;
    /**
     * 向量大小（8字节）
     */
    private final static int ivSize = 8;
    /* 初始化后丢弃的密钥流字节数 */
    private final static int dropBytes = 1536;
    static Class cipherClass;


    public Rc4Cipher() {
    }

    @Override
    public int getKeySize() {
        return keySize;
    }

    @Override
    public int getIvSize() {
        return ivSize;
    }

    @Override
    public void init(int mode, byte[] key, byte[] iv) throws Exception {
        // Keys longer than 16 bytes keep only their first 16; shorter keys are used as given.
        if (key.length > keySize) {
            byte[] tmp = new byte[keySize];
            System.arraycopy(key, 0, tmp, 0, keySize);
            key = tmp;
        }
        try {
            cipher = Cipher.getInstance("RC4");
            SecretKeySpec k = new SecretKeySpec(key, "RC4");

            // The Class object for Cipher is cached statically and used as a lock, so init calls
            // across all instances are serialized.
            Class c = cipherClass;
            if (cipherClass == null) {
                try {
                    c = Class.forName("javax.crypto.Cipher");
                } catch (ClassNotFoundException e) {
                    throw (NoClassDefFoundError) new NoClassDefFoundError()
                            .initCause(e);
                }
                cipherClass = c;
            }

            synchronized (c) {
                cipher.init((mode == 0 ? Cipher.ENCRYPT_MODE
                        : Cipher.DECRYPT_MODE), k);
            }
            // Encrypting one byte in place 1536 times discards the first 1536 keystream bytes
            // before any real data is processed.
            byte[] foo = new byte[1];
            for (int i = 0; i < dropBytes; i++)
                cipher.update(foo, 0, 1, foo, 0);
            return;
        } catch (Exception e) {
            // On failure the field is cleared, so a later update fails instead of using a partly
            // set cipher.
            cipher = null;
            throw e;
        }
    }

    @Override
    public boolean requiresPadding() {
        return false;
    }

    @Override
    public void update(byte[] foo, int s1, int len, byte[] bar, int s2)
            throws Exception {
        cipher.update(foo, s1, len, bar, s2);
    }
}
