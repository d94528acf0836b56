/*
 * Encrypts or decrypts the message with DESede. The three setters are called first, then
 * Vcom3DESChiper reads isEncrypt: 1 encrypts UTF-8 text to Base64, and any other value
 * Base64-decodes and decrypts back to UTF-8 text.
 */
package com.obteria.macyandlarry.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 3DES (DESede/ECB/PKCS5) of a message: Base64 text out when encrypting (isEncrypt 1), plain text out otherwise. */
public class Des3Util {
    private String keyStr;
    private int isEncrypt;
    private String message;

    public void setKeyStr(String keyStr) {
        this.keyStr = keyStr;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String Vcom3DESChiper() {
        try {
            // The key's UTF-8 bytes are cut or padded to the 24 bytes DESede needs, so keys that
            // differ only past byte 24 act the same.
            byte[] key = Arrays.copyOf(keyStr.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            if (isEncrypt == 1) {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
                byte[] out = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return new String(cipher.doFinal(Base64.decode(message, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }
    }
}
