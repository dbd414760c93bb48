/*
 * The API server replacement: stands in for the app's server, which cannot be had. One program on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver, JSON by Gson) that keeps its users, tokens, news,
 * collections, brands, app and firmware versions with their files, feedback and uploaded pictures
 * in memory, loaded from seed.json beside this file, and answers the paths of the app's
 * http/ApiService (and PersonalActivity's portraitModify) in the JSON the model classes read:
 * {code, msg, obj}, code 1 = success.
 *
 * Start it:
 *   - from a test or host in-process: ApiServer.start(port) (0 = a free port) returns the running
 *     server; base() is its root, e.g. "http://127.0.0.1:40123/", to put in oilcivil.api.base.
 *   - on its own: java apiserver.ApiServer [port] (default 9071).
 * Settings (system properties, read on each request):
 *   apiserver.sms_code          the SMS code the phone login accepts (default 123456)
 *   apiserver.app_version       the app version offered (default: seed app.version)
 *   apiserver.firmware_version  the firmware version offered (default: seed firmware.version)
 *   apiserver.firmware_file     a firmware file to serve as is (default: none, see below)
 *   apiserver.seed              the seed file (default stubs/server/seed.json)
 *   apiserver.error_status      when set, every call (not files) is answered with this HTTP status
 * Tests read its state through users and feedback. The seed's phone account 13800000000 has the
 * token "seed-token" (put it in SharedPrefs "server_token" to act as a logged-in user); the version
 * calls take any token.
 * Files are served from the same server: GET files/app.apk, files/firmware.bin, files/news/<id>.png,
 * files/uploads/<name>, and the news pages news/<id>.html. Without apiserver.firmware_file,
 * firmware.bin is built from the seed: firmware.size bytes, with the offered version (10 bytes,
 * space-padded) at offset 10464 and the seed's firmware.model (10 bytes) 6 bytes after it, where
 * SettingActivity reads them.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {

    /** An account: phone (type 3) or WeChat/QQ (types 1, 2). */
    public static class User {
        public String openId, token, openName, openUrl = "", contactQQ = "";
        public int type;
        public List<String> collections = new ArrayList<>();
    }

    /** A news item; stick 1 = banner. Lists are sent newest first, as the app's store pages them. */
    private static class News {
        String id, title, summary, body;
        int typeId, stick;
        long createTime;
    }

    /** One feedback as received: the pictures are the URLs they are served under. */
    public static class Feedback {
        public String openId, content, telephone;
        public List<String> pictures = new ArrayList<>();
    }

    private static final Gson GSON = new Gson();
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();

    public final List<User> users = new CopyOnWriteArrayList<>();
    private final List<News> news = new ArrayList<>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    private final List<String> brands = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final JsonObject app, firmware;
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        String seedPath = System.getProperty("apiserver.seed", "stubs/server/seed.json");
        JsonObject seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)),
                StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(GSON.fromJson(e, User.class));
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            news.add(GSON.fromJson(e, News.class));
        }
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            brands.add(e.getAsString());
        }
        app = seed.getAsJsonObject("app");
        firmware = seed.getAsJsonObject("firmware");
        files.put("app.apk", pattern(app.get("size").getAsInt()));
        for (News n : news) {
            files.put("news/" + n.id + ".png", picture(n.id.hashCode()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on port of 127.0.0.1 (0 = a free one), or returns the one running there. */
    public static synchronized ApiServer start(int port) throws IOException {
        ApiServer server = RUNNING.get(port);
        if (server == null) {
            server = new ApiServer(port);
            RUNNING.put(port, server);
            RUNNING.put(server.port(), server);
        }
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9071);
        System.out.println("API server replacement on " + server.base());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The root every path is relative to, ending in '/'. */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/") || path.startsWith("news/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> uploads = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            String error = System.getProperty("apiserver.error_status");
            if (error != null) {
                send(ex, Integer.parseInt(error), "text/plain", "error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
            } else if (body.length > 0) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject reply = answer(path.replace("consume/android/", ""), params, uploads);
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String call, Map<String, String> p, Map<String, byte[]> uploads) {
        User user = null;
        for (User u : users) {
            if (u.token != null && u.token.equals(p.get("access_token"))) {
                user = u;
            }
        }
        switch (call) {
            case "login":
                return login(p);
            case "register":
                return register(p);
            case "appVersion":
                return reply(1, "", version(app, System.getProperty("apiserver.app_version"), "files/app.apk"));
            case "firmwareVersion":
                return reply(1, "", version(firmware, System.getProperty("apiserver.firmware_version"), "files/firmware.bin"));
            default:
                break;
        }
        if (user == null) {
            return call.matches("sampleList|newsList|collectionList|nickModify|portraitModify|suggestion")
                    ? reply(0, "登录已失效，请重新登录", null) : null;
        }
        switch (call) {
            case "sampleList": {
                JsonObject obj = new JsonObject();
                JsonArray list = new JsonArray();
                for (String b : brands) {
                    JsonObject brand = new JsonObject();
                    brand.addProperty("name", b);
                    list.add(brand);
                }
                obj.add("brands", list);
                return reply(1, "", obj);
            }
            case "newsList": {
                List<News> matching = new ArrayList<>();
                for (News n : news) {
                    if (n.typeId == num(p, "typeId") && n.stick == num(p, "stick")) {
                        matching.add(n);
                    }
                }
                matching.sort((a, b) -> Long.compare(b.createTime, a.createTime));
                JsonObject obj = new JsonObject();
                obj.addProperty("total", matching.size());
                JsonArray list = new JsonArray();
                for (News n : page(matching, p)) {
                    list.add(newsJson(n));
                }
                obj.add("list", list);
                return reply(1, "", obj);
            }
            case "collectionList": {
                List<News> saved = new ArrayList<>();
                for (String id : user.collections) {
                    for (News n : news) {
                        if (n.id.equals(id)) {
                            saved.add(n);
                        }
                    }
                }
                JsonArray list = new JsonArray();
                for (News n : page(saved, p)) {
                    JsonObject item = new JsonObject();
                    item.add("publish", newsJson(n));
                    list.add(item);
                }
                JsonObject obj = new JsonObject();
                obj.add("list", list);
                return reply(1, "", obj);
            }
            case "nickModify": {
                String nick = p.getOrDefault("nickName", "");
                if (nick.trim().isEmpty()) {
                    return reply(0, "昵称不能为空", null);
                }
                user.openName = nick;
                JsonObject r = reply(1, "修改成功", null);
                r.addProperty("obj", nick);
                return r;
            }
            case "portraitModify": {
                byte[] picture = uploads.get("portrait");
                if (picture == null) {
                    return reply(0, "请选择头像", null);
                }
                user.openUrl = base() + store(user.openId, uploads.get("portrait#name"), picture);
                return reply(1, "上传成功", account(user));
            }
            case "suggestion": {
                if (p.getOrDefault("content", "").isEmpty()) {
                    return reply(0, "反馈内容不能为空", null);
                }
                Feedback f = new Feedback();
                f.openId = user.openId;
                f.content = p.get("content");
                f.telephone = p.getOrDefault("telephone", "");
                for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
                    if (e.getKey().startsWith("relativeImgs#") && !e.getKey().endsWith("#name")) {
                        f.pictures.add(base() + store(user.openId, uploads.get(e.getKey() + "#name"), e.getValue()));
                    }
                }
                if (f.pictures.size() > 4) {
                    return reply(0, "最多上传4张图片", null);
                }
                feedback.add(f);
                return reply(1, "提交成功，感谢您的反馈", null);
            }
            default:
                return null;
        }
    }

    /** type 3: openId is the phone, code the SMS code; a new phone gets an account. 1, 2: known open ids only. */
    private JsonObject login(Map<String, String> p) {
        String openId = p.getOrDefault("openId", "");
        int type = num(p, "type");
        if (type == 3 && !System.getProperty("apiserver.sms_code", "123456").equals(p.get("code"))) {
            return reply(0, "验证码错误", null);
        }
        User user = find(openId, type);
        if (user == null && type != 3) {
            return reply(-1, "用户未注册", null);
        }
        if (user == null) {
            user = new User();
            user.openId = openId;
            user.type = 3;
            user.openName = "用户" + openId.substring(Math.max(0, openId.length() - 4));
            user.contactQQ = openId;
            users.add(user);
        }
        user.token = UUID.randomUUID().toString();
        return reply(1, "登录成功", account(user));
    }

    private JsonObject register(Map<String, String> p) {
        int type = num(p, "type");
        String openId = p.getOrDefault("openId", "");
        if (openId.isEmpty() || find(openId, type) != null) {
            return reply(0, openId.isEmpty() ? "授权信息不完整" : "用户已注册", null);
        }
        User user = new User();
        user.openId = openId;
        user.type = type;
        user.openName = p.getOrDefault("openName", "");
        user.openUrl = p.getOrDefault("openUrl", "");
        user.contactQQ = p.getOrDefault("contactQQ", "");
        user.token = UUID.randomUUID().toString();
        users.add(user);
        return reply(1, "注册成功", account(user));
    }

    private User find(String openId, int type) {
        for (User u : users) {
            if (u.openId.equals(openId) && u.type == type) {
                return u;
            }
        }
        return null;
    }

    private JsonObject account(User u) {
        JsonObject obj = new JsonObject();
        obj.addProperty("openId", u.openId);
        obj.addProperty("token", u.token);
        obj.addProperty("openUrl", u.openUrl);
        obj.addProperty("openName", u.openName);
        obj.addProperty("contactQQ", u.contactQQ);
        return obj;
    }

    private JsonObject newsJson(News n) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", n.id);
        obj.addProperty("typeId", n.typeId);
        obj.addProperty("title", n.title);
        obj.addProperty("summary", n.summary);
        obj.addProperty("imgUrl", base() + "files/news/" + n.id + ".png");
        String url = base() + "news/" + n.id + ".html";
        obj.addProperty("content", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
        obj.addProperty("stick", n.stick);
        obj.addProperty("createTime", n.createTime);
        return obj;
    }

    private JsonObject version(JsonObject seed, String setting, String file) {
        JsonObject obj = new JsonObject();
        obj.addProperty("version", setting != null ? setting : seed.get("version").getAsString());
        obj.addProperty("url", base() + file);
        obj.addProperty("content", seed.get("content").getAsString());
        return obj;
    }

    private static JsonObject reply(int code, String msg, JsonElement obj) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (obj != null) {
            r.add("obj", obj);
        }
        return r;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(1, num(p, "pageSize"));
        int from = Math.max(0, (num(p, "page") - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String store(String owner, byte[] name, byte[] content) {
        String file = "files/uploads/" + owner + "-" + files.size() + "-"
                + (name == null ? "picture" : new String(name, StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(file.substring(6), content);
        return file;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("news/")) {
            for (News n : news) {
                if (path.equals("news/" + n.id + ".html")) {
                    String page = "<html><head><meta charset=\"utf-8\"><title>" + n.title + "</title></head><body><h1>"
                            + n.title + "</h1><p>" + n.body + "</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        byte[] content = path.equals("files/firmware.bin") ? firmwareFile() : files.get(path.substring(6));
        if (content == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", content);
        }
    }

    private byte[] firmwareFile() throws IOException {
        String given = System.getProperty("apiserver.firmware_file");
        if (given != null) {
            return Files.readAllBytes(Paths.get(given));
        }
        String version = System.getProperty("apiserver.firmware_version", firmware.get("version").getAsString());
        byte[] image = pattern(firmware.get("size").getAsInt());
        put(image, 10464, version);
        put(image, 10480, firmware.get("model").getAsString());
        return image;
    }

    private static void put(byte[] image, int at, String text) {
        byte[] field = String.format("%-10s", text).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(field, 0, image, at, 10);
    }

    private static byte[] pattern(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }

    private static byte[] picture(int seed) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, seed ^ (x * 16 + y));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Splits a multipart body: text parts go to params, file parts to uploads (name -> bytes, name#name -> file name). */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> uploads) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher n = name.matcher(headers);
            Matcher f = fileName.matcher(headers);
            if (n.find()) {
                if (f.find()) {
                    String key = n.group(1).equals("relativeImgs") ? "relativeImgs#" + uploads.size() : n.group(1);
                    uploads.put(key, content);
                    uploads.put(key + "#name", f.group(1).getBytes(StandardCharsets.UTF_8));
                } else {
                    params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }
}
