/*
 * Two stateless conversions that check the hash with one regex and then change only its letter
 * case.
 */
package com.solletia.player.core.p2p;

import java.util.Locale;

/**
 * Converts a task hash between its two 40-character hex forms: upper case in qvod links and for
 * the engine, lower case in the http play urls built from qvod links. Either case is accepted on
 * input; anything that is not 40 hex digits gives null.
 */
public final class P2pUtil {

    public static String httpHash2QvodHash(String httpHash) {
        // For example, "abcdef0123456789abcdef0123456789abcdef01" comes back upper-cased, while a
        // 39-character or non-hex string gives null.
        return isHash(httpHash) ? httpHash.toUpperCase(Locale.US) : null;
    }

    public static String qvodHash2HttpHash(String qvodHash) {
        return isHash(qvodHash) ? qvodHash.toLowerCase(Locale.US) : null;
    }

    private static boolean isHash(String hash) {
        // matches() needs the whole string to match, so a surrounding space or an extra prefix
        // makes it fail.
        return hash != null && hash.matches("[0-9a-fA-F]{40}");
    }
}
