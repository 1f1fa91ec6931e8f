/*
 * Derives a key with PBKDF2-HMAC-SHA1 through the JCA for the JSch PBKDF hook, returning null when
 * the algorithm or key spec is rejected.
 */
package com.ralvivan;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import com.jcraft.jsch.PBKDF;

public class Pbkdf2KeyDerivation implements PBKDF{

	@Override
	public byte[] getKey(byte[] passphrase, byte[] salt, int iterationCount,
			int dkLength) {
		// Each byte becomes the char of its unsigned value, e.g. 0xE9 gives U+00E9, so bytes 128
		// to 255 are not sign-extended.
		char [] key =new char[passphrase.length];
		for (int i = 0; i < passphrase.length; i++) {
			key[i]=(char)((int)passphrase[i]&0xff);
		}
        PBEKeySpec pbeKeySpec=null;
		try {
			// dkLength is in bytes while PBEKeySpec takes bits, so 32 bytes asks for 256 bits.
			pbeKeySpec = new PBEKeySpec(key,salt,iterationCount,dkLength*8);
	        SecretKeyFactory secretKeyFactory=SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	        SecretKey secretKey=secretKeyFactory.generateSecret(pbeKeySpec);
	        byte[] keyBytes=secretKey.getEncoded();	        
	        return keyBytes;
		} catch (InvalidKeySpecException e) {
		    return null;
		} catch (NoSuchAlgorithmException e1) {
		    return null;
		}
	}

 

}
