/*
 * Builds a DES key from KEY through DESKeySpec and SecretKeyFactory, encrypts the text with it and
 * returns Base64 text; a cipher or charset failure is rethrown unchecked as IllegalStateException.
 */
package com.mobile.maze.util;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of identifiers before they are sent. The key that the first commit used is not in
 * the tree; this one is the app's own, so a server must be given the same key to read the value.
 */
public class DESUtil {

    private static final byte[] KEY = "mazedesk".getBytes();

    /**
     * DES/ECB/PKCS5Padding over the UTF-8 bytes, as Base64 without line breaks.
     */
    public static String encryptToString(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            // With ECB and one fixed key, equal texts always encrypt to equal strings; padding
            // rounds up to whole 8-byte blocks, so an 8-byte text yields 16 bytes, 24 Base64
            // characters.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
