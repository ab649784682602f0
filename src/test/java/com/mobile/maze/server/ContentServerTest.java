package com.mobile.maze.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The rules of {@link com.mobile.maze.server.ContentServer} that the app's lists, search and
 * downloads rest on.
 */
public class ContentServerTest {
    private static final String API = "http://api.service.example";

    @Before
    public void setUp() throws IOException {
        ContentServer.start();
    }

    private static HttpURLConnection open(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(String url, boolean inData) throws IOException {
        Map<String, Object> answer = new ObjectMapper().readValue(read(open(url, null)), Map.class);
        Map<String, Object> holder = inData ? (Map<String, Object>) answer.get("data") : answer;
        return (List<Map<String, Object>>) holder.get("items");
    }

    @Test
    public void pagesEndWithAnEmptyList() throws IOException {
        // 15 hot words, 12 a page; 3 home video sections, 6 a page
        assertEquals(12, items(API + "/kuaikan/page/hotwords.json?type=video&start=0&limit=12", true).size());
        assertEquals(3, items(API + "/kuaikan/page/hotwords.json?type=video&start=12&limit=12", true).size());
        assertEquals(0, items(API + "/kuaikan/page/hotwords.json?type=video&start=15&limit=12", true).size());
        assertEquals(3, items(API + "/kuaikan/home/list.json?type=video&start=0&limit=6", true).size());
        assertEquals(0, items(API + "/kuaikan/home/list.json?type=video&start=3&limit=6", true).size());
    }

    @Test
    public void searchMatchesTitlePeopleAndAuthorIgnoringCase() throws IOException {
        assertEquals(Arrays.asList("v201"), captionIds("长安", "video"));
        assertEquals(Arrays.asList("v101"), captionIds("tom LEE", "video"));
        assertEquals(Arrays.asList("n2"), captionIds("青衫", "novel"));
        assertEquals(Arrays.asList(), captionIds("", "video"));
    }

    private static List<String> captionIds(String q, String type) throws IOException {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> item : items(API + "/search?start=0&limit=20&t=" + type + "&q="
                + URLEncoder.encode(q, "UTF-8"), false)) {
            Map<?, ?> caption = new ObjectMapper().readValue((String) item.get("caption"), Map.class);
            ids.add((String) caption.get("content_id"));
        }
        return ids;
    }

    @Test
    public void filesAnswerRangesWithTheirHash() throws Exception {
        String url = "http://media.video.example/media/v201_1.mp4";
        HttpURLConnection whole = open(url, "bytes=0-");
        byte[] all = read(whole);
        assertEquals(206, whole.getResponseCode());
        assertEquals("bytes 0-196607/196608", whole.getHeaderField("Content-Range"));
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(all))),
                whole.getHeaderField("package_hash"));

        HttpURLConnection part = open(url, "bytes=100-199");
        assertArrayEquals(Arrays.copyOfRange(all, 100, 200), read(part));
        assertEquals("bytes 100-199/196608", part.getHeaderField("Content-Range"));

        assertEquals(416, open(url, "bytes=196608-").getResponseCode());
        assertEquals(500, open("http://media.video.example/media/broken.mp4", null).getResponseCode());
    }
}
