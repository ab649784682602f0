/*
 * Runs BqHashConverter.convertHashLink against the ContentServer started before each test, once
 * with a full bdhd link and once with a short one.
 */
package com.solletia.plugin.core.hashconvert;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobile.maze.server.ContentServer;

import org.junit.Before;
import org.junit.Test;

public class BqHashConverterTest {

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    /** The server turns a bdhd link into a qvod link, keeping the third part; a failed answer gives null. */
    @Test
    public void bdhdLinkBecomesQvodLinkThroughTheServer() {
        String qvod = BqHashConverter.convertHashLink("bdhd://1048576|0123abcd|Film.rmvb|");
        // Size and name must come back unchanged, and the middle field must be 40 upper-case hex
        // characters; on failure the message prints the link that came back.
        assertTrue(qvod, qvod.matches("qvod://1048576\\|[0-9A-F]{40}\\|Film\\.rmvb\\|"));
        assertNull(BqHashConverter.convertHashLink("bdhd://1048576"));
    }
}
