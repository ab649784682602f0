/*
 * Produces an MD5 hex digest of a string and random UUID strings.
 */
package com.mobile.maze.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Hashes and ids for the device identifiers sent to the server.
 */
public class SecurityUtil {

    /**
     * The lowercase hex MD5 of the UTF-8 bytes of the text.
     */
    public static String md5Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff" rather
                // than sign-extended; %02x pads single digits, giving 32 characters for the
                // 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, since every Java platform must
            // support MD5 and UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new random id, used in place of a device id that the system does not give.
     */
    public static String generateGUID() {
        // A random version 4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }
}
