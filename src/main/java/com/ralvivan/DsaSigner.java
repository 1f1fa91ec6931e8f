/*
 * Signs and verifies with a JCA SHA1withDSA Signature, but exchanges signatures as 40 raw bytes
 * (r, then s) instead of DER. init must run first. After that, encrypt readies signing from x, p,
 * q and g, and decrypt readies verifying from y, p, q and g. Data goes in through update, and sign
 * or verify ends the operation.
 */
package com.ralvivan;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaSigner implements com.ralvivan.PacketCipher {

    Signature signature;
    java.security.KeyFactory keyFactory;

    public DsaSigner() {
    }

    @Override
    public void init() throws Exception {
        signature = Signature.getInstance("SHA1withDSA");
        keyFactory = KeyFactory.getInstance("DSA");
    }

    @Override
    public void decrypt(byte[] _y, byte[] _p, byte[] _q, byte[] _g) throws Exception {
        DSAPublicKeySpec dsaPubKeySpec = new DSAPublicKeySpec(new BigInteger(_y), new BigInteger(_p), new BigInteger(_q), new BigInteger(_g));
        PublicKey publicKey = keyFactory.generatePublic(dsaPubKeySpec);
        signature.initVerify(publicKey);
    }

    @Override
    public boolean verify(byte[] sig) throws Exception {
        // Length-prefixed form: skip the first field and take the blob from the second
        if (sig[0] == 0 && sig[1] == 0 && sig[2] == 0) {
            int j = 0;
            // Reads a 4-byte big-endian length. For example, 00 00 00 07 gives i = 7, so j skips
            // the 7-byte field and lands on the second length, which sets the size of the copied
            // blob.
            int i = (((sig[j++] << 24) & 0xff000000) |
                    ((sig[j++] << 16) & 0x00ff0000) |
                    ((sig[j++] << 8) & 0x0000ff00) |
                    (sig[j++] & 0x000000ff));
            j += i;
            i = (((sig[j++] << 24) & 0xff000000) |
                    ((sig[j++] << 16) & 0x00ff0000) |
                    ((sig[j++] << 8) & 0x0000ff00) |
                    (sig[j++] & 0x000000ff));
            byte[] tmp = new byte[i];
            System.arraycopy(sig, j, tmp, 0, i);
            sig = tmp;
        }

        // Re-encode raw r||s as a DER SEQUENCE of two INTEGERs
        boolean r_two_bytes = (sig[0] & 0x80) != 0;
        // r fills bytes 0-19 and s fills bytes 20-39. A set top bit means DER needs a 0x00 pad
        // byte to keep that INTEGER positive.
        boolean s_two_bytes = (sig[20] & 0x80) != 0;

        byte[] sigCopy = new byte[sig.length + 6 + (r_two_bytes ? 1 : 0) + (s_two_bytes ? 1 : 0)];
        // 0x30 is the SEQUENCE tag. Its 44 content bytes are two INTEGERs of tag, length and 20
        // bytes each, plus one byte per pad, so with both values padded it is 46, giving 48 bytes
        // in total.
        sigCopy[0] = 48;
        sigCopy[1] = 44;
        if ((sig[0] & 0x80) != 0) {
            sigCopy[1] = (byte) (sigCopy[1] + 1);
        }
        if ((sig[20] & 0x80) != 0) {
            sigCopy[1] = (byte) (sigCopy[1] + 1);
        }
        sigCopy[2] = 2;
        sigCopy[3] = 20;
        if ((sig[0] & 0x80) != 0) {
            sigCopy[3] = (byte) (sigCopy[3] + 1);
        }
        System.arraycopy(sig, 0, sigCopy, 4 + ((sig[0] & 0x80) != 0 ? 1 : 0), 20);
        // s's tag follows r's data, at index 24 for a 20-byte r or index 25 for a padded one. A
        // padded r's pad byte at index 4 keeps the array's default zero.
        sigCopy[sigCopy[3] + 4] = 2;
        sigCopy[sigCopy[3] + 5] = 20;
        if ((sig[20] & 0x80) != 0) {
            sigCopy[(sigCopy[3] + 5)] = (byte) (sigCopy[(sigCopy[3] + 5)] + 1);
        }
        System.arraycopy(sig, 20, sigCopy, sigCopy[3] + 6 + ((sig[20] & 0x80) != 0 ? 1 : 0), 20);

        return signature.verify(sigCopy);
    }

    @Override
    public void encrypt(byte[] _x, byte[] _p, byte[] _q, byte[] _g) throws Exception {
        DSAPrivateKeySpec dsaPrivateKeySpec = new DSAPrivateKeySpec(new BigInteger(_x), new BigInteger(_p), new BigInteger(_q), new BigInteger(_g));
        PrivateKey dsaPrivateKey = keyFactory.generatePrivate(dsaPrivateKeySpec);
        signature.initSign(dsaPrivateKey);
    }

    @Override
    public byte[] sign() throws Exception {
        byte[] signatureByte = signature.sign();

        // DER output is laid out as 30 L 02 rlen r 02 slen s, so r's length sits at index 3 and
        // s's length comes right after r's bytes.
        int r_len = (signatureByte[3] & 0xff);

        byte[] r_bytes = new byte[r_len];
        System.arraycopy(signatureByte, 4, r_bytes, 0, r_len);

        int s_len = (signatureByte[(4 + r_len + 1)] & 0xff);

        byte[] s_bytes = new byte[s_len];
        System.arraycopy(signatureByte, (4 + r_len + 2), s_bytes, 0, s_len);

        byte[] signatureNeed = new byte[40];
        // r is right-aligned in bytes 0-19 and s in bytes 20-39. A 21-byte value drops its zero
        // pad, and a 19-byte r lands in bytes 1-19 with byte 0 left at zero.
        System.arraycopy(r_bytes, (r_len > 20 ? 1 : 0), signatureNeed, 20 - (r_len > 20 ? 20 : r_len), (r_len > 20 ? 20 : r_len));

        System.arraycopy(s_bytes, (s_len > 20 ? 1 : 0), signatureNeed, (40 - (s_len > 20 ? 20 : s_len)), (s_len > 20 ? 20 : s_len));

        return signatureNeed;
    }

    @Override
    public void update(byte[] buffer) throws Exception {
        signature.update(buffer);
    }
}
