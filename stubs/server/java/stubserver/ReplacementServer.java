/*
 * Replacement for the servers the app names by fixed host names: the API server
 * (openapi.videoapp.example), the web server with the player page (www.videoapp.example), the ad
 * server (ads.example), the stats server (stats.example) and the image host (img.videoapp.example).
 * It answers from the data file stubserver/data.json and the PNG files in stubserver/img/ on the
 * class path. Paging, sort types, keyword search, playlist filtering, unknown ids, push keys and
 * play counts are computed from each request and the data.
 *
 * The app's code is not changed: start() sets the JVM's http.proxyHost / http.proxyPort to this
 * server on 127.0.0.1, so HttpURLConnection sends every request for those host names here, with
 * the absolute URI in the request line.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    private static final String OK = "100";
    private static final String NOT_FOUND = "400";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> pushKeys = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<Long, Integer> plays = new ConcurrentHashMap<>();

    private final Map<String, Object> data;
    private final Map<String, Object> hosts;
    private final Map<String, Object> channel;
    private final List<Object> videos;
    private final List<Object> playlists;

    private ReplacementServer() throws IOException {
        data = obj(Json.parse(new String(resource("stubserver/data.json"), StandardCharsets.UTF_8)));
        hosts = obj(data.get("hosts"));
        channel = obj(data.get("channel"));
        videos = list(data.get("videos"));
        playlists = list(data.get("playlists"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    /** Starts the server on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public static ReplacementServer start() {
        try {
            ReplacementServer s = new ReplacementServer();
            s.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server and removes the proxy setting if it still points here. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Every request received, as an absolute URI string (http://host/path?query), in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The push keys currently registered through set_push_key. */
    public Set<String> pushKeys() {
        synchronized (pushKeys) {
            return new LinkedHashSet<>(pushKeys);
        }
    }

    /** Plays of a video logged through the stats server's playLog. */
    public int playCount(long videoId) {
        return plays.getOrDefault(videoId, 0);
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            String query = uri.getRawQuery();
            requests.add("http://" + host + path + (query == null ? "" : "?" + query));
            reply = route(host.toLowerCase(Locale.ROOT), path, params(query));
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body());
        }
    }

    private Reply route(String host, String path, Map<String, String> p) {
        String lang = "ko".equals(p.get("language")) || "ko".equals(p.get("lang")) ? "ko" : "en";
        if (host.equals(hosts.get("api"))) {
            switch (path) {
                case "/app/api/intro": return json(intro(lang));
                case "/app/api/set_push_key": return json(setPushKey(p, lang));
                case "/app/api/channel": return json(channel(p, lang));
                case "/app/api/videoList": return json(videoList(p, lang));
                case "/app/api/video": return json(video(p, lang));
                case "/app/api/channelVideoSearch": return json(search(p, lang));
                case "/app/api/categorys": return json(categories(lang));
                default: return notFound();
            }
        }
        if (host.equals(hosts.get("www")) && path.startsWith("/play/view/app/")) {
            return playerPage(path.substring("/play/view/app/".length()));
        }
        if (host.equals(hosts.get("ads"))) {
            Map<String, Object> ads = obj(data.get("ads"));
            switch (path) {
                case "/NetInsight/text/site/app/mobile@banner": return json(ads.get("banner"));
                case "/NetInsight/text/site/app/mobile@Pre": return json(ads.get("preroll"));
                case "/band/banner": return json(ads.get("band"));
                default: return path.startsWith("/img/") ? image(path) : notFound();
            }
        }
        if (host.equals(hosts.get("stats")) && path.equals("/playLog")) {
            Long id = number(p.get("video"));
            if (id == null) return new Reply(400, "text/plain", bytes("bad video"));
            plays.merge(id, 1, Integer::sum);
            return json(map("resultCode", OK));
        }
        if (host.equals(hosts.get("img")) && path.startsWith("/img/")) return image(path);
        return notFound();
    }

    // ---- API replies ----

    private Object intro(String lang) {
        Map<String, Object> in = obj(data.get("intro"));
        Map<String, Object> r = map("resultCode", OK, "resultMsg", "", "ad_banner", in.get("ad_banner"),
                "version", in.get("version"), "notice", null, "ad_banner_tag", in.get("ad_banner_tag"));
        if (in.get("notice") != null) {
            Map<String, Object> n = obj(in.get("notice"));
            r.put("notice", map("notice_type", n.get("notice_type"), "notice_type_name", n.get("notice_type_name"),
                    "title", n.get("title_" + lang), "description", n.get("description_" + lang),
                    "video_link", n.get("video_link"), "channel_link", n.get("channel_link"), "web_link", n.get("web_link")));
        }
        return r;
    }

    private Object setPushKey(Map<String, String> p, String lang) {
        String key = p.get("push_key");
        if (key == null || key.isEmpty() || key.equals("null")) return error("bad_request", lang);
        if ("1".equals(p.get("status"))) pushKeys.add(key);
        else if ("0".equals(p.get("status"))) pushKeys.remove(key);
        else return error("bad_request", lang);
        return map("resultCode", OK, "resultMsg", "");
    }

    private Object channel(Map<String, String> p, String lang) {
        if (!channel.get("account").equals(p.get("ch_account"))) return error("no_channel", lang);
        List<Object> pls = new ArrayList<>();
        for (Object o : playlists) {
            Map<String, Object> pl = obj(o);
            pls.add(map("id", pl.get("id"), "label", pl.get("label"), "total", list(pl.get("videos")).size()));
        }
        return map("resultCode", OK, "resultMsg", "",
                "channel", map("id", channel.get("id"), "ch_name", channel.get("ch_name"),
                        "profileImg", channel.get("profileImg"), "design_banner", channel.get("design_banner"),
                        "video_count", videos.size()),
                "playlistList", pls);
    }

    private Object videoList(Map<String, String> p, String lang) {
        if (!channel.get("account").equals(p.get("ch_account"))) return error("no_channel", lang);
        Long playlistId = number(p.getOrDefault("playlist_id", "0"));
        List<Map<String, Object>> found = new ArrayList<>();
        Map<String, Object> header = null;
        if (playlistId == null) return error("no_playlist", lang);
        if (playlistId == 0) {
            for (Object v : videos) found.add(obj(v));
        } else {
            Map<String, Object> pl = byId(playlists, playlistId);
            if (pl == null) return error("no_playlist", lang);
            for (Object id : list(pl.get("videos"))) found.add(byId(videos, (Long) id));
            header = map("small_p_img", pl.get("small_p_img"), "p_desc", pl.get("p_desc"), "label", pl.get("label"));
        }
        int sort = intParam(p, "sort_type", 1);
        found.sort(sort == 2 ? BY_TITLE : sort == 3 ? byPlays() : BY_LATEST);
        Map<String, Object> r = page(found, p);
        if (header != null) r.put("playlist", header);
        return r;
    }

    private Object search(Map<String, String> p, String lang) {
        String account = p.getOrDefault("account", p.get("ch_account"));
        if (!channel.get("account").equals(account)) return error("no_channel", lang);
        String keyword = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : videos) {
            Map<String, Object> v = obj(o);
            String text = (v.get("title") + "\n" + v.get("desc")).toLowerCase(Locale.ROOT);
            if (!keyword.isEmpty() && text.contains(keyword)) found.add(v);
        }
        found.sort(intParam(p, "sort_type", 0) == 1 ? byPlays() : BY_LATEST);
        Map<String, Object> r = page(found, p);
        r.put("keyword", keyword);
        return r;
    }

    private Object video(Map<String, String> p, String lang) {
        Long id = number(p.get("video_id"));
        Map<String, Object> v = id == null ? null : byId(videos, id);
        if (v == null) return error("no_video", lang);
        List<Object> files = new ArrayList<>();
        for (Object o : list(data.get("videoFiles"))) {
            Map<String, Object> f = new LinkedHashMap<>(obj(o));
            f.put("url", ((String) f.get("url")).replace("{id}", String.valueOf(id)));
            files.add(f);
        }
        Object links = v.get("marketing_links");
        Map<String, Object> video = item(v);
        video.remove("id");
        video.put("m_category", v.get("category"));
        video.put("account", channel.get("account"));
        video.put("profileImg", channel.get("profileImg"));
        video.put("marketing_links", links == null ? new ArrayList<>() : links);
        Object preRoll = v.get("preRoll");
        return map("resultCode", OK, "resultMsg", "",
                "posInfo", map("errorInfo", map("code", status(v)), "videoFiles", files,
                        "adInfo", map("preRoll", preRoll == null ? 0L : preRoll)),
                "video", video);
    }

    private Object categories(String lang) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("categories"))) {
            Map<String, Object> c = obj(o);
            out.add(map("id", c.get("id"), "title", c.get("title_" + lang)));
        }
        return map("resultCode", OK, "resultMsg", "", "categoryList", out);
    }

    private Reply playerPage(String idText) {
        Long id = number(idText);
        Map<String, Object> v = id == null ? null : byId(videos, id);
        if (v == null) return notFound();
        String title = html((String) v.get("title"));
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><div id=\"player\" data-video-id=\"" + id + "\"><h1>" + title + "</h1><p>video " + id
                + "</p></div></body></html>";
        return new Reply(200, "text/html; charset=utf-8", bytes(page));
    }

    private Reply image(String path) {
        String name = path.substring("/img/".length());
        if (!name.matches("[a-z_]+\\.png")) return notFound();
        try {
            return new Reply(200, "image/png", resource("stubserver/img/" + name));
        } catch (IOException e) {
            return notFound();
        }
    }

    // ---- list helpers ----

    private static final Comparator<Map<String, Object>> BY_LATEST =
            Comparator.comparing((Map<String, Object> v) -> (String) v.get("date")).reversed()
                    .thenComparing(v -> -(Long) v.get("id"));
    private static final Comparator<Map<String, Object>> BY_TITLE =
            Comparator.comparing((Map<String, Object> v) -> (String) v.get("title"), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(v -> (Long) v.get("id"));

    private Comparator<Map<String, Object>> byPlays() {
        return Comparator.comparing((Map<String, Object> v) -> -playCnt(v)).thenComparing(v -> (Long) v.get("id"));
    }

    private long playCnt(Map<String, Object> v) {
        return (Long) v.get("plays") + playCount((Long) v.get("id"));
    }

    /** One page of the sorted list: page is 1-based, pagesize defaults to 12. */
    private Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p) {
        int page = Math.max(1, intParam(p, "page", 1));
        int size = intParam(p, "pagesize", 12);
        if (size < 1) size = 12;
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(item(all.get(i)));
        return map("resultCode", OK, "resultMsg", "", "totalCount", all.size(), "page", page,
                "totalPage", (all.size() + size - 1) / size, "videoList", items);
    }

    /** A video as the list replies carry it. */
    private Map<String, Object> item(Map<String, Object> v) {
        long cdate = LocalDate.parse((String) v.get("date")).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
        return map("id", v.get("id"), "m_title", v.get("title"), "m_desc", v.get("desc"),
                "thumbnail", "http://" + hosts.get("img") + "/img/" + v.get("img") + ".png",
                "v_duration", v.get("duration"), "play_cnt", playCnt(v), "cdate", cdate,
                "nickname", channel.get("nickname"), "mobile_status", status(v));
    }

    private static String status(Map<String, Object> v) {
        Object s = v.get("status");
        return s == null ? "NORMAL" : (String) s;
    }

    private static Map<String, Object> byId(List<Object> items, long id) {
        for (Object o : items) {
            if (Long.valueOf(id).equals(obj(o).get("id"))) return obj(o);
        }
        return null;
    }

    private Map<String, Object> error(String what, String lang) {
        return map("resultCode", NOT_FOUND, "resultMsg", obj(data.get("messages")).get(what + "_" + lang));
    }

    // ---- small utilities ----

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new LinkedHashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                p.put(k, v);
            }
        }
        return p;
    }

    private static int intParam(Map<String, String> p, String key, int dflt) {
        Long n = number(p.get(key));
        return n == null ? dflt : n.intValue();
    }

    private static Long number(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] resource(String name) throws IOException {
        ClassLoader cl = ReplacementServer.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", bytes(Json.write(value)));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", bytes("not found"));
    }

    private record Reply(int status, String type, byte[] body) {
    }

    /** Minimal JSON: objects become LinkedHashMaps, arrays Lists, integers Longs, other numbers Doubles. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.fail("trailing text");
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek(']')) return l;
                do l.add(value()); while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw fail("unexpected character");
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "nrtbf".indexOf(e);
                    b.append(k < 0 ? e : "\n\r\t\b\f".charAt(k));
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw fail("expected '" + c + "'");
        }

        private IllegalArgumentException fail(String why) {
            return new IllegalArgumentException("data.json: " + why + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else {
                quote(v.toString(), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
