/*
 * Turns qvod and http video links into URLs on the player's local proxy, using the prefix
 * RemoteUrlPrefix holds after application start, and extracts the hash back from them. The proxy
 * URL carries size, hash and file name as path segments after the prefix. fromQvodUrl writes the
 * hash in lower case and fromHttpUrl in upper case, while extractQvodHash returns upper case from
 * both.
 */
package com.solletia.player.core.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solletia.player.core.url.RemoteUrlPrefix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayUrlUtilTest {
    private static final String QVOD = "0123456789ABCDEF0123456789ABCDEF01234567";
    private static final String HTTP = "0123456789abcdef0123456789abcdef01234567";

    @Test
    public void linksBecomeProxyUrlsAndGiveBackTheirHash() {
        // The application set the prefix of the player's local proxy at start.
        String prefix = RemoteUrlPrefix.getPrefix();
        assertEquals("http://127.0.0.1:8081/", prefix);

        String fromQvod = PlayUrlUtil.fromQvodUrl("qvod://1048576|" + QVOD + "|movie.rmvb|");
        // The qvod fields size|hash|name become path segments 1048576, the lowered hash and
        // movie.rmvb.
        assertEquals(prefix + "1048576/" + HTTP + "/movie.rmvb", fromQvod);
        assertEquals(QVOD, PlayUrlUtil.extractQvodHash(fromQvod));

        // An http link's hash is taken in upper case; whitespace is dropped.
        String fromHttp = PlayUrlUtil.fromHttpUrl("http://cdn.example/1048576/" + HTTP + "/movie .rmvb");
        assertEquals(prefix + "1048576/" + QVOD + "/movie.rmvb", fromHttp);
        assertEquals(QVOD, PlayUrlUtil.extractQvodHash(fromHttp));

        // Empty or non-numeric sizes, short hashes and missing names give no play url.
        assertNull(PlayUrlUtil.fromQvodUrl("qvod://0|" + QVOD + "|movie.rmvb|"));
        assertNull(PlayUrlUtil.fromQvodUrl("qvod://12a|" + QVOD + "|movie.rmvb|"));
        assertNull(PlayUrlUtil.fromQvodUrl("qvod://1048576|" + QVOD.substring(1) + "|movie.rmvb|"));
        assertNull(PlayUrlUtil.fromHttpUrl("http://cdn.example/1048576/" + HTTP));
        // A URL without the proxy prefix yields no hash, even with the same path.
        assertNull(PlayUrlUtil.extractQvodHash("http://cdn.example/1048576/" + HTTP + "/movie.rmvb"));
    }
}
