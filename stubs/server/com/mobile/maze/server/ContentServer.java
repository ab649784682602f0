/*
 * Stand-in for the app's outside servers: the content API (api.service.example), the follow API
 * (follow.example), the script page (kk.video.example), the hash converter
 * (fbd.player-service.example), the plug-in's .cfg files (android.dl.player-service.example), the
 * statistics collector (statis.player-service.example), the share landing page (share.example),
 * the client-update and push-message server (client.service.example), and the image, media and
 * APK files the content names. One in-process JDK HTTP server answers all of them from data.json
 * beside this file; start() makes the JVM send plain HTTP through it as a proxy, so the app's URLs
 * stay as written and the server sees the absolute URL.
 */
package com.mobile.maze.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {
    private static final String DATA_FILE = "stubs/server/com/mobile/maze/server/data.json";
    private static final int GAME_RANK_SIZE = 10;
    private static final int RELATED_SIZE = 6;

    private static ContentServer sServer;

    private final HttpServer mHttp;
    private final ObjectMapper mMapper = new ObjectMapper();
    private final Map<String, Object> mData;
    /** What the app sent to the paths that keep it (play reports, statistics), by path. */
    private final Map<String, List<String>> mKept = new HashMap<String, List<String>>();
    /** Signed-in users by the app's uid. */
    private final Map<String, Map<String, Object>> mUsers = new HashMap<String, Map<String, Object>>();
    /** Best game score by user id. */
    private final Map<String, Long> mScores = new HashMap<String, Long>();
    private final Map<String, byte[]> mBytes = new HashMap<String, byte[]>();

    /**
     * Starts the server once (a free port on 127.0.0.1) and points the JVM's HTTP proxy at it.
     */
    public static synchronized ContentServer start() throws IOException {
        if (sServer == null) {
            sServer = new ContentServer(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
        return sServer;
    }

    /** Runs the server alone, on the port given or a free one, until the process is stopped. */
    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ContentServer: HTTP proxy on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private ContentServer(int port) throws IOException {
        InputStream in = ContentServer.class.getResourceAsStream("data.json");
        if (in == null) {
            in = new FileInputStream(DATA_FILE);
        }
        try {
            mData = mMapper.readValue(in, Map.class);
        } finally {
            in.close();
        }
        for (Map<String, Object> score : list("game_scores")) {
            mScores.put(str(score, "user_id"), ((Number) score.get("score")).longValue());
        }
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ContentServer");
            thread.setDaemon(true);
            return thread;
        }));
        routes();
        mHttp.start();
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** What the app sent to a path that keeps it: query strings of play reports, bodies of statistics. */
    public synchronized List<String> getKept(String path) {
        List<String> kept = mKept.get(path);
        return kept == null ? new ArrayList<String>() : new ArrayList<String>(kept);
    }

    // ---- routes: one context per path (the longest matching prefix wins), one method each ----

    private void routes() {
        on("/kuaikan/home/list.json", this::homeList);
        on("/kuaikan/1/user/list.json", this::banners);
        on("/kuaikan/subject/list.json", this::subjectList);
        on("/kuaikan/subject/details.json", this::subjectDetails);
        on("/kuaikan/page/data.json", this::pageData);
        on("/kuaikan/page/video_channels.json", this::channels);
        on("/kuaikan/page/category/content_category.json", this::categoryVideos);
        on("/kuaikan/page/content_detail.json", this::contentDetail);
        on("/kuaikan/page/content_chapters2.json", this::contentChapters);
        on("/kuaikan/page/hotwords.json", this::hotWords);
        on("/search", this::search);
        on("/search/ac", this::suggestions);
        on("/kuaikan/user/timeline/refresh.json", this::timelineRefresh);
        on("/kuaikan/user/timeline/loadmore.json", this::timelineLoadMore);
        on("/kuaikan/1/user/recommend.json", this::friends);
        on("/kuaikan/user/game_top_users.json", this::gameRank);
        on("/kuaikan/user/signin.json", this::signIn);
        on("/kuaikan/user/settings.json", this::adSettings);
        on("/kuaikan/user/report.json", this::playReport);
        on("/api/chapterscounts.json", this::chapterCounts);
        on("/static/pages/video/geturl.html", this::scriptPage);
        on("/bqhashconvert_get.ashx", this::hashConvert);
        on("/android/markets_sdk_update.cfg", this::pluginConfig);
        on("/android/markets_sdk.cfg", this::pluginConfig);
        on("/android/version.cfg", this::pluginConfig);
        on("/report/", this::statistics);
        on("/kuaikan/interest", this::sharePage);
        on("/ctsdk/update.json", this::clientUpdate);
        on("/message/list.json", this::messages);
        on("/page/", this::contentPage);
        on("/novel/", this::contentPage);
        on("/img/", this::image);
        on("/", this::file);
    }

    private interface Route {
        void answer(Call call) throws IOException;
    }

    private void on(String path, final Route route) {
        mHttp.createContext(path, exchange -> {
            try {
                route.answer(new Call(exchange));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    // ---- content API (api.service.example) ----

    /** Home sections of a type: subjects (and novel categories) marked home, with their items. */
    private void homeList(Call call) throws IOException {
        List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> subject : list("subjects")) {
            if (Boolean.TRUE.equals(subject.get("home")) && call.get("type").equals(kind(subject))) {
                sections.add(section(subject));
            }
        }
        call.json(items(page(sections, call)));
    }

    private void banners(Call call) throws IOException {
        call.json(items(page(select(list("banners"), "list_type", call.get("list_type")), call)));
    }

    /** The video subjects that are not on the home page. */
    private void subjectList(Call call) throws IOException {
        List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> subject : list("subjects")) {
            if (!Boolean.TRUE.equals(subject.get("home")) && call.get("type").equals(kind(subject))) {
                sections.add(section(subject));
            }
        }
        call.json(items(page(sections, call)));
    }

    private void subjectDetails(Call call) throws IOException {
        Map<String, Object> subject = find(list("subjects"), "id", call.get("subject_id"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (subject != null) {
            data.put("title", subject.get("title"));
            data.put("description", subject.get("description"));
        }
        data.put("items", page(subject == null ? new ArrayList<Map<String, Object>>()
                : subjectItems(subject), call));
        call.json(Collections.singletonMap("data", data));
    }

    /** Top list (list_type=kk_top: most visited first) or the items of a category_id. */
    private void pageData(Call call) throws IOException {
        boolean video = "video".equals(call.get("type"));
        List<Map<String, Object>> all = video ? videos() : list("novels");
        List<Map<String, Object>> chosen;
        if ("kk_top".equals(call.get("list_type"))) {
            chosen = new ArrayList<Map<String, Object>>(all);
            Collections.sort(chosen, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Long.compare(number(b.get("visitors")), number(a.get("visitors")));
                }
            });
        } else {
            chosen = select(all, "category_id", call.get("category_id"));
        }
        call.json(items(page(chosen, call)));
    }

    private void channels(Call call) throws IOException {
        call.json(items(list("channels")));
    }

    /** Videos of a channel, narrowed by each of the channel's filters given a value. */
    private void categoryVideos(Call call) throws IOException {
        String categoryId = call.get("category_id");
        List<Map<String, Object>> chosen = select(videos(), "category_id", categoryId);
        Map<String, Object> channel = find(list("channels"), "id", categoryId);
        if (channel != null && channel.get("filters") != null) {
            for (Map<String, Object> filter : maps(channel.get("filters"))) {
                String name = str(filter, "paramter_name");
                if (!call.get(name).isEmpty()) {
                    chosen = select(chosen, name, call.get(name));
                }
            }
        }
        call.json(items(page(chosen, call)));
    }

    /** The video with the other videos of its category as related ones; result 1 if unknown. */
    private void contentDetail(Call call) throws IOException {
        Map<String, Object> video = find(list("videos"), "content_id", call.get("content_id"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        answer.put("result", video == null ? 1 : 0);
        if (video != null) {
            Map<String, Object> detail = video(video);
            List<Map<String, Object>> related = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> other : select(videos(), "category_id", str(video, "category_id"))) {
                if (related.size() < RELATED_SIZE && !other.get("content_id").equals(video.get("content_id"))) {
                    related.add(copy(other, "visitors", "image", "content_id", "category_id", "title", "score"));
                }
            }
            detail.put("related_from_fangying", related);
            items.add(detail);
        }
        answer.put("data", Collections.singletonMap("items", items));
        call.json(answer);
    }

    /** The sources of a video, each with its chapters and the video's category. */
    private void contentChapters(Call call) throws IOException {
        Map<String, Object> video = find(list("videos"), "content_id", call.get("content_id"));
        List<Map<String, Object>> sources = new ArrayList<Map<String, Object>>();
        if (video != null && video.get("sources") != null) {
            for (Map<String, Object> source : maps(video.get("sources"))) {
                Map<String, Object> answer = new LinkedHashMap<String, Object>(source);
                answer.put("category_id", video.get("category_id"));
                sources.add(answer);
            }
        }
        call.json(items(sources));
    }

    private void hotWords(Call call) throws IOException {
        List<Map<String, Object>> words = new ArrayList<Map<String, Object>>();
        for (Object word : (List<?>) mData.get("hot_words")) {
            words.add(Collections.<String, Object>singletonMap("title", word));
        }
        call.json(items(page(words, call)));
    }

    /** Videos or novels matching q; each item is sent as a JSON string in "caption". */
    private void search(Call call) throws IOException {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = "novel".equals(call.get("t")) ? list("novels") : videos();
        for (Map<String, Object> item : page(matching(all, call.get("q")), call)) {
            found.add(Collections.<String, Object>singletonMap("caption", mMapper.writeValueAsString(item)));
        }
        call.json(Collections.singletonMap("items", found));
    }

    /** Titles of the videos matching q. */
    private void suggestions(Call call) throws IOException {
        List<Map<String, Object>> words = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> video : page(matching(videos(), call.get("q")), call)) {
            words.add(Collections.<String, Object>singletonMap("text", video.get("title")));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("query", call.get("q"));
        answer.put("items", words);
        call.json(answer);
    }

    /** Timeline items newer than sid (sid 0: the newest), of friend ruid and type cid if given. */
    private void timelineRefresh(Call call) throws IOException {
        call.json(items(timeline(call, true)));
    }

    /** Timeline items older than sid. */
    private void timelineLoadMore(Call call) throws IOException {
        call.json(items(timeline(call, false)));
    }

    /** All friends, or only the VIP ones for type=vip. */
    private void friends(Call call) throws IOException {
        List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> friend : list("friends")) {
            if (!"vip".equals(call.get("type")) || Boolean.TRUE.equals(friend.get("is_vip"))) {
                chosen.add(friend(friend));
            }
        }
        call.json(items(page(chosen, call)));
    }

    /** Keeps the caller's best score and answers the top scores, the caller's among them. */
    private synchronized void gameRank(Call call) throws IOException {
        Map<String, Object> user = user(call.get("uid"));
        long score = (long) Double.parseDouble(call.get("score").isEmpty() ? "0" : call.get("score"));
        Long best = mScores.get(str(user, "id"));
        if (best == null || score > best) {
            mScores.put(str(user, "id"), score);
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Long> entry : mScores.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            Map<String, Object> friend = find(list("friends"), "id", entry.getKey());
            Map<String, Object> player = friend != null ? friend : signedIn(entry.getKey());
            row.put("nickname", player == null ? null : player.get("nickname"));
            row.put("score", entry.getValue());
            row.put("total_count", select(list("timeline"), "user_id", entry.getKey()).size());
            row.put("user_id", entry.getKey());
            row.put("is_vip", friend != null && Boolean.TRUE.equals(friend.get("is_vip")));
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(number(b.get("score")), number(a.get("score")));
            }
        });
        call.json(items(rows.subList(0, Math.min(GAME_RANK_SIZE, rows.size()))));
    }

    /** Gives the caller (by uid) a user id and name, the same one each time. */
    private synchronized void signIn(Call call) throws IOException {
        call.json(items(Collections.singletonList(user(call.get("uid")))));
    }

    private void adSettings(Call call) throws IOException {
        call.json(mData.get("ad_settings"));
    }

    private void playReport(Call call) throws IOException {
        keep(call.path(), call.exchange.getRequestURI().getRawQuery());
        call.json(Collections.singletonMap("result", 0));
    }

    // ---- follow API (follow.example) ----

    /** The chapter count of each posted video id (id_list=a|b|...) that has chapters. */
    private void chapterCounts(Call call) throws IOException {
        List<Map<String, Object>> counts = new ArrayList<Map<String, Object>>();
        for (String id : call.get("id_list").split("\\|")) {
            Map<String, Object> video = find(list("videos"), "content_id", id);
            if (video != null && video.get("sources") != null) {
                Map<String, Object> count = new LinkedHashMap<String, Object>();
                count.put("content_id", id);
                count.put("chapters", chapterCount(video));
                counts.add(count);
            }
        }
        call.json(items(counts));
    }

    // ---- script page, hash converter, plug-in files, statistics, share page ----

    /** Defines kkPlay(key), which the javascript: stream addresses call, giving the media url. */
    private void scriptPage(Call call) throws IOException {
        call.send(200, "text/html; charset=utf-8", ("<html><head><script>\n"
                + "function kkPlay(key) {\n"
                + "  window.jsInterface.runOnAndroidJavaScript('" + mData.get("media_prefix") + "' + key + '.mp4');\n"
                + "}\n</script></head><body></body></html>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** bdhd://size|hash|name| becomes qvod://size|HASH40|name|, HASH40 being the SHA-1 of hash. */
    private void hashConvert(Call call) throws IOException {
        String[] parts = call.get("bdplay").split("\\|");
        if (!call.get("bdplay").startsWith("bdhd://") || parts.length < 3) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        String qvod = "qvod://" + parts[0].substring("bdhd://".length()) + "|"
                + hex(digest("SHA-1", parts[1].getBytes(StandardCharsets.UTF_8))).toUpperCase() + "|"
                + parts[2] + "|";
        call.send(200, "text/plain; charset=utf-8", qvod.getBytes(StandardCharsets.UTF_8));
    }

    /** A .cfg file from data's "cfg", each "file" given as the url and MD5 of that file. */
    private void pluginConfig(Call call) throws IOException {
        String name = call.path().substring(call.path().lastIndexOf('/') + 1).replace(".cfg", "");
        String host = "http://" + call.exchange.getRequestURI().getHost();
        call.send(200, "text/plain; charset=utf-8",
                mMapper.writeValueAsBytes(withFiles(((Map<?, ?>) mData.get("cfg")).get(name), host)));
    }

    private void statistics(Call call) throws IOException {
        keep(call.path(), call.body);
        call.json(Collections.singletonMap("result", 0));
    }

    // ---- client update and push messages (client.service.example) ----

    /**
     * Data's "client_update" when the client's version code (vc) is below its version_code
     * (status 1), forced when vc is also below min_version_code; else status 0.
     */
    private void clientUpdate(Call call) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> update = (Map<String, Object>) mData.get("client_update");
        int versionCode = call.number("vc", 0);
        if (versionCode >= number(update.get("version_code"))) {
            call.json(Collections.singletonMap("status", 0));
            return;
        }
        String path = str(update, "file");
        Map<String, Object> file = find(list("files"), "path", path);
        Map<String, Object> info = copy(update, "version_name", "update_time", "change_log", "buttons");
        info.put("url", "http://" + call.exchange.getRequestURI().getHost() + path);
        info.put("package_hash", hex(digest("MD5", fileBytes(path, ((Number) file.get("size")).intValue()))));
        info.put("force_update", versionCode < number(update.get("min_version_code")));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", 1);
        answer.put("update", info);
        call.json(answer);
    }

    /** Data's "messages" whose id is above the client's last one (since). */
    private void messages(Call call) throws IOException {
        List<Map<String, Object>> fresh = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> message : list("messages")) {
            if (number(message.get("id")) > call.number("since", 0)) {
                fresh.add(message);
            }
        }
        call.json(Collections.singletonMap("items", fresh));
    }

    private void sharePage(Call call) throws IOException {
        Map<String, Object> content = content(call.get("content_id"));
        call.send(200, "text/html; charset=utf-8", html(content == null ? "" : str(content, "title"),
                "<a href=\"" + escape(call.get("link")) + "\">open</a>"));
    }

    /** The web page of a video (/page/<id>.html) or novel (/novel/<id>.html). */
    private void contentPage(Call call) throws IOException {
        String name = call.path().substring(call.path().lastIndexOf('/') + 1);
        Map<String, Object> content = content(name.replace(".html", ""));
        if (content == null) {
            call.send(404, "text/html", new byte[0]);
            return;
        }
        call.send(200, "text/html; charset=utf-8", html(str(content, "title"),
                "<p>" + escape(str(content, "description")) + "</p>"));
    }

    /** A placeholder PNG of one colour, the colour picked by the path. */
    private void image(Call call) throws IOException {
        String path = call.path();
        byte[] png;
        synchronized (mBytes) {
            png = mBytes.get(path);
            if (png == null) {
                BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
                for (int y = 0; y < 120; y++) {
                    for (int x = 0; x < 160; x++) {
                        picture.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", out);
                png = out.toByteArray();
                mBytes.put(path, png);
            }
        }
        call.send(200, "image/png", png);
    }

    /**
     * A file of data's "files" (or any /media/ path, media_size long): deterministic bytes with
     * Content-Length, ETag, package_hash (MD5 hex, or the entry's own) and Range answers; an entry
     * with "status" answers that status, one with "rate" sends that many bytes a second. Each
     * request's method and Range are kept under the path.
     */
    private void file(Call call) throws IOException {
        String path = call.path();
        keep(path, call.exchange.getRequestMethod() + " " + call.exchange.getRequestHeaders().getFirst("Range"));
        Map<String, Object> entry = find(list("files"), "path", path);
        if (entry == null && path.startsWith("/media/")) {
            entry = Collections.singletonMap("size", mData.get("media_size"));
        }
        if (entry == null || entry.get("status") != null) {
            call.send(entry == null ? 404 : ((Number) entry.get("status")).intValue(), "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = fileBytes(path, ((Number) entry.get("size")).intValue());
        String etag = "\"" + hex(digest("MD5", bytes)) + "\"";
        // Only If-Match is honoured, and it is compared as one exact string; HTTP also lets
        // If-Match hold * or a list of tags, and it defines If-None-Match and If-Range, which this
        // server does not read.
        String ifMatch = call.exchange.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !ifMatch.equals(etag)) {
            call.send(412, "text/plain", new byte[0]);
            return;
        }
        int start = 0;
        int end = bytes.length - 1;
        int status = 200;
        String range = call.exchange.getRequestHeaders().getFirst("Range");
        com.sun.net.httpserver.Headers headers = call.exchange.getResponseHeaders();
        // Only a single first-last or first- range is read; HTTP also allows a suffix range such
        // as bytes=-500 and a comma-separated list of ranges, which this server does not parse.
        // Example for a 1000-byte file: bytes=200- gives start 200, end 999, status 206 and
        // Content-Range bytes 200-999/1000; bytes=990-5000 clamps end to 999.
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            if (start > end) {
                headers.set("Content-Range", "bytes */" + bytes.length);
                call.send(416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        headers.set("Accept-Ranges", "bytes");
        headers.set("ETag", etag);
        headers.set("package_hash", entry.get("package_hash") != null ? str(entry, "package_hash")
                : hex(digest("MD5", bytes)));
        String type = entry.get("type") != null ? str(entry, "type") : "video/mp4";
        byte[] part = new byte[end - start + 1];
        System.arraycopy(bytes, start, part, 0, part.length);
        if (entry.get("rate") == null || "HEAD".equals(call.exchange.getRequestMethod())) {
            call.send(status, type, part);
            return;
        }
        headers.set("Content-Type", type);
        call.exchange.sendResponseHeaders(status, part.length);
        long rate = ((Number) entry.get("rate")).longValue();
        try {
            for (int i = 0; i < part.length; i += 8192) {
                call.exchange.getResponseBody().write(part, i, Math.min(8192, part.length - i));
                // Each 8192-byte chunk is followed by a pause of 8192000/rate milliseconds, so a
                // rate of 16384 sends one chunk every 500 ms; a real file server sends as fast as
                // the network allows.
                Thread.sleep(8192 * 1000L / rate);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading
        }
    }

    // ---- computed items ----

    /** "video" for video subjects, "novel" for novel subjects and novel categories. */
    private static String kind(Map<String, Object> subject) {
        return "video".equals(subject.get("type")) ? "video" : "novel";
    }

    /** A subject as sent: its fields and its items, without the server's own keys. */
    private Map<String, Object> section(Map<String, Object> subject) {
        Map<String, Object> section = new LinkedHashMap<String, Object>(subject);
        section.remove("home");
        section.remove("content_ids");
        section.put("items", subjectItems(subject));
        return section;
    }

    /** A novel category's novels, or the listed videos or novels of a subject. */
    private List<Map<String, Object>> subjectItems(Map<String, Object> subject) {
        if ("category".equals(subject.get("type"))) {
            return select(list("novels"), "category_id", str(subject, "id"));
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Object id : (List<?>) subject.get("content_ids")) {
            Map<String, Object> item = content(String.valueOf(id));
            if (item != null) {
                items.add(item.get("sources") != null ? video(item) : item);
            }
        }
        return items;
    }

    /** Every video as sent. */
    private List<Map<String, Object>> videos() {
        List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> video : list("videos")) {
            videos.add(video(video));
        }
        return videos;
    }

    /** A video as sent: without its sources, with its chapter count when it has chapters. */
    private Map<String, Object> video(Map<String, Object> video) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>(video);
        answer.remove("sources");
        if (video.get("sources") != null && !answer.containsKey("chapters")) {
            answer.put("chapters", String.valueOf(chapterCount(video)));
        }
        return answer;
    }

    /** The most chapters any source of the video has. */
    private static int chapterCount(Map<String, Object> video) {
        int count = 0;
        for (Map<String, Object> source : maps(video.get("sources"))) {
            count = Math.max(count, ((List<?>) source.get("items")).size());
        }
        return count;
    }

    /** A friend with the counts and newest title of their timeline. */
    private Map<String, Object> friend(Map<String, Object> friend) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>(friend);
        int videos = 0;
        int novels = 0;
        long newest = -1;
        for (Map<String, Object> item : select(list("timeline"), "user_id", str(friend, "id"))) {
            Map<String, Object> content = content(str(item, "content_id"));
            if (find(list("videos"), "content_id", str(item, "content_id")) != null) {
                videos++;
            } else {
                novels++;
            }
            if (content != null && number(item.get("id")) > newest) {
                newest = number(item.get("id"));
                answer.put("newest_content", content.get("title"));
            }
        }
        Map<String, Object> contents = new LinkedHashMap<String, Object>();
        contents.put("video_count", videos);
        contents.put("novel_count", novels);
        answer.put("contents", contents);
        answer.put("total_count", videos + novels);
        return answer;
    }

    /** The timeline after (refresh) or before (load more) sid, newest first, limit long. */
    private List<Map<String, Object>> timeline(Call call, boolean newer) {
        long sid = call.get("sid").isEmpty() ? 0 : Long.parseLong(call.get("sid"));
        List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : list("timeline")) {
            Map<String, Object> around = around(item);
            long id = number(item.get("id"));
            if ((newer ? id > sid : id < sid)
                    && (call.get("ruid").isEmpty() || call.get("ruid").equals(item.get("user_id")))
                    && (call.get("cid").isEmpty() || call.get("cid").equals(String.valueOf(around.get("cid"))))) {
                chosen.add(around);
            }
        }
        Collections.sort(chosen, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(number(b.get("id")), number(a.get("id")));
            }
        });
        return chosen.subList(0, Math.min(call.number("limit", chosen.size()), chosen.size()));
    }

    /** A timeline item filled from its content and its user; created minutes_ago before now. */
    private Map<String, Object> around(Map<String, Object> item) {
        Map<String, Object> content = content(str(item, "content_id"));
        Map<String, Object> friend = find(list("friends"), "id", str(item, "user_id"));
        boolean video = find(list("videos"), "content_id", str(item, "content_id")) != null;
        Map<String, Object> around = new LinkedHashMap<String, Object>();
        around.put("id", str(item, "id"));
        around.put("user_id", item.get("user_id"));
        around.put("user_nickname", friend == null ? null : friend.get("nickname"));
        around.put("is_vip", friend != null && Boolean.TRUE.equals(friend.get("is_vip")));
        around.put("create_time", String.valueOf(System.currentTimeMillis()
                - number(item.get("minutes_ago")) * 60000));
        around.put("content_id", item.get("content_id"));
        around.put("cid", video ? 3 : 4);
        if (content != null) {
            around.put("title", content.get("title"));
            around.put("images", Collections.singletonList(content.get("image")));
            around.put("cname", content.get("category_name"));
            around.put("category_id", str(content, "category_id"));
            around.put("url", content.get("url"));
            around.put("direct_play", content.get("direct_play"));
        }
        return around;
    }

    /** The user signed in under uid, made on first use. */
    private Map<String, Object> user(String uid) {
        Map<String, Object> user = mUsers.get(uid);
        if (user == null) {
            String id = "g" + (10001 + mUsers.size());
            user = new LinkedHashMap<String, Object>();
            user.put("id", id);
            user.put("nickname", "游客" + id.substring(1));
            mUsers.put(uid, user);
        }
        return user;
    }

    private Map<String, Object> signedIn(String id) {
        for (Map<String, Object> user : mUsers.values()) {
            if (id.equals(user.get("id"))) {
                return user;
            }
        }
        return null;
    }

    /** Items whose title, people, tags or author contain q (ignoring case); none for an empty q. */
    private static List<Map<String, Object>> matching(List<Map<String, Object>> all, String q) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        String query = q.trim().toLowerCase();
        for (Map<String, Object> item : all) {
            String text = (item.get("title") + " " + item.get("actors") + " " + item.get("directors")
                    + " " + item.get("tags") + " " + item.get("author")).toLowerCase();
            if (!query.isEmpty() && text.contains(query)) {
                found.add(item);
            }
        }
        return found;
    }

    /** Replaces each {"file": path} inside a .cfg value with its url and md5. */
    private Object withFiles(Object value, String host) {
        if (value instanceof Map) {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if ("file".equals(entry.getKey())) {
                    String path = String.valueOf(entry.getValue());
                    Map<String, Object> file = find(list("files"), "path", path);
                    answer.put("url", host + path);
                    answer.put("md5", hex(digest("MD5", fileBytes(path, ((Number) file.get("size")).intValue()))));
                } else {
                    answer.put(String.valueOf(entry.getKey()), withFiles(entry.getValue(), host));
                }
            }
            return answer;
        }
        return value;
    }

    /** The same bytes for a path every time. */
    private byte[] fileBytes(String path, int size) {
        synchronized (mBytes) {
            byte[] bytes = mBytes.get(path);
            if (bytes == null || bytes.length != size) {
                bytes = new byte[size];
                new Random(path.hashCode()).nextBytes(bytes);
                mBytes.put(path, bytes);
            }
            return bytes;
        }
    }

    private synchronized void keep(String path, String what) {
        List<String> kept = mKept.get(path);
        if (kept == null) {
            kept = new ArrayList<String>();
            mKept.put(path, kept);
        }
        kept.add(what);
    }

    // ---- data helpers ----

    private Map<String, Object> content(String id) {
        Map<String, Object> video = find(list("videos"), "content_id", id);
        return video != null ? video : find(list("novels"), "content_id", id);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) mData.get(name);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        return (List<Map<String, Object>>) value;
    }

    /** The items whose key equals value, or (for a list) holds it. */
    private static List<Map<String, Object>> select(List<Map<String, Object>> all, String key, String value) {
        List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : all) {
            Object field = item.get(key);
            if (field instanceof List ? ((List<?>) field).contains(value) : value.equals(String.valueOf(field))) {
                chosen.add(item);
            }
        }
        return chosen;
    }

    private static Map<String, Object> find(List<Map<String, Object>> all, String key, String value) {
        List<Map<String, Object>> chosen = select(all, key, value);
        return chosen.isEmpty() ? null : chosen.get(0);
    }

    private static Map<String, Object> copy(Map<String, Object> item, String... keys) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String key : keys) {
            answer.put(key, item.get(key));
        }
        return answer;
    }

    private static String str(Map<String, Object> item, String key) {
        return String.valueOf(item.get(key));
    }

    private static long number(Object value) {
        return value == null ? 0 : Long.parseLong(String.valueOf(value));
    }

    /** The start/limit page of a list; past the end it is empty. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Call call) {
        int start = Math.min(call.number("start", 0), all.size());
        int end = Math.min(start + call.number("limit", all.size()), all.size());
        return new ArrayList<Map<String, Object>>(all.subList(start, end));
    }

    private static Map<String, Object> items(List<Map<String, Object>> items) {
        return Collections.<String, Object>singletonMap("data", Collections.singletonMap("items", items));
    }

    private static byte[] html(String title, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** One request: its query and form parameters, its body, and the way to answer it. */
    private final class Call {
        final HttpExchange exchange;
        final String body;
        private final Map<String, String> mParams = new HashMap<String, String>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The body is always read as UTF-8, whatever charset the Content-Type header names.
            body = out.toString("UTF-8");
            decode(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("form")) {
                decode(body);
            }
        }

        /**
         * Unlike form parsing in the URL standard, which keeps every pair, this drops a pair that
         * has no = or has an empty name, and a repeated name keeps only its last value; query
         * parameters are decoded first, so a form body overrides them.
         */
        private void decode(String query) throws IOException {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    mParams.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }

        String path() {
            return exchange.getRequestURI().getPath();
        }

        /** The parameter, or "" when it was not sent. */
        String get(String key) {
            String value = mParams.get(key);
            return value == null ? "" : value;
        }

        int number(String key, int otherwise) {
            return get(key).isEmpty() ? otherwise : Integer.parseInt(get(key));
        }

        void json(Object value) throws IOException {
            send(200, "application/json; charset=utf-8", mMapper.writeValueAsBytes(value));
        }

        void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }
}
