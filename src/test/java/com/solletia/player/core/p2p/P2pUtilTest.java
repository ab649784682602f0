/*
 * Converts 40-character hashes between the upper-case qvod form and the lower-case http form and
 * back. Null, wrong lengths and non-hex characters give null.
 */
package com.solletia.player.core.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class P2pUtilTest {
    private static final String QVOD = "0123456789ABCDEF0123456789ABCDEF01234567";
    /**
     * The same hex digits as QVOD in lower case; the two forms differ only in letter case.
     */
    private static final String HTTP = "0123456789abcdef0123456789abcdef01234567";

    @Test
    public void hashFormsConvertBothWaysAndRejectNonHashes() {
        assertEquals(HTTP, P2pUtil.qvodHash2HttpHash(QVOD));
        assertEquals(QVOD, P2pUtil.httpHash2QvodHash(HTTP));
        assertEquals(QVOD, P2pUtil.httpHash2QvodHash(P2pUtil.qvodHash2HttpHash(QVOD)));
        // Either case is taken on input.
        assertEquals(QVOD, P2pUtil.httpHash2QvodHash(QVOD));

        assertNull(P2pUtil.qvodHash2HttpHash(null));
        assertNull(P2pUtil.qvodHash2HttpHash(QVOD.substring(1)));
        assertNull(P2pUtil.httpHash2QvodHash(HTTP + "0"));
        // 'g' is not a hex digit, so the string is rejected though its length is right.
        assertNull(P2pUtil.httpHash2QvodHash(HTTP.replace('a', 'g')));
    }
}
