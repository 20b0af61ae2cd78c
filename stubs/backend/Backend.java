// Backend stand-in for the app: an HTTPS server answering the app's /v2/ endpoints from data.json,
// keeping sign-ins, likes and follows in memory and RSA-encrypting each data payload.
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final int PAGE = 10;
    static final String PASSWORD = "changeit";

    static class User {
        String masterId, authorId, nickname, headpic;
        int sex;
        long created;
        Set<User> follows = new LinkedHashSet<>();
        LinkedHashSet<Video> liked = new LinkedHashSet<>();
    }

    static class Video {
        String id, tag, title, img, url;
        int width, height, baseLikes, watchs;
        long time;
        User author;
        List<Comment> comments = new ArrayList<>();
        Set<User> likers = new HashSet<>();
    }

    static class Comment {
        String id, content;
        long time;
        int baseLikes;
        User author;
        Video video;
        Comment parent;
        List<Map<String, Object>> media = new ArrayList<>();
        List<Comment> replies = new ArrayList<>();
        Set<User> likers = new HashSet<>();
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Path dir;
    final JsonObject data;
    final String media;
    final PrivateKey key;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> devices = new HashMap<>();
    final Map<String, List<Video>> feeds = new LinkedHashMap<>();
    final List<Video> videos = new ArrayList<>();
    final Map<String, Video> videoById = new HashMap<>();
    final Map<String, Comment> commentById = new HashMap<>();
    final List<Comment> allComments = new ArrayList<>();
    final Map<String, int[]> rounds = new HashMap<>();

    Backend(Path dir) throws Exception {
        this.dir = dir;
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        media = data.get("media").getAsString();
        byte[] der = Base64.getDecoder().decode(Files.readString(dir.resolve("private.key")).trim());
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            user(o.get("master_id").getAsString(), o.get("author_id").getAsString(), o, now - 400L * 86400000);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement f : o.getAsJsonArray("follows")) {
                users.get(o.get("master_id").getAsString()).follows.add(users.get(f.getAsString()));
            }
        }
        buildVideos(now);
        List<User> seeded = new ArrayList<>(users.values());
        for (int k = 0; k < seeded.size(); k++) {
            int n = data.getAsJsonArray("users").get(k).getAsJsonObject().get("likes").getAsInt();
            for (int j = 0; j < n; j++) {
                like(seeded.get(k), videos.get((k * 13 + j * (videos.size() / n)) % videos.size()), true);
            }
        }
    }

    User user(String masterId, String authorId, JsonObject o, long created) {
        User u = new User();
        u.masterId = masterId;
        u.authorId = authorId;
        u.nickname = o.get("nickname").getAsString();
        u.headpic = media + o.get("headpic").getAsString();
        u.sex = o.get("sex").getAsInt();
        u.created = created;
        users.put(masterId, u);
        return u;
    }

    /** Builds videosPerTag videos per feed from its titles and covers, each with comments and replies. */
    void buildVideos(long now) {
        List<User> pool = new ArrayList<>(users.values());
        JsonArray clips = data.getAsJsonArray("clips"), texts = data.getAsJsonArray("comments");
        JsonArray replies = data.getAsJsonArray("replies"), pictures = data.getAsJsonArray("pictures");
        int perTag = data.get("videosPerTag").getAsInt(), tagNo = 0;
        for (Map.Entry<String, JsonElement> feed : data.getAsJsonObject("feeds").entrySet()) {
            JsonArray titles = feed.getValue().getAsJsonObject().getAsJsonArray("titles");
            JsonArray covers = feed.getValue().getAsJsonObject().getAsJsonArray("covers");
            List<Video> list = new ArrayList<>();
            tagNo++;
            for (int i = 0; i < perTag; i++) {
                Video v = new Video();
                v.id = String.valueOf(tagNo * 1000 + i + 1);
                Random rnd = new Random(Long.parseLong(v.id));
                v.tag = feed.getKey();
                v.title = titles.get(i % titles.size()).getAsString() + (i < titles.size() ? "" : " · " + (i / titles.size() + 1));
                JsonArray cover = covers.get(i % covers.size()).getAsJsonArray();
                v.img = media + cover.get(0).getAsString();
                v.width = cover.get(1).getAsInt();
                v.height = cover.get(2).getAsInt();
                v.url = media + "v/" + v.id + "/" + clips.get(i % clips.size()).getAsString();
                v.time = now - (i * 5L + tagNo) * 3600000;
                v.author = pool.get(rnd.nextInt(pool.size()));
                v.baseLikes = 20 + rnd.nextInt(5000);
                v.watchs = 1000 + rnd.nextInt(100000);
                int count = rnd.nextInt(5) == 0 ? 0 : 1 + rnd.nextInt(data.get("commentsMax").getAsInt());
                for (int c = 0; c < count; c++) {
                    Comment cm = comment(v, v.id + "-" + (c + 1), texts, pictures, pool, rnd, v.time + (count - c) * 60000L);
                    if (c > 0 && rnd.nextInt(6) == 0) {
                        cm.parent = v.comments.get(c - 1);
                    }
                    int n = rnd.nextInt(5) < 3 ? 0 : 1 + rnd.nextInt(data.get("repliesMax").getAsInt());
                    for (int r = 0; r < n; r++) {
                        cm.replies.add(comment(v, cm.id + "-" + (r + 1), replies, pictures, pool, rnd, cm.time + (r + 1) * 30000L));
                    }
                    v.comments.add(cm);
                }
                list.add(v);
                videos.add(v);
                videoById.put(v.id, v);
            }
            feeds.put(feed.getKey(), list);
        }
    }

    Comment comment(Video v, String id, JsonArray texts, JsonArray pictures, List<User> pool, Random rnd, long time) {
        Comment c = new Comment();
        c.id = id;
        c.video = v;
        c.time = time;
        c.content = texts.get(rnd.nextInt(texts.size())).getAsString();
        c.author = pool.get(rnd.nextInt(pool.size()));
        c.baseLikes = rnd.nextInt(300);
        int pics = rnd.nextInt(12) == 0 ? 3 : rnd.nextInt(5) == 0 ? 1 : 0;
        for (int i = 0; i < pics; i++) {
            JsonArray p = pictures.get((rnd.nextInt(pictures.size()))).getAsJsonArray();
            c.media.add(obj("media_url", media + p.get(0).getAsString(), "media_width", p.get(1).getAsInt(), "media_height", p.get(2).getAsInt()));
        }
        commentById.put(id, c);
        allComments.add(c);
        return c;
    }

    /** The profile of a device: the same device keeps it, a new one gets the next guest from the pool. */
    User device(String deviceId) {
        User u = devices.get(deviceId);
        if (u == null) {
            JsonArray guests = data.getAsJsonArray("guests");
            int n = devices.size();
            JsonObject g = guests.get(n % guests.size()).getAsJsonObject().deepCopy();
            if (n >= guests.size()) {
                g.addProperty("nickname", g.get("nickname").getAsString() + (n / guests.size() + 1));
            }
            u = user(String.valueOf(20001 + n), String.valueOf(88001 + n), g, System.currentTimeMillis());
            devices.put(deviceId, u);
        }
        return u;
    }

    void like(User u, Video v, boolean on) {
        if (on) {
            v.likers.add(u);
            u.liked.remove(v);
            u.liked.add(v);
        } else {
            v.likers.remove(u);
            u.liked.remove(v);
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> list, String page) {
        int from = (Integer.parseInt(page) - 1) * PAGE;
        return from < 0 || from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    Map<String, Object> userJson(User u) {
        return obj("author_id", u.authorId, "master_id", u.masterId, "nickname", u.nickname, "headpic", u.headpic, "sex", u.sex);
    }

    Map<String, Object> videoJson(Video v, User viewer) {
        return obj("id", v.id, "video_id", v.id, "title", v.title, "cate", v.tag, "media_width", v.width,
                "media_height", v.height, "timestamp", v.time, "video_img", v.img, "video_url", v.url,
                "is_like", v.likers.contains(viewer) ? 1 : 0, "likes", v.baseLikes + v.likers.size(),
                "comments", v.comments.size(), "watchs", v.watchs, "userinfo", userJson(v.author));
    }

    Map<String, Object> commentJson(Comment c, User viewer) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.time));
        Object parent = c.parent == null ? null : obj("content", c.parent.content, "userinfo", userJson(c.parent.author));
        return obj("comment_id", c.id, "content", c.content, "create_time", time, "likes", c.baseLikes + c.likers.size(),
                "is_like", c.likers.contains(viewer) ? 1 : 0, "reply_num", c.replies.size(), "master_id", c.author.masterId,
                "media", c.media, "parent_comment", parent, "userinfo", userJson(c.author));
    }

    List<Object> videoList(List<Video> list, User viewer) {
        List<Object> out = new ArrayList<>();
        list.forEach(v -> out.add(videoJson(v, viewer)));
        return out;
    }

    List<Object> commentList(List<Comment> list, User viewer) {
        List<Object> out = new ArrayList<>();
        list.forEach(c -> out.add(commentJson(c, viewer)));
        return out;
    }

    List<Object> followList(List<User> list, User viewer) {
        List<Object> out = new ArrayList<>();
        for (User u : list) {
            Map<String, Object> m = userJson(u);
            m.put("is_follow", viewer.follows.contains(u) ? 1 : 0);
            m.put("timestamp", u.created);
            out.add(m);
        }
        return out;
    }

    /** A feed page: page 1 starts a new round after the pages served so far, so repeated page-1 calls get fresh videos. */
    List<Video> feedPage(String deviceId, String tag, int page) {
        List<Video> list = feeds.getOrDefault(tag, videos);
        int[] round = rounds.computeIfAbsent(deviceId + "|" + tag, k -> new int[2]);
        if (page == 1) {
            round[0] += round[1] * PAGE;
            round[1] = 0;
        }
        round[1] = Math.max(round[1], page);
        List<Video> out = new ArrayList<>();
        for (int i = 0; i < Math.min(PAGE, list.size()); i++) {
            out.add(list.get(Math.floorMod(round[0] + (page - 1) * PAGE + i, list.size())));
        }
        return out;
    }

    String encrypt(Object payload) throws Exception {
        byte[] plain = gson.toJson(payload).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += 117) {
            out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    Map<String, Object> ok(Object payload) throws Exception {
        return obj("code", 0, "msg", "ok", "data", encrypt(payload));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Answers one /v2/ endpoint; p holds the query, form or JSON parameters, decoded. */
    synchronized Map<String, Object> api(String ep, Map<String, String> p, String token) throws Exception {
        boolean plain = token == null && (ep.equals("config") || ep.equals("comment/reply"));
        String signed = String.join("&", p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList());
        if (ep.matches("author/(do|no)_follow")) {
            signed = "device_id=" + p.get("device_id") + "&t=" + p.get("t") + "&master_id=" + p.get("master_id");
        }
        if (!plain && (token == null || !token.equals(md5(signed)))) {
            return obj("code", 401, "msg", "token error");
        }
        User viewer = p.containsKey("device_id") ? device(p.get("device_id")) : null;
        User master = users.get(p.getOrDefault("master_id", ""));
        switch (ep) {
            case "signin": {
                Map<String, Object> m = userJson(viewer);
                m.put("timestamp", viewer.created);
                Map<String, Object> r = ok(m);
                r.put("rsasession", r.get("data"));
                return r;
            }
            case "config": {
                JsonElement ad = data.getAsJsonObject("ads").get(p.getOrDefault("position", ""));
                if (ad == null) {
                    return obj("code", plain ? 400 : 201, "msg", "no ad");
                }
                return plain ? obj("code", 0, "msg", "ok", "data", obj("app", ad)) : ok(obj("app", ad));
            }
            case "video":
                return ok(videoList(feedPage(p.get("device_id"), p.get("tag"), Integer.parseInt(p.get("page"))), viewer));
            case "comment": {
                Video v = videoById.get(p.get("video_id"));
                return ok(commentList(v == null ? List.of() : page(v.comments, p.get("page")), viewer));
            }
            case "comment/reply": {
                Comment c = commentById.get(p.get("comment_id"));
                List<Object> list = commentList(c == null ? List.of() : page(c.replies, p.get("page")), viewer);
                return plain ? obj("code", 0, "msg", "ok", "data", list) : ok(list);
            }
            case "comment/do_like":
            case "comment/no_like": {
                Comment c = commentById.get(p.get("comment_id"));
                if (c == null) {
                    return obj("code", 404, "msg", "no such comment");
                }
                if (ep.endsWith("do_like")) {
                    c.likers.add(viewer);
                } else {
                    c.likers.remove(viewer);
                }
                return obj("code", 0, "msg", "ok");
            }
            case "user/ad":
                return obj("code", 0, "msg", "ok");
            case "author/fan":
            case "author/follow": {
                List<User> list = new ArrayList<>();
                if (master != null && ep.endsWith("follow")) {
                    list.addAll(master.follows);
                } else if (master != null) {
                    users.values().stream().filter(u -> u.follows.contains(master)).forEach(list::add);
                }
                return ok(followList(page(list, p.get("page")), viewer));
            }
            case "author/video":
            case "author/like": {
                List<Video> list = new ArrayList<>();
                if (master != null && ep.endsWith("video")) {
                    videos.stream().filter(v -> v.author == master).sorted((a, b) -> Long.compare(b.time, a.time)).forEach(list::add);
                } else if (master != null) {
                    list.addAll(master.liked);
                    Collections.reverse(list);
                }
                return ok(videoList(page(list, p.get("page")), viewer));
            }
            case "author/comment": {
                List<Object> list = new ArrayList<>();
                List<Comment> own = new ArrayList<>(allComments.stream().filter(c -> c.author == master).toList());
                own.sort((a, b) -> Long.compare(b.time, a.time));
                for (Comment c : page(own, p.get("page"))) {
                    list.add(obj("content", c.content, "likes", c.baseLikes + c.likers.size(), "timestamp", c.time,
                            "videoinfo", obj("video_id", c.video.id, "video_img", c.video.img, "video_url", c.video.url, "title", c.video.title)));
                }
                return ok(list);
            }
            case "author/do_follow":
            case "author/no_follow":
                if (master == null) {
                    return obj("code", 404, "msg", "no such user");
                }
                if (ep.endsWith("do_follow") && master != viewer) {
                    viewer.follows.add(master);
                } else {
                    viewer.follows.remove(master);
                }
                return obj("code", 0, "msg", "ok");
            case "author/do_like":
            case "author/no_like": {
                Video v = videoById.get(p.get("video_id"));
                if (v == null) {
                    return obj("code", 404, "msg", "no such video");
                }
                like(viewer, v, ep.endsWith("do_like"));
                return obj("code", 0, "msg", "ok");
            }
            case "author/info": {
                if (master == null) {
                    return obj("code", 404, "msg", "no such user");
                }
                Map<String, Object> m = userJson(master);
                m.put("timestamp", master.created);
                m.put("follow", master.follows.size());
                m.put("fan", users.values().stream().filter(u -> u.follows.contains(master)).count());
                m.put("is_follow", viewer != null && viewer.follows.contains(master) ? 1 : 0);
                m.put("like", videos.stream().filter(v -> v.author == master).mapToInt(v -> v.baseLikes + v.likers.size()).sum());
                return ok(m);
            }
            case "author/ad": {
                List<String> imgs = new ArrayList<>();
                data.getAsJsonArray("personalAd").forEach(e -> imgs.add(media + e.getAsString()));
                return imgs.isEmpty() ? obj("code", 201, "msg", "no ad") : ok(obj("imgs", imgs));
            }
            default:
                return null;
        }
    }

    static void decode(String s, Map<String, String> into, boolean plusIsSpace) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!plusIsSpace) {
                k = k.replace("+", "%2B");
                v = v.replace("+", "%2B");
            }
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8", note = "";
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        try {
            Map<String, String> p = new TreeMap<>();
            if (ex.getRequestURI().getRawQuery() != null) {
                decode(ex.getRequestURI().getRawQuery(), p, false);
            }
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.contains("json") && !in.isBlank()) {
                JsonParser.parseString(in).getAsJsonObject().entrySet().forEach(e ->
                        p.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString()));
            } else if (contentType.contains("form-urlencoded")) {
                decode(in, p, true);
            }
            note = p.toString();
            if (path.startsWith("/media/")) {
                Path file = dir.resolve("media").resolve(path.substring(path.lastIndexOf('/') + 1));
                body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                String name = file.getFileName().toString();
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                        : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
            } else {
                Map<String, Object> reply = path.startsWith("/v2/") ? api(path.substring(4), p, ex.getRequestHeaders().getFirst("token")) : null;
                body = reply == null ? null : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                note += reply == null ? "" : " -> code " + reply.get("code");
            }
        } catch (Exception e) {
            status = 500;
            body = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            note += " " + e;
        }
        if (body == null) {
            status = 404;
            type = "application/json; charset=utf-8";
            body = "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        System.out.printf("%tT %s https://%s%s %s %d %s%n", new Date(), ex.getRequestMethod(),
                ex.getRequestHeaders().getFirst("Host"), path, status, body.length, note);
        System.out.flush();
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Backend backend = new Backend(dir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend stand-in listening on https://127.0.0.1:" + port + " (" + backend.videos.size() + " videos, "
                + backend.allComments.size() + " comments)");
    }
}
