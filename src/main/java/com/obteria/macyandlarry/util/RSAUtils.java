/*
 * Builds an RSA private key from decimal strings and decrypts Base64 ciphertext block by block
 * with PKCS#1 padding, returning UTF-8 text.
 */
package com.obteria.macyandlarry.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 解密(学生卡二维码中的加密卡号)。
 */
public class RSAUtils {

    /** 由模数和私钥指数(十进制数字串)得到私钥 */
    public static RSAPrivateKey getPrivateKey(String modulus, String privateExponent) throws Exception {
        // new BigInteger(String) reads decimal digits; any other character throws
        // NumberFormatException.
        RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(privateExponent));
        return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
    }

    /** 解密 Base64 的密文(按密钥长度分块，PKCS#1 填充)，得到 UTF-8 文本 */
    public static String decryptByPrivateKey(String data, RSAPrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // The block size is the modulus length in bytes: a 1024-bit key gives (1024 + 7) / 8 = 128
        // and a 2048-bit key gives 256.
        int block = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += block) {
            // Each block is decrypted on its own; a shorter last block is passed as it is, and
            // doFinal throws if its length or padding does not fit.
            out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
        }
        // The decrypted blocks are joined before decoding, so a character split across two blocks
        // is kept whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
