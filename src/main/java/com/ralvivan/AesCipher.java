/*
 * Wraps a JCA AES cipher in CBC mode without padding behind the BlockCipher interface. init must
 * run before update, and each init replaces the held Cipher. Keys and IVs longer than 16 bytes are
 * cut to their first 16 bytes, while shorter ones reach the provider unchanged.
 */
package com.ralvivan;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements BlockCipher {
	private static final int KEY_SIZE=16;
	private static final int BLOCK_SIZE=16;


	private Cipher cipher;

	
	@Override
	public void init(int encryptMode, byte[] key, byte[] iv) throws Exception {
		// CBC needs an IV exactly one block long, so a 20-byte IV keeps only bytes 0 to 15.
		if (iv.length > BLOCK_SIZE) {
			byte[] tmp = new byte[BLOCK_SIZE];
			System.arraycopy(iv, 0, tmp, 0, BLOCK_SIZE);
			iv = tmp;
		}
		if (key.length > KEY_SIZE) {
			byte [] tmp = new byte[KEY_SIZE];
			System.arraycopy(key, 0, tmp, 0, KEY_SIZE);
			key = tmp;
		}

        try {
			SecretKeySpec keySpec=new SecretKeySpec(key,"AES");
			cipher = Cipher.getInstance("AES" + "/"
					+ "CBC" + "/" + "NoPadding");

			IvParameterSpec ivParams = new IvParameterSpec(iv);
			Class clazz;
			if (cachedCipherClass == null) {
			    clazz=Cipher.class;
			    cachedCipherClass=clazz;
			} else {
			    clazz=cachedCipherClass;
			}

			// cipher initialization is serialized on the Cipher class
			synchronized(clazz) {

			// Mode 0 encrypts; any other value, for example 1 or 2, decrypts.
			cipher.init(
					encryptMode==0
						? Cipher.ENCRYPT_MODE
						: Cipher.DECRYPT_MODE
					,
					keySpec , ivParams);
			}
        } catch (Exception e) {
        	// If getInstance fails, the field would still hold the cipher from an earlier init, so
        	// it is cleared before rethrowing.
        	cipher = null;
        	throw e;
        }
	}
	static Class cachedCipherClass;


	@Override
	public int getBlockSize() {
		return BLOCK_SIZE;
	}


	@Override
	public boolean requiresIv() {
		return true;
	}


	@Override
	public void update(byte[] inBuffer, int offset, int length,	byte[] outBuffer, int outOffset) throws Exception {
		// CBC chaining state carries across successive calls, so data must be fed in stream order.
		cipher.update(inBuffer, offset, length, outBuffer, outOffset);
	}


	@Override
	public int getIvSize() {
		return BLOCK_SIZE;
	}


}
