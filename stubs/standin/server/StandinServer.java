// Stand-in for the app's backend REST server: the URLs of Urls.java, in memory, on the JDK's HTTP server.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Requests: {"head":{"maxresults":n},"body":[{...}]}; answers {"head":{"faultcode","faultstring"},"body":...}.
 * The session is the SESSION cookie set at login; SMS codes are printed to System.out instead of sent.
 */
public final class StandinServer {
    private static final String SESSION = "SESSION";
    private static final String NO_LOGIN = "没有登录";
    private static final long CODE_TTL = 5 * 60 * 1000L;
    private static final long SENSOR_SECS = 14 * 24 * 3600L;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] KINDS = {"motion", "emotion", "insulin", "bloodsugar", "drugs", "carbonwater", "diet"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static Path files;
    private static JsonObject seed;
    private static String appVersion;
    private static byte[] apk;
    private static long nextId;
    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, String[]> codes = new HashMap<>();   // "login:"/"pwd:" + phone → {code, millis}
    private static final Map<String, String> sessions = new HashMap<>(); // token → phone
    private static final Map<String, User> users = new HashMap<>();      // phone → user
    private static final Map<String, String> pumps = new HashMap<>();    // pump MAC → phone

    private interface Route {
        /** Returns a JsonElement (the body), a String (no body, the faultstring) or null (answered already). */
        Object handle(Req r) throws Exception;
    }

    private static final class Fault extends Exception {
        Fault(String msg) {
            super(msg);
        }
    }

    private static final class User {
        final String phone;
        final JsonObject info = new JsonObject();
        final Map<String, List<JsonObject>> tables = new HashMap<>();
        JsonObject adjust;

        User(String phone) {
            this.phone = phone;
        }

        List<JsonObject> t(String name) {
            List<JsonObject> l = tables.get(name);
            if (l == null) tables.put(name, l = new ArrayList<>());
            return l;
        }
    }

    private static final class Req {
        HttpExchange ex;
        String arg = "";
        byte[] raw;
        JsonArray body = new JsonArray();
        JsonObject b = new JsonObject();
        int max = Integer.MAX_VALUE;
        User user;

        String s(String k) {
            JsonElement e = b.get(k);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        List<JsonObject> rows() {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : body) if (e.isJsonObject()) l.add(e.getAsJsonObject());
            return l;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[standin] backend server on http://127.0.0.1:" + port);
    }

    /** Starts the server on the port (0 = a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        try (InputStream in = StandinServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        appVersion = seed.getAsJsonObject("app").get("version").getAsString();
        files = Files.createTempDirectory("standin-files");
        if (routes.isEmpty()) routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandinServer::serve);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and forgets everything it stored. */
    public static void stop() {
        HttpServer s;
        synchronized (StandinServer.class) {
            s = server;
            server = null;
            codes.clear();
            sessions.clear();
            users.clear();
            pumps.clear();
            apk = null;
        }
        if (s != null) s.stop(0); // outside the lock: stop waits for the handler thread
    }

    /** Publishes a new app release: what the version check and the download answer. */
    public static synchronized void release(String version, byte[] apkBytes) {
        appVersion = version;
        apk = apkBytes;
    }

    /** A carer's remote bolus for the user: a pending infusion task, announced by SMS (printed). Returns its id. */
    public static synchronized String addInfusionTask(String phone, String amount) {
        JsonObject task = new JsonObject();
        task.addProperty("id", id());
        task.addProperty("amount", amount);
        task.addProperty("inserttime", now());
        task.addProperty("state", "0");
        user(phone).t("task").add(task);
        System.out.println("[standin] SMS to " + phone + ": 远程注射胰岛素 " + amount + "U");
        return task.get("id").getAsString();
    }

    // ---------------------------------------------------------------- transport

    private static synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/{2,}", "/"); // base URL may end in "/"
            Req r = new Req();
            r.ex = ex;
            r.raw = read(ex.getRequestBody());
            Route route = routes.get(path);
            for (int i = path.lastIndexOf('/'); route == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
                route = routes.get(path.substring(0, i + 1));
                r.arg = path.substring(i + 1);
            }
            if (route == null) {
                send(ex, 404, "text/plain", ("no such URL: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            parse(r, ex.getRequestHeaders().getFirst("Content-Type"));
            String phone = sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie")));
            r.user = phone == null ? null : users.get(phone);
            Object out;
            try {
                if (r.user == null && needsLogin(path)) throw new Fault(NO_LOGIN);
                out = route.handle(r);
            } catch (Fault f) {
                envelope(ex, "error", f.getMessage(), null);
                return;
            }
            if (out instanceof String) envelope(ex, "ok", (String) out, null);
            else if (out != null) envelope(ex, "ok", "", (JsonElement) out);
        } catch (Exception e) {
            e.printStackTrace();
            envelope(ex, "error", "服务器错误：" + e, null);
        } finally {
            ex.close();
        }
    }

    private static boolean needsLogin(String path) {
        return path.startsWith("/front/user/") && !path.startsWith("/front/user/login/")
                || path.equals("/common/file/upload") || path.equals("/front/contactus/save");
    }

    private static void parse(Req r, String type) {
        if (r.raw.length == 0 || type != null && type.startsWith("multipart/")) return;
        try {
            JsonElement all = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
            if (!all.isJsonObject()) return;
            JsonObject o = all.getAsJsonObject();
            JsonObject head = o.getAsJsonObject("head");
            if (head != null && head.has("maxresults")) r.max = head.get("maxresults").getAsInt();
            JsonElement body = o.get("body");
            if (body != null && body.isJsonArray()) r.body = body.getAsJsonArray();
            else if (body != null && body.isJsonObject()) r.body.add(body);
            if (r.body.size() > 0 && r.body.get(0).isJsonObject()) r.b = r.body.get(0).getAsJsonObject();
        } catch (RuntimeException notJson) {
            // a body that is not the envelope leaves the request empty
        }
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split("[;,]")) {
            part = part.trim();
            if (part.startsWith(SESSION + "=")) return part.substring(SESSION.length() + 1);
        }
        return null;
    }

    private static void envelope(HttpExchange ex, String code, String msg, JsonElement body) throws IOException {
        JsonObject head = new JsonObject();
        head.addProperty("faultcode", code);
        head.addProperty("faultstring", msg);
        JsonObject o = new JsonObject();
        o.add("head", head);
        if (body != null) o.add("body", body);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static void on(String path, Route route) {
        routes.put(path, route);
    }

    private static String id() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), ZoneId.systemDefault()).format(TIME);
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static User user(String phone) {
        User u = users.get(phone);
        if (u == null) {
            users.put(phone, u = new User(phone));
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("user").entrySet()) u.info.add(e.getKey(), e.getValue());
            u.info.addProperty("phone", phone);
        }
        return u;
    }

    /** Seconds of a lenient "yyyy-M-d[ H:m[:s]]"; a date alone as end of range means the end of that day. */
    private static long ts(String s, boolean end) {
        String[] p = s.trim().split("[^0-9]+");
        int[] v = new int[6];
        for (int i = 0; i < 6 && i < p.length; i++) if (!p[i].isEmpty()) v[i] = Integer.parseInt(p[i]);
        long t = LocalDateTime.of(v[0], Math.max(v[1], 1), Math.max(v[2], 1), v[3], v[4], v[5]).toEpochSecond(ZoneOffset.UTC);
        return end && p.length <= 3 ? t + 86399 : t;
    }

    private static long ts(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? 0 : ts(e.getAsString(), false);
    }

    private static String date(long secs) {
        return LocalDateTime.ofEpochSecond(secs, 0, ZoneOffset.UTC).format(TIME).substring(0, 10);
    }

    /** Rows whose timeKey lies in [begin, end] (either may be blank), newest first, at most max. */
    private static JsonArray list(List<JsonObject> rows, String timeKey, String begin, String end, int max) {
        long b = begin.isEmpty() ? Long.MIN_VALUE : ts(begin, false), e = end.isEmpty() ? Long.MAX_VALUE : ts(end, true);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject row : rows) {
            long t = ts(row, timeKey);
            if (t >= b && t <= e) l.add(row);
        }
        l.sort(Comparator.comparingLong((JsonObject row) -> ts(row, timeKey)).reversed());
        JsonArray a = new JsonArray();
        for (int i = 0; i < l.size() && i < max; i++) a.add(l.get(i));
        return a;
    }

    private static JsonArray dated(Req r, List<JsonObject> rows, String timeKey) {
        return list(rows, timeKey, r.s("begindate"), r.s("enddate"), r.max);
    }

    /** Stores each row, replacing one with the same value under key. */
    private static void upsert(List<JsonObject> table, List<JsonObject> rows, String key) {
        for (JsonObject row : rows) {
            table.removeIf(old -> old.has(key) && old.get(key).equals(row.get(key)));
            table.add(row);
        }
    }

    private static JsonObject withId(JsonObject row) {
        JsonObject c = row.deepCopy();
        c.addProperty("id", id());
        return c;
    }

    private static boolean removeById(List<JsonObject> table, String id) {
        return table.removeIf(row -> row.has("id") && row.get("id").getAsString().equals(id));
    }

    private static String checkCode(String key, String given) throws Fault {
        String[] c = codes.get(key);
        if (c == null || !c[0].equals(given) || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) {
            throw new Fault("验证码错误或已过期");
        }
        codes.remove(key);
        return "";
    }

    private static String sendCode(String key, String phone) {
        String c = code();
        codes.put(key, new String[]{c, String.valueOf(System.currentTimeMillis())});
        System.out.println("[standin] SMS code for " + phone + ": " + c);
        return "验证码已发送";
    }

    /** The user record as the app reads it: modeconf as an object, nickname from name. */
    private static JsonArray userRecord(User u) {
        JsonObject o = u.info.deepCopy();
        JsonElement mc = o.remove("modeconf");
        if (mc != null && !mc.isJsonNull() && !mc.getAsString().trim().isEmpty()) o.add("modeconf", JsonParser.parseString(mc.getAsString()));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    // ---------------------------------------------------------------- readings and reports

    private static List<Double> values(List<JsonObject> rows) {
        List<Double> v = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonElement e = row.get("value");
            if (e != null && !e.isJsonNull() && !e.getAsString().trim().isEmpty()) v.add(Double.parseDouble(e.getAsString()));
        }
        return v;
    }

    private static String f1(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }

    /** The readings of a sensor's wear: from its start to 14 days later or the next sensor's start. */
    private static List<JsonObject> wear(User u, String sensorId) throws Fault {
        for (JsonObject s : u.t("sensor")) {
            if (s.get("id").getAsString().equals(sensorId)) {
                long b = ts(s, "starttime"), e = sensorEnd(u, s);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject row : u.t("cgm")) if (ts(row, "time") >= b && ts(row, "time") <= e) l.add(row);
                return l;
            }
        }
        throw new Fault("没有此传感器记录");
    }

    private static long sensorEnd(User u, JsonObject s) {
        long b = ts(s, "starttime"), e = b + SENSOR_SECS;
        for (JsonObject o : u.t("sensor")) if (ts(o, "starttime") > b) e = Math.min(e, ts(o, "starttime"));
        return e;
    }

    private static JsonArray summary(List<Double> v) {
        JsonArray a = new JsonArray();
        if (v.isEmpty()) return a;
        double sum = 0, sq = 0;
        int[] n = new int[5];
        for (double x : v) {
            sum += x;
            n[x >= 13.9 ? 0 : x >= 10 ? 1 : x >= 3.9 ? 2 : x >= 3 ? 3 : 4]++;
        }
        double avg = sum / v.size();
        for (double x : v) sq += (x - avg) * (x - avg);
        double sd = Math.sqrt(sq / v.size());
        JsonObject o = new JsonObject();
        o.addProperty("bloodsugaravg", f1(avg));
        o.addProperty("glucosestd", f1(sd));
        o.addProperty("hemoglobin", f1((avg * 18 + 46.7) / 28.7)); // estimated HbA1c from the mean
        o.addProperty("csv", f1(sd / avg * 100));
        String[] keys = {"serious", "high", "standard", "low", "lowest"};
        for (int i = 0; i < 5; i++) o.addProperty(keys[i], f1(n[i] * 100.0 / v.size()));
        a.add(o);
        return a;
    }

    /** Percentiles 5/25/50/75/95 of the readings per hour of day. */
    private static JsonArray percent(List<JsonObject> rows) {
        Map<Integer, List<JsonObject>> hours = new TreeMap<>();
        for (JsonObject row : rows) {
            int h = LocalDateTime.ofEpochSecond(ts(row, "time"), 0, ZoneOffset.UTC).getHour();
            if (!hours.containsKey(h)) hours.put(h, new ArrayList<>());
            hours.get(h).add(row);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, List<JsonObject>> e : hours.entrySet()) {
            List<Double> v = values(e.getValue());
            if (v.isEmpty()) continue;
            Collections.sort(v);
            JsonObject o = new JsonObject();
            o.addProperty("time", String.format("%02d:00", e.getKey()));
            for (int p : new int[]{5, 25, 50, 75, 95}) {
                double pos = p / 100.0 * (v.size() - 1);
                int i = (int) pos;
                double x = i + 1 < v.size() ? v.get(i) + (pos - i) * (v.get(i + 1) - v.get(i)) : v.get(i);
                o.addProperty("bloodsugar" + p, f1(x));
            }
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- files

    private static Object upload(Req r) throws Exception {
        byte[] data = r.raw;
        String name = "upload";
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at >= 0) {
            String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(r.raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0 || !part.contains("filename=")) continue;
                String headers = part.substring(0, h);
                int f = headers.indexOf("filename=\"") + 10;
                name = headers.substring(f, headers.indexOf('"', f));
                String content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                data = content.getBytes(StandardCharsets.ISO_8859_1);
                break;
            }
        }
        if (data.length == 0) throw new Fault("空文件");
        int dot = name.lastIndexOf('.');
        String stored = id() + (dot >= 0 ? name.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "");
        Files.write(files.resolve(stored), data);
        JsonObject o = new JsonObject();
        o.addProperty("url", "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/common/file/get/" + stored);
        o.addProperty("name", name);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static Object download(HttpExchange ex, byte[] data, String name) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
        }
        return null;
    }

    // ---------------------------------------------------------------- routes

    private static void routes() {
        // login and user information
        on("/front/user/login/mobile/code", r -> {
            if (r.s("mobile").trim().isEmpty()) throw new Fault("请输入手机号");
            return sendCode("login:" + r.s("mobile"), r.s("mobile"));
        });
        on("/front/user/login/mobile/login", r -> {
            String phone = r.s("mobile");
            checkCode("login:" + phone, r.s("code"));
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, phone);
            r.ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + token + "; Path=/; HttpOnly");
            return userRecord(user(phone));
        });
        on("/front/user/information/info", r -> userRecord(r.user));
        on("/front/user/information/save", r -> {
            for (Map.Entry<String, JsonElement> e : r.b.entrySet()) {
                String k = e.getKey(), v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
                if (k.equals("modekind") || k.equals("modestate")) {
                    r.user.info.addProperty(k, v.isEmpty() ? 0 : Integer.parseInt(v));
                } else if (k.equals("gender")) {
                    r.user.info.addProperty(k, v.equals("男") ? "1" : v.equals("女") ? "2" : v);
                } else {
                    r.user.info.addProperty(k, v);
                    if (k.equals("name")) r.user.info.addProperty("nickname", v);
                }
            }
            return "保存成功";
        });
        on("/front/user/information/mode/save", r -> {
            JsonParser.parseString(r.s("modeconf")).getAsJsonObject();
            r.user.info.addProperty("modeconf", r.s("modeconf"));
            return "保存成功";
        });
        on("/front/user/information/injectpwd/mobile", r -> sendCode("pwd:" + r.user.phone, r.user.phone));
        on("/front/user/information/injectpwd/save", r -> {
            if (!r.user.info.get("injectpwd").getAsString().isEmpty()) checkCode("pwd:" + r.user.phone, r.s("code"));
            r.user.info.addProperty("injectpwd", r.s("password"));
            return "保存成功";
        });
        on("/front/user/information/injectpwd/check", r -> {
            if (!r.user.info.get("injectpwd").getAsString().equals(r.s("password"))) throw new Fault("密码错误");
            return "";
        });
        on("/common/dict/", r -> {
            JsonArray a = new JsonArray();
            JsonElement d = seed.getAsJsonObject("dict").get(r.arg);
            if (d != null) for (JsonElement e : d.getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.add("text", e.getAsJsonArray().get(0));
                o.add("value", e.getAsJsonArray().get(1));
                a.add(o);
            }
            return a;
        });

        // files, feedback, content, app update
        on("/common/file/upload", StandinServer::upload);
        on("/common/file/get/", r -> {
            Path p = files.resolve(r.arg.replaceAll("[^.A-Za-z0-9]", ""));
            return download(r.ex, Files.isRegularFile(p) ? Files.readAllBytes(p) : null, r.arg);
        });
        on("/common/file/authorize", r -> {
            throw new Fault("未配置对象存储，请使用 /common/file/upload");
        });
        on("/front/contactus/save", r -> {
            r.user.t("contactus").add(withId(r.b));
            return "提交成功";
        });
        on("/front/promotion/list", r -> seed.getAsJsonArray("banners").deepCopy());
        Route version = r -> {
            JsonObject o = new JsonObject();
            o.addProperty("version", appVersion);
            return o;
        };
        on("/front/app/android/patient/version", version);
        on("/front/app/android/version", version);
        on("/front/app/android/patient/download", r -> download(r.ex, apk, "app.apk"));
        on("/front/app/android/download", r -> download(r.ex, apk, "app.apk"));

        // food database
        on("/front/database/food/kind/list", r -> {
            JsonArray a = new JsonArray();
            int i = 0;
            for (JsonElement e : seed.getAsJsonArray("foodKinds")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", ++i);
                o.add("name", e);
                o.addProperty("image", "");
                a.add(o);
            }
            return a;
        });
        on("/front/database/food/list", r -> {
            JsonArray cols = seed.getAsJsonArray("foodCols"), a = new JsonArray();
            for (JsonElement f : seed.getAsJsonArray("foods")) {
                JsonObject o = new JsonObject();
                for (int i = 0; i < cols.size(); i++) o.add(cols.get(i).getAsString(), f.getAsJsonArray().get(i));
                o.addProperty("image", "");
                if ((r.s("kindid").isEmpty() || r.s("kindid").equals(o.get("kindid").getAsString()))
                        && (r.s("name").isEmpty() || o.get("name").getAsString().contains(r.s("name")))) a.add(o);
            }
            return a;
        });
        on("/front/database/motionkind/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("sportKinds")) {
                JsonObject o = new JsonObject();
                o.add("name", e);
                a.add(o);
            }
            return a;
        });

        // behaviour records: one table per kind; behavior/list wraps them as {id, type, time, data}
        for (String kind : KINDS) {
            on("/front/user/behavior/" + kind + "/save", r -> {
                for (JsonObject row : r.rows()) {
                    JsonObject c = withId(row);
                    if (!c.has("image") || c.get("image").isJsonNull()) c.addProperty("image", "");
                    r.user.t("b:" + kind).add(c);
                }
                return "保存成功";
            });
            on("/front/user/behavior/" + kind + "/list", r -> dated(r, r.user.t("b:" + kind), "time"));
        }
        on("/front/user/behavior/list", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (String kind : r.s("type").isEmpty() ? KINDS : r.s("type").split(",")) {
                for (JsonObject row : r.user.t("b:" + kind.trim())) {
                    JsonObject o = new JsonObject();
                    o.add("id", row.get("id"));
                    o.addProperty("type", kind.trim());
                    o.add("time", row.get("time"));
                    o.addProperty("data", row.toString());
                    all.add(o);
                }
            }
            return dated(r, all, "time");
        });
        on("/front/user/behavior/remove/", r -> {
            String[] p = r.arg.split("/");
            if (p.length != 2 || !removeById(r.user.t("b:" + p[0]), p[1])) throw new Fault("记录不存在");
            return "删除成功";
        });

        // sensor readings and reports
        on("/front/user/checkdata/bloodsugar/save", r -> {
            upsert(r.user.t("cgm"), r.rows(), "time");
            return "保存成功";
        });
        on("/front/user/checkdata/bloodsugar/list", r -> dated(r, r.user.t("cgm"), "time"));
        on("/front/user/checkdata/bloodsugar/day", r -> {
            JsonObject o = new JsonObject();
            o.add("items", list(r.user.t("cgm"), "time", r.s("date"), r.s("date"), Integer.MAX_VALUE));
            JsonArray a = new JsonArray();
            a.add(o);
            return a;
        });
        on("/front/user/checkdata/predbloodsugar/save", r -> {
            upsert(r.user.t("pred"), r.rows(), "time");
            return "保存成功";
        });
        on("/front/user/checkdata/bloodsugar/summary", r -> summary(values(wear(r.user, r.s("glucometerid")))));
        on("/front/user/checkdata/bloodsugar/percent", r -> percent(wear(r.user, r.s("glucometerid"))));
        on("/front/user/glucometer/save", r -> {
            JsonObject row = r.b.deepCopy();
            for (JsonObject old : r.user.t("sensor")) if (old.get("code").equals(row.get("code"))) row.add("id", old.get("id"));
            if (!row.has("id")) row.addProperty("id", id());
            upsert(r.user.t("sensor"), Collections.singletonList(row), "code");
            return "保存成功";
        });
        on("/front/user/glucometer/list", r -> {
            JsonArray a = list(r.user.t("sensor"), "starttime", "", "", r.max), out = new JsonArray();
            for (JsonElement e : a) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("starttime", date(ts(o, "starttime")));
                o.addProperty("expiretime", date(sensorEnd(r.user, e.getAsJsonObject())));
                out.add(o);
            }
            return out;
        });
        on("/front/user/glucometer/adjust/save", r -> {
            r.user.adjust = r.b.deepCopy();
            return "保存成功";
        });
        on("/front/user/glucometer/adjust/load", r -> r.user.adjust == null ? "" : r.user.adjust);

        // insulin delivery
        on("/front/user/checkdata/insulininfusion/save", r -> {
            r.user.t("bolus").add(withId(r.b));
            return "保存成功";
        });
        on("/front/user/checkdata/insulininfusion/list", r -> dated(r, r.user.t("bolus"), "time"));
        on("/front/user/checkdata/activeinsulin/save", r -> {
            upsert(r.user.t("iob"), r.rows(), "time");
            return "保存成功";
        });
        on("/front/user/checkdata/foundationrate/save", r -> {
            upsert(r.user.t("basal"), r.rows(), "time");
            return "保存成功";
        });
        on("/front/user/checkdata/foundationrate/list", r -> list(r.user.t("basal"), "time", r.s("begintime"), r.s("endtime"), r.max));
        on("/front/user/infusiondata/infusiontask/list", r -> { // oldest first: the app acts on the last one
            JsonArray a = new JsonArray();
            for (JsonElement e : dated(r, r.user.t("task"), "inserttime")) {
                if (r.s("state").isEmpty() || r.s("state").equals(e.getAsJsonObject().get("state").getAsString())) a.add(e);
            }
            JsonArray out = new JsonArray();
            for (int i = a.size() - 1; i >= 0; i--) out.add(a.get(i));
            return out;
        });
        on("/front/user/infusiondata/infusiontask/done", r -> {
            for (JsonObject t : r.user.t("task")) {
                if (t.get("id").getAsString().equals(r.s("id"))) {
                    t.addProperty("state", r.s("state"));
                    t.addProperty("complettime", r.s("complettime"));
                    return "保存成功";
                }
            }
            throw new Fault("任务不存在");
        });
        on("/front/user/infusiondata/infusionoverwrite/save", r -> {
            List<JsonObject> t = r.user.t("cover");
            if (r.s("id").isEmpty()) {
                t.add(withId(r.b));
            } else {
                JsonObject old = null;
                for (JsonObject o : t) if (o.get("id").getAsString().equals(r.s("id"))) old = o;
                if (old == null) throw new Fault("记录不存在");
                for (Map.Entry<String, JsonElement> e : r.b.entrySet()) old.add(e.getKey(), e.getValue());
            }
            return "保存成功";
        });
        on("/front/user/infusiondata/infusionoverwrite/list", r -> { // in the order they were made
            JsonArray a = new JsonArray();
            for (JsonObject o : r.user.t("cover")) a.add(o);
            return a;
        });
        on("/front/user/infusiondata/infusionoverwrite/remove/", r -> {
            if (!removeById(r.user.t("cover"), r.arg)) throw new Fault("记录不存在");
            return "删除成功";
        });

        // pump binding: one owner per pump MAC
        on("/front/user/insulinpump/bindinfo", r -> {
            String owner = pumps.get(r.s("code"));
            JsonObject o = new JsonObject();
            o.addProperty("code", r.s("code"));
            o.addProperty("state", owner != null && !owner.equals(r.user.phone) ? "B" : "A");
            JsonArray a = new JsonArray();
            a.add(o);
            return a;
        });
        on("/front/user/insulinpump/bind", r -> {
            String owner = pumps.get(r.s("code"));
            if (owner != null && !owner.equals(r.user.phone)) throw new Fault("该泵已被其他用户绑定");
            pumps.values().remove(r.user.phone);
            pumps.put(r.s("code"), r.user.phone);
            return "绑定成功";
        });
        on("/front/user/insulinpump/unbind", r -> {
            pumps.values().remove(r.user.phone);
            return "解绑成功";
        });

        // alarms: kept per user and logged
        for (String kind : new String[]{"highsugar", "lowsugar", "glucometerdown", "insulinpumpstate", "insulinpumpdown"}) {
            on("/front/user/alarm/" + kind, r -> {
                JsonObject a = withId(r.b);
                a.addProperty("kind", kind);
                if (!a.has("time")) a.addProperty("time", now());
                r.user.t("alarm").add(a);
                System.out.println("[standin] alarm from " + r.user.phone + ": " + a);
                return "";
            });
        }
    }

    private StandinServer() {
    }
}
