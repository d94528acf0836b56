/*
 * Builds a request signature by joining the four values with no separators and hashing the result
 * with SHA-1 into lowercase hex.
 */
package com.obteria.macyandlarry.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The request signature: SHA-1 (hex) of user name, MD5 password, device id and time. */
public class SHAUtil {
    public static String generateCode(String userName, String md5Pwd, String deviceId, long time) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The time is appended as decimal digits. Because nothing separates the fields, the
            // caller must pass them exactly as the server joins them.
            byte[] hash = digest.digest((userName + md5Pwd + deviceId + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // The Formatter treats a negative Byte as unsigned, so each byte gives two hex
                // digits. The 20-byte SHA-1 hash therefore yields 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this wrap into an unchecked exception is
            // not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
