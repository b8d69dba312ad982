// Stand-in for the app's backend (not available here): one local HTTP server for the BASE, API, PAY and upload
// hosts, with in-memory data seeded from backend/seed.json and placeholder images and tones it makes itself.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final int CARD_LIMIT = 10, MUSIC_LIMIT = 5, SONG_SECONDS = 3;
    private static final Set<String> PROTECTED = new HashSet<String>(Arrays.asList("id", "creatorId", "amount", "lock",
            "isLock", "isVisitor", "visitor", "createTime", "updateTime", "visitNum", "visitorNum", "guestNum", "notReadNum"));
    private static final List<String> KINDS = Arrays.asList("cover", "bg", "photo", "deco", "map", "avatar");
    private static final int[][] SIZES = {{300, 480}, {375, 667}, {300, 400}, {96, 96}, {300, 200}, {96, 96}};
    private static final float[][] TONES = {{.45f, .85f}, {.12f, .98f}, {.35f, .70f}, {.6f, .9f}, {.25f, .8f}, {.5f, .8f}};
    private static final Pattern PART_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");

    static class User {
        String id, phone, openId, code;
        final List<JsonObject> music = new ArrayList<JsonObject>();
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String url;
    private final SecureRandom rnd = new SecureRandom();
    private final byte[] ossSecret = new byte[20];
    private final List<JsonObject> types = new ArrayList<JsonObject>(), musicTypes = new ArrayList<JsonObject>(), songs = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> moulds = new LinkedHashMap<String, JsonObject>(), cards = new LinkedHashMap<String, JsonObject>(), orders = new HashMap<String, JsonObject>();
    private final Map<String, String> mouldInfo = new HashMap<String, String>(), tokens = new HashMap<String, String>(),
            sms = new HashMap<String, String>(), payments = new HashMap<String, String>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, List<JsonObject>> visitors = new HashMap<String, List<JsonObject>>(), guests = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>(), media = new HashMap<String, byte[]>();
    private final Map<String, Integer> mouldViews = new HashMap<String, Integer>();
    private int seq = 40000;

    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        rnd.nextBytes(ossSecret);
        load();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastSmsCode(String phone) {
        return sms.get(phone);
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.url());
    }

    // ---- seed ----

    private String readSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/seed.json"));
        }
        try {
            return new String(readAll(in), UTF8);
        } finally {
            in.close();
        }
    }

    private void load() throws IOException {
        JsonObject seed = GSON.fromJson(readSeed().replace("{base}", url), JsonObject.class);
        JsonObject pages = seed.getAsJsonObject("pages"), designs = seed.getAsJsonObject("designs");
        JsonObject styleDefaults = seed.getAsJsonObject("styleDefaults"), childDefaults = seed.getAsJsonObject("childDefaults");
        Map<String, String> songUrl = new HashMap<String, String>();
        for (JsonElement e : seed.getAsJsonArray("mouldTypes")) types.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("musicTypes")) musicTypes.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("songs")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("duration", SONG_SECONDS);
            o.addProperty("isPc", false);
            songs.add(o);
            songUrl.put(str(o, "id"), str(o, "musicAddress"));
        }
        for (JsonElement e : seed.getAsJsonArray("moulds")) {
            JsonObject r = e.getAsJsonObject();
            String id = str(r, "id");
            JsonArray pageList = new JsonArray();
            int pics = 0;
            for (JsonElement pageKey : designs.getAsJsonArray(str(r, "design"))) {
                JsonObject page = GSON.fromJson(pages.get(pageKey.getAsString()).toString().replace("{id}", id), JsonObject.class);
                int zIndex = 0;
                for (JsonElement elementJson : page.getAsJsonArray("elements")) {
                    JsonObject el = elementJson.getAsJsonObject();
                    String type = str(el, "type");
                    JsonObject styles = el.getAsJsonObject("styles");
                    zIndex++;
                    if (!styles.has("zIndex")) {
                        styles.addProperty("zIndex", zIndex);
                    }
                    fill(styles, styleDefaults);
                    if (childDefaults.has(type)) {
                        JsonObject c = el.has("childStyles") ? el.getAsJsonObject("childStyles") : new JsonObject();
                        fill(c, childDefaults.getAsJsonObject(type));
                        el.add("childStyles", c);
                    }
                    if ("imgUpload".equals(type)) {
                        pics++;
                    }
                }
                pageList.add(page);
            }
            String cover = str(seed, "coverUrl").replace("{id}", id), music = songUrl.get(str(r, "song"));
            JsonObject info = new JsonObject();
            info.add("width", seed.get("width"));
            info.add("height", seed.get("height"));
            info.add("pages", pageList);
            info.addProperty("originSong", music);
            info.addProperty("customSong", "");
            info.addProperty("coverImg", cover);
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("title", str(r, "title"));
            m.addProperty("pageAddress", cover);
            m.addProperty("picNum", pics);
            m.addProperty("pageNum", pageList.size());
            m.add("amount", r.get("amount"));
            m.addProperty("lock", !r.get("amount").isJsonNull());
            m.addProperty("isLock", !r.get("amount").isJsonNull());
            m.addProperty("mouldMusic", music);
            m.addProperty("mouldTypeId", str(r, "typeId"));
            m.addProperty("mouldType", "BILL");
            moulds.put(id, m);
            mouldInfo.put(id, GSON.toJson(info));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.phone = str(o, "phone");
            u.code = str(o, "code");
            for (JsonElement me : o.getAsJsonArray("music")) {
                JsonObject row = me.getAsJsonObject();
                if (!row.has("duration")) {
                    row.addProperty("duration", SONG_SECONDS);
                }
                u.music.add(row);
            }
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            String id = str(c, "id");
            visitors.put(id, rows(c.remove("visitors")));
            guests.put(id, rows(c.remove("guests")));
            JsonObject m = moulds.get(str(c, "mouldId"));
            if (!c.has("firstPage")) {
                c.addProperty("firstPage", str(m, "pageAddress"));
            }
            c.add("pageNum", m.get("pageNum"));
            c.add("picNum", m.get("picNum"));
            c.add("amount", m.get("amount"));
            c.add("lock", m.get("lock"));
            c.addProperty("cardInfo", cardInfo(c));
            cards.put(id, c);
        }
    }

    private String cardInfo(JsonObject c) {
        JsonObject info = GSON.fromJson(mouldInfo.get(str(c, "mouldId")), JsonObject.class);
        String date = str(c, "weddingDate").substring(0, 16);
        for (JsonElement p : info.getAsJsonArray("pages"))
            for (JsonElement ee : p.getAsJsonObject().getAsJsonArray("elements")) {
                JsonObject el = ee.getAsJsonObject();
                String t = str(el, "type");
                String v = "bride".equals(t) ? str(c, "brideName") : "bridegroom".equals(t) ? str(c, "groomName")
                        : "address".equals(t) ? str(c, "address")
                        : "timePicker".equals(t) || "calendar".equals(t) || "countdown".equals(t) ? date : null;
                if (v != null) {
                    el.addProperty("value", v);
                }
            }
        info.addProperty("customSong", str(c, "musicAddress"));
        info.addProperty("coverImg", str(c, "firstPage"));
        return GSON.toJson(info);
    }

    private static List<JsonObject> rows(JsonElement a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (a != null) {
            for (JsonElement e : a.getAsJsonArray()) l.add(e.getAsJsonObject());
        }
        return l;
    }

    private static void fill(JsonObject o, JsonObject defaults) {
        for (Map.Entry<String, JsonElement> d : defaults.entrySet())
            if (!o.has(d.getKey())) {
                o.add(d.getKey(), d.getValue().deepCopy());
            }
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path);
            if (path.startsWith("/static/")) {
                byte[] b = staticFile(path);
                if (b == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF8));
                } else {
                    send(ex, 200, contentType(path), b);
                }
                return;
            }
            if (path.equals("/oss") || path.startsWith("/oss/")) {
                oss(ex, path, body);
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String contentTypeHeader = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                String text = new String(body, UTF8);
                if (contentTypeHeader != null && contentTypeHeader.contains("json")) {
                    JsonElement json = GSON.fromJson(text, JsonElement.class);
                    if (json != null && json.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                            if (!e.getValue().isJsonNull()) {
                                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                            }
                    }
                } else {
                    parseForm(text, params);
                }
            }
            JsonElement out;
            synchronized (this) {
                out = route(path, params, ex.getRequestHeaders());
            }
            if (out == null) {
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(fail(404, "not found")).getBytes(UTF8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail(500, String.valueOf(e))).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream o = ex.getResponseBody();
            o.write(b);
            o.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject bare(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonArray page(List<JsonObject> l, Map<String, String> p, int rows) {
        int start = Math.max(0, num(p.get("start"), 0)), n = Math.max(0, num(p.get("rows"), rows));
        JsonArray a = new JsonArray();
        for (int i = start; i < l.size() && i < start + n; i++) a.add(l.get(i));
        return a;
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String newToken(String prefix, String uid) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        String t = prefix + hex(b);
        tokens.put(t, uid);
        return t;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String user(Map<String, String> p, Headers h) {
        for (String k : new String[]{"userId", "zwId", "creatorId"}) {
            String v = p.get(k);
            if (v != null && users.containsKey(v)) {
                return v;
            }
        }
        String t = h.getFirst("token");
        if (t != null && tokens.containsKey(t)) {
            return tokens.get(t);
        }
        String a = h.getFirst("Authorization");
        if (a != null && a.regionMatches(true, 0, "bearer ", 0, 7)) {
            return tokens.get(a.substring(7).trim());
        }
        return null;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) {
            return u;
        }
        return null;
    }

    // ---- calls ----

    private JsonElement route(String path, Map<String, String> p, Headers h) throws Exception {
        String uid = user(p, h);
        User u = uid == null ? null : users.get(uid);
        JsonObject c;
        switch (path) {
            case "/app-api/sms/v5/send/verify": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail(301, "请输入正确的手机号");
                }
                if (empty(p.get("ticket")) || empty(p.get("randstr"))) {
                    return fail(800003, "请完成安全验证");
                }
                String code = String.format("%04d", rnd.nextInt(10000));
                sms.put(phone, code);
                System.out.println("[backend] SMS code for " + phone + ": " + code);
                return ok(null);
            }
            case "/app-api/user/v3/login": {
                String phone = p.get("msisdn"), code = p.get("verifyCode");
                if (phone == null || code == null || !code.equals(sms.get(phone))) {
                    return fail(301, "验证码错误");
                }
                sms.remove(phone);
                u = userByPhone(phone);
                if (u == null) {
                    u = new User();
                    u.id = next();
                    u.phone = phone;
                    byte[] b = new byte[3];
                    rnd.nextBytes(b);
                    u.code = hex(b).toUpperCase();
                    users.put(u.id, u);
                }
                if (!empty(p.get("openId"))) {
                    u.openId = p.get("openId");
                }
                return loginReply(u);
            }
            case "/app-api/user/v1/getWechatUserByCode": {
                if (empty(p.get("code"))) {
                    return fail(301, "微信授权失败");
                }
                String openId = "wx" + hex(MessageDigest.getInstance("MD5").digest(p.get("code").getBytes(UTF8))).substring(0, 20);
                JsonObject o = bare("openId", openId);
                for (User x : users.values()) if (openId.equals(x.openId)) {
                    o.addProperty("msisdn", x.phone);
                }
                return ok(o);
            }
            case "/app-api/user/v5/login": {
                User x = userByPhone(String.valueOf(p.get("msisdn")));
                if (x == null || empty(p.get("openId")) || !p.get("openId").equals(x.openId)) {
                    return fail(301, "微信账号未绑定该手机号");
                }
                return loginReply(x);
            }
            case "/app-api/user/v4/login":
                return fail(301, "一键登录不可用，请使用验证码登录");
            case "/app-api/user/v1/get/base/info":
                return u == null ? fail(401, "登录已失效") : ok(bare("userId", u.id));
            case "/auth/uaa/old/token": {
                String t = tokens.get(String.valueOf(p.get("token")));
                return t == null ? bare("error", "invalid_token") : bare("access_token", newToken("at", t));
            }
            case "/user/v1/get_users_by_zwid": {
                User x = users.get(String.valueOf(p.get("zwId")));
                return x == null ? bare("error", "user_not_found") : bare("id", x.id, "phone", x.phone);
            }
            case "/icard/user/v1/getUserMember":
                return ok(null);
            case "/app-api/user/cancelUser": {
                User x = userByPhone(String.valueOf(p.get("msisdn")));
                if (x == null) {
                    return fail(301, "用户不存在");
                }
                users.remove(x.id);
                tokens.values().removeAll(Collections.singleton(x.id));
                for (Iterator<JsonObject> it = cards.values().iterator(); it.hasNext(); ) {
                    JsonObject card = it.next();
                    if (x.id.equals(str(card, "creatorId"))) {
                        visitors.remove(str(card, "id"));
                        guests.remove(str(card, "id"));
                        it.remove();
                    }
                }
                return ok(null);
            }

            case "/icard/card/v1/card/getTypeMouldList": {
                List<JsonObject> groups = new ArrayList<JsonObject>();
                for (JsonObject t : types) {
                    JsonObject g = t.deepCopy();
                    JsonArray a = new JsonArray();
                    for (JsonObject m : moulds.values()) if (str(t, "id").equals(str(m, "mouldTypeId"))) {
                        a.add(m);
                    }
                    g.add("mouldVOS", a);
                    groups.add(g);
                }
                return ok(page(groups, p, 20));
            }
            case "/icard/card/v1/getMouldListByNum": {
                JsonArray a = new JsonArray();
                for (JsonObject m : moulds.values()) if (m.get("picNum").getAsInt() <= num(p.get("num"), -1)) {
                    a.add(m);
                }
                // None fits: a failure, which the app reports.
                return a.size() == 0 ? fail(301, "没有适合的模板") : ok(a);
            }
            case "/icard/card/v2/get_mould_type_list":
                return ok(GSON.toJsonTree(types));
            case "/icard/card/v4/get_mould_list":
            case "/icard/card/v7/get_mould_list": {
                String type = p.get("mouldTypeId");
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject m : moulds.values())
                    if ((empty(p.get("mouldType")) || p.get("mouldType").equals(str(m, "mouldType")))
                            && (empty(type) || "0".equals(type) || type.equals(str(m, "mouldTypeId")))) {
                        l.add(m);
                    }
                return ok(page(l, p, 10));
            }
            case "/icard/card/v1/getMouldById": {
                JsonObject m = moulds.get(String.valueOf(p.get("mouldId")));
                if (m == null) {
                    return fail(301, "模板不存在");
                }
                m = m.deepCopy();
                JsonArray els = new JsonArray();
                els.add(bare("mouldInfo", mouldInfo.get(str(m, "id"))));
                m.add("elementVOList", els);
                return ok(m);
            }
            case "/icard/card/v1/saveMouldRecord": {
                String id = String.valueOf(p.get("mouldId"));
                if (moulds.containsKey(id)) {
                    mouldViews.put(id, mouldViews.containsKey(id) ? mouldViews.get(id) + 1 : 1);
                }
                return ok(null);
            }
            case "/icard/card/v1/saveCardEventRecord":
                System.out.println("[backend] event " + GSON.toJson(p));
                return ok(null);

            case "/icard/card/v1/checkCard":
                return ok(new JsonPrimitive(cardsOf(uid).size() < CARD_LIMIT));
            case "/icard/card/v1/create_card": {
                if (u == null) {
                    return fail(301, "请先登录");
                }
                if (cardsOf(uid).size() >= CARD_LIMIT) {
                    return fail(301, "请柬数量已达上限");
                }
                c = new JsonObject();
                String id = next();
                c.addProperty("id", id);
                c.addProperty("creatorId", uid);
                JsonObject m = moulds.get(String.valueOf(p.get("mouldId")));
                c.add("amount", m == null ? JsonNull.INSTANCE : m.get("amount"));
                c.addProperty("lock", m != null && m.get("lock").getAsBoolean());
                c.addProperty("isVisitor", true);
                c.addProperty("createTime", now());
                merge(c, p);
                cards.put(id, c);
                visitors.put(id, new ArrayList<JsonObject>());
                guests.put(id, new ArrayList<JsonObject>());
                return ok(cardOut(c));
            }
            case "/icard/card/v1/update_card":
                c = cards.get(String.valueOf(p.get("id")));
                if (c == null || (uid != null && !uid.equals(str(c, "creatorId")))) {
                    return fail(301, "请柬不存在");
                }
                merge(c, p);
                return ok(cardOut(c));
            case "/icard/card/v1/get_card_by_id":
                c = cards.get(String.valueOf(p.get("cardId")));
                return c == null ? fail(301, "请柬不存在") : ok(cardOut(c));
            case "/icard/card/v1/get_card_list": {
                if (u == null) {
                    return fail(301, "请先登录");
                }
                List<JsonObject> l = cardsOf(uid);
                Collections.reverse(l);
                Collections.sort(l, (a, b) -> String.valueOf(str(b, "updateTime")).compareTo(String.valueOf(str(a, "updateTime"))));
                JsonArray a = new JsonArray();
                for (JsonObject x : l) a.add(cardOut(x));
                return ok(a);
            }
            case "/icard/card/v1/delete_card": {
                String id = String.valueOf(p.get("id"));
                c = cards.get(id);
                if (c == null || (uid != null && !uid.equals(str(c, "creatorId")))) {
                    return fail(301, "请柬不存在");
                }
                cards.remove(id);
                visitors.remove(id);
                guests.remove(id);
                return ok(null);
            }
            case "/icard/card/v2/updateCardFirstPage":
                c = cards.get(String.valueOf(p.get("cardId")));
                if (c == null || empty(p.get("firstPage"))) {
                    return fail(301, "请柬不存在");
                }
                c.addProperty("firstPage", p.get("firstPage"));
                c.addProperty("updateTime", now());
                return ok(null);
            case "/icard/card/v1/getCardShare": {
                c = cards.get(String.valueOf(p.get("cardId")));
                if (c == null) {
                    return fail(301, "请柬不存在");
                }
                JsonObject o = new JsonObject();
                o.add("title", c.has("shareTitle") ? c.get("shareTitle") : JsonNull.INSTANCE);
                o.add("desc", c.has("shareDesc") ? c.get("shareDesc") : JsonNull.INSTANCE);
                o.add("firstPage", c.has("shareFirstPage") ? c.get("shareFirstPage") : JsonNull.INSTANCE);
                return ok(o);
            }
            case "/icard/card/v2/saveCardShare":
                c = cards.get(String.valueOf(p.get("cardId")));
                if (c == null) {
                    return fail(301, "请柬不存在");
                }
                if (p.containsKey("title")) {
                    c.addProperty("shareTitle", p.get("title"));
                }
                if (p.containsKey("desc")) {
                    c.addProperty("shareDesc", p.get("desc"));
                }
                if (p.containsKey("firstPage")) {
                    c.addProperty("shareFirstPage", p.get("firstPage"));
                }
                return ok(null);
            case "/icard/card/v1/updateCardVisitor":
                c = cards.get(String.valueOf(p.get("id")));
                if (c == null || p.get("isVisitor") == null) {
                    return fail(301, "请柬不存在");
                }
                c.addProperty("isVisitor", Boolean.parseBoolean(p.get("isVisitor")));
                return ok(null);
            case "/icard/card/v1/getVisitorList":
            case "/icard/card/v1/getGuestList": {
                List<JsonObject> l = (path.endsWith("VisitorList") ? visitors : guests).get(String.valueOf(p.get("cardId")));
                if (l == null) {
                    return fail(301, "请柬不存在");
                }
                JsonArray a = new JsonArray();
                for (JsonElement e : page(l, p, 20)) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.remove("read");
                    a.add(row);
                }
                return ok(a);
            }
            case "/icard/card/v1/getGuestCount": {
                List<JsonObject> l = guests.get(String.valueOf(p.get("cardId")));
                if (l == null) {
                    return fail(301, "请柬不存在");
                }
                int sum = 0;
                for (JsonObject g : l) sum += g.get("userNum").getAsInt();
                JsonObject o = new JsonObject();
                o.addProperty("sumNum", l.size());
                o.addProperty("sumUserNum", sum);
                return ok(o);
            }
            case "/icard/card/v1/readCardGuest": {
                List<JsonObject> l = guests.get(String.valueOf(p.get("cardId")));
                if (l == null) {
                    return fail(301, "请柬不存在");
                }
                for (JsonObject g : l) g.addProperty("read", true);
                return ok(null);
            }

            case "/icard/card/v1/getMusicTypeList":
                return ok(GSON.toJsonTree(musicTypes));
            case "/icard/card/v1/get_music_list": {
                JsonArray a = new JsonArray();
                for (JsonObject m : songs) if (empty(p.get("typeId")) || p.get("typeId").equals(str(m, "typeId"))) {
                    a.add(m);
                }
                return ok(a);
            }
            case "/icard/card/v1/checkUserMusic":
                return u == null ? fail(301, "请先登录") : ok(new JsonPrimitive(u.music.size() < MUSIC_LIMIT));
            case "/icard/card/v1/createUserMusic": {
                if (u == null) {
                    return fail(301, "请先登录");
                }
                if (u.music.size() >= MUSIC_LIMIT || empty(p.get("musicAddress"))) {
                    return fail(301, "每位用户最多上传5首本地音乐");
                }
                JsonObject m = bare("id", next(), "name", p.get("name"), "musicAddress", p.get("musicAddress"));
                m.addProperty("duration", num(p.get("duration"), 0));
                m.addProperty("isPc", Boolean.parseBoolean(p.get("isPc")));
                u.music.add(m);
                return ok(null);
            }
            case "/icard/card/v1/getUserMusicList":
                return ok(u == null ? new JsonArray() : GSON.toJsonTree(u.music));
            case "/icard/card/v1/deleteUserMusic":
            case "/icard/card/v1/updateUserMusicName":
                for (User x : users.values()) {
                    if (uid != null && !uid.equals(x.id)) {
                        continue;
                    }
                    for (JsonObject m : x.music)
                        if (str(m, "id").equals(p.get("id"))) {
                            if (path.endsWith("deleteUserMusic")) {
                                x.music.remove(m);
                            } else if (empty(p.get("name"))) {
                                return fail(301, "名称不能为空");
                            } else {
                                m.addProperty("name", p.get("name"));
                            }
                            return ok(null);
                        }
                }
                return fail(301, "音乐不存在");
            case "/icard/card/v1/getUserCodeById":
                return u == null ? fail(301, "用户不存在") : ok(new JsonPrimitive(u.code));

            case "/app-api/tool/v1/get/oss/upload/sign": {
                long expire = System.currentTimeMillis() / 1000 + 3600;
                String policy = Base64.getEncoder().encodeToString(("{\"expiration\":" + expire
                        + ",\"conditions\":[[\"starts-with\",\"$key\",\"cards/\"]]}").getBytes(UTF8));
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(ossSecret, "HmacSHA1"));
                return ok(bare("accessid", "local-stand-in", "dir", "cards/", "expire", String.valueOf(expire), "host", url + "/oss/",
                        "policy", policy, "signature", Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(UTF8)))));
            }

            case "/icard/card/v1/createCardOrder": {
                if (u == null) {
                    return fail(301, "请先登录");
                }
                if (num(p.get("amount"), -1) <= 0) {
                    return fail(301, "金额错误");
                }
                String no = "OD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next();
                JsonObject o = GSON.toJsonTree(p).getAsJsonObject();
                o.addProperty("status", "NOT_PAID");
                orders.put(no, o);
                return ok(new JsonPrimitive(no));
            }
            case "/pay/v2/create/zjPay": {
                if (!orders.containsKey(String.valueOf(p.get("number")))) {
                    return fail(301, "订单不存在");
                }
                String pc = "PM" + next();
                payments.put(pc, p.get("number"));
                return ok(bare("codeImgUrl", "ZJPAY:" + pc, "paymentCode", pc));
            }
            case "/pay/queryPaymentDetailByCode": {
                String no = payments.get(String.valueOf(p.get("code")));
                return no == null ? fail(301, "支付单不存在") : ok(bare("status", str(orders.get(no), "status"), "reason", "未支付"));
            }
            default:
                return null;
        }
    }

    private JsonObject loginReply(User u) {
        return ok(bare("token", newToken("tk", u.id), "userId", u.id));
    }

    private List<JsonObject> cardsOf(String uid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : cards.values()) if (uid != null && uid.equals(str(c, "creatorId"))) {
            l.add(c);
        }
        return l;
    }

    private static void merge(JsonObject c, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) if (!PROTECTED.contains(e.getKey())) {
            c.addProperty(e.getKey(), e.getValue());
        }
        if (c.has("isGuest")) {
            c.addProperty("isGuest", Boolean.parseBoolean(c.get("isGuest").getAsString()));
        }
        c.addProperty("updateTime", now());
    }

    private JsonObject cardOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        String id = str(c, "id");
        int look = 0, unread = 0;
        for (JsonObject v : visitors.get(id)) look += v.get("lookNum").getAsInt();
        for (JsonObject g : guests.get(id)) if (!g.has("read") || !g.get("read").getAsBoolean()) {
            unread++;
        }
        o.addProperty("visitNum", look);
        o.addProperty("visitorNum", visitors.get(id).size());
        o.addProperty("guestNum", guests.get(id).size());
        o.addProperty("notReadNum", unread);
        o.add("visitor", c.get("isVisitor"));
        o.add("isLock", c.get("lock"));
        return o;
    }

    // ---- uploads and media ----

    private void oss(HttpExchange ex, String path, byte[] body) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int i = ct.indexOf("boundary=");
            Map<String, byte[]> parts = i < 0 ? new HashMap<String, byte[]>() : multipart(body, ct.substring(i + 9).replace("\"", "").split(";")[0].trim());
            // Any key and file are stored here without checking the expiration, the cards/ key
            // prefix or the HMAC signature that the get/oss/upload/sign call hands out, whereas an
            // object store that issues signed POST policies rejects an upload whose signature or
            // conditions do not match.
            if (!parts.containsKey("key") || !parts.containsKey("file")) {
                send(ex, 400, "text/plain", "key and file required".getBytes(UTF8));
                return;
            }
            String key = new String(parts.get("key"), UTF8);
            synchronized (this) {
                files.put(key, parts.get("file"));
            }
            System.out.println("[backend] stored " + key + " (" + parts.get("file").length + " bytes)");
            send(ex, 204, "text/plain", new byte[0]);
            return;
        }
        byte[] b;
        synchronized (this) {
            b = path.length() > 5 ? files.get(path.substring(5)) : null;
        }
        if (b == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF8));
        } else {
            send(ex, 200, contentType(path), b);
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), end = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int partStart = pos + delim.length;
            if (partStart + 1 >= body.length || (body[partStart] == '-' && body[partStart + 1] == '-')) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0) {
                break;
            }
            String head = new String(body, partStart, headerEnd - partStart, UTF8);
            int next = indexOf(body, end, headerEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headerEnd + 4, next));
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) {
                continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".aac")) {
            return "audio/aac";
        }
        if (p.endsWith(".wav")) {
            return "audio/wav";
        }
        if (p.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    private synchronized byte[] staticFile(String path) throws IOException {
        if (media.containsKey(path)) {
            return media.get(path);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.'), underscore = name.indexOf('_');
        byte[] b = null;
        if (path.startsWith("/static/music/") && name.endsWith(".wav")) {
            b = tone(name);
        } else if (path.startsWith("/static/img/") && name.endsWith(".png") && underscore > 0 && KINDS.contains(name.substring(0, underscore))) {
            b = image(KINDS.indexOf(name.substring(0, underscore)), name.substring(underscore + 1, dot));
        }
        if (b != null) {
            media.put(path, b);
        }
        return b;
    }

    private static byte[] image(int kind, String id) throws IOException {
        float hue = ((id.hashCode() & 0x7fffffff) * 0.618034f) % 1f;
        BufferedImage img = new BufferedImage(SIZES[kind][0], SIZES[kind][1], BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, TONES[kind][0], TONES[kind][1]));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    private static byte[] tone(String name) {
        int rate = 8000, samples = rate * SONG_SECONDS;
        double freq = 220 + ((name.hashCode() & 0x7fffffff) % 12) * 30;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(UTF8)).putInt(36 + samples).put("WAVE".getBytes(UTF8)).put("fmt ".getBytes(UTF8)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(UTF8)).putInt(samples);
        for (int i = 0; i < samples; i++) wav.put((byte) (128 + 24 * Math.sin(2 * Math.PI * freq * i / rate)));
        return wav.array();
    }
}
