// Stand-in for the app's backend (gateway/ms-student), the outside news server, the OSS STS URL and the Aliyun OSS object store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public class StubServer {
    static final int OK = 0, TOKEN_MISSING = 2001, TOKEN_INVALID = 2002, TOKEN_REPLACED = 2004,
            BAD_PARAM = 1001, NO_ACCOUNT = 1002, BAD_CODE = 1003, NOT_FOUND = 1004, BAD_PASSWORD = 1005;
    static final String TOKEN_TYPE = "student", DEFAULT_BUCKET = "fly-elephant-img";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RND = new SecureRandom();
    private static final Object NO_ROUTE = new Object();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject state;
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    record Req(HttpExchange x, Map<String, String> q, JsonObject body) {
        String p(String k) {
            JsonElement e = body.get(k);
            return e != null && e.isJsonPrimitive() ? e.getAsString() : q.get(k);
        }
        int i(String k) {
            try { return Integer.parseInt(p(k).trim()); } catch (RuntimeException e) { throw new Fail(BAD_PARAM, "参数错误: " + k); }
        }
    }

    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String seed = Files.readString(Path.of(System.getProperty("stubserver.seed", "stubs/data/seed.json")));
        state = JsonParser.parseString(seed.replace("{server}", url())).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : state.remove("objects").getAsJsonObject().entrySet()) {
            objects.put(e.getKey(), java.util.Base64.getDecoder().decode(e.getValue().getAsString()));
        }
        state.add("sessions", new JsonObject());
        state.add("codes", new JsonObject());
        state.add("sts", new JsonObject());
        state.add("liveTokens", new JsonArray());
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server at " + s.url());
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public synchronized String lastCode(String phone) {
        JsonObject c = state.getAsJsonObject("codes").getAsJsonObject(phone);
        return c == null ? null : c.get("code").getAsString();
    }

    public JsonObject state() { return state; }

    public synchronized byte[] object(String bucket, String key) { return objects.get(bucket + "/" + key); }

    // ---- transport ----

    private void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) form(raw, (k, v) -> q.put(k, v));
            byte[] body = x.getRequestBody().readAllBytes();
            String host = Objects.toString(x.getRequestHeaders().getFirst("Host"), "");
            synchronized (this) {
                if (host.contains(".aliyuncs.com")) {
                    oss(x, host.substring(0, host.indexOf('.')), path.substring(1), q, body);
                    return;
                }
                String r = path.startsWith("/gateway/ms-student/") ? path.substring(20)
                        : path.startsWith("/ms-student/") ? path.substring(12) : path.substring(1);
                if (r.equals("aliyun/oss/getOssSts")) {
                    send(x, 200, "application/json; charset=utf-8", GSON.toJson(sts()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (r.equals("news/get")) {
                    send(x, 200, "application/json; charset=utf-8", GSON.toJson(news(q)).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject res = new JsonObject();
                try {
                    Object data = api(r, new Req(x, q, parseBody(body)));
                    if (data == NO_ROUTE) {
                        String[] bk = path.substring(1).split("/", 2);
                        if (bk.length == 2) oss(x, bk[0], bk[1], q, body);
                        else oss(x, DEFAULT_BUCKET, bk[0], q, body);
                        return;
                    }
                    res.addProperty("code", OK);
                    res.addProperty("message", "success");
                    res.addProperty("responseTime", now());
                    res.add("data", data == null ? null : GSON.toJsonTree(data));
                } catch (Fail f) {
                    res.addProperty("code", f.code);
                    res.addProperty("message", f.getMessage());
                    res.addProperty("responseTime", now());
                    res.add("data", null);
                }
                x.getResponseHeaders().add("Cache-Control", "no-store");
                send(x, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        if (type != null) exactHeader(x, "Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }

    /** Sets a response header under its exact name: the server would send "Content-type", which the OSS SDK's case-sensitive lookups miss. */
    @SuppressWarnings("unchecked")
    private static void exactHeader(HttpExchange x, String name, String value) {
        try {
            java.lang.reflect.Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            u.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) u.get(null);
            long map = unsafe.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            ((Map<String, List<String>>) unsafe.getObject(x.getResponseHeaders(), map)).put(name, List.of(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void form(String s, java.util.function.BiConsumer<String, String> out) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            out.accept(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject parseBody(byte[] b) {
        String s = new String(b, StandardCharsets.UTF_8).trim();
        JsonObject o = new JsonObject();
        try {
            if (s.startsWith("{")) return JsonParser.parseString(s).getAsJsonObject();
            form(s, o::addProperty);
        } catch (RuntimeException notJsonOrForm) {
            // object bytes on the OSS routes, or a malformed body: no parameters
        }
        return o;
    }

    // ---- backend ----

    private Object api(String r, Req q) {
        switch (r) {
            case "student/login/code": return sendCode(q, "login");
            case "student/update/code": return sendCode(q, "update");
            case "student/login": return login(q);
            case "student/update/password": {
                JsonObject par = account(q.p("account"));
                checkCode(q.p("account"), q.p("code"), "update");
                String pwd = Objects.toString(q.p("password"), "").trim();
                if (pwd.length() < 8 || pwd.length() > 16) throw new Fail(BAD_PARAM, "密码长度应为8-16位");
                par.addProperty("password", pwd);
                return null;
            }
            case "student/info": return userInfo(me(q));
            case "student/banner/list": {
                me(q);
                return map(sorted(all("banners", o -> true), "sort", false), o -> pick(o, "id", "pic"));
            }
            case "images/list": {
                int cls = classOf(me(q));
                return page(q, all("album", o -> i(o, "classId") == cls), o -> {
                    JsonObject a = pick(o, "id", "type", "thumbnail", "videoUrl", "createDate");
                    a.addProperty("imgs", GSON.toJson(o.get("imgs")));
                    return a;
                });
            }
            case "dynamic/list": {
                JsonObject me = me(q);
                int cls = classOf(me), sendType = q.i("sendType");
                return page(q, all("moments", o -> i(o, "classId") == cls && (sendType != 1 || i(o, "parentId") == i(me, "id"))), this::moment);
            }
            case "dynamic/detail": {
                int cls = classOf(me(q));
                return moment(find("moments", q.i("id"), o -> i(o, "classId") == cls, "动态不存在"));
            }
            case "dynamic/submit": return publishMoment(q, me(q));
            case "dynamic/submit/comments": {
                JsonObject me = me(q);
                int cls = classOf(me);
                JsonObject m = find("moments", q.i("dynamicId"), o -> i(o, "classId") == cls, "动态不存在");
                String content = Objects.toString(q.p("content"), "").trim();
                if (content.isEmpty()) throw new Fail(BAD_PARAM, "评论内容不能为空");
                JsonObject c = add("comments");
                c.add("momentId", m.get("id"));
                c.addProperty("parentId", i(me, "id"));
                c.addProperty("sendName", s(kid(me), "name"));
                c.addProperty("content", content);
                return null;
            }
            case "apply/list": {
                JsonObject me = me(q);
                return page(q, all("applies", o -> i(o, "parentId") == i(me, "id")), o -> {
                    JsonObject a = pick(o, "id", "type", "status", "refuse", "askOffType", "askOffStartTime", "askOffEndTime", "note", "createDate", "sendId");
                    a.addProperty("teacherName", s(byId("teachers", i(o, "sendId")), "name"));
                    return a;
                });
            }
            case "apply/submit/apply": {
                JsonObject me = me(q);
                int type = q.i("type");
                JsonObject t = teacher(me, q.i("sendId"));
                String note = Objects.toString(q.p("note"), "").trim();
                if (type != 1 && type != 2) throw new Fail(BAD_PARAM, "类型错误");
                if (type == 2 && note.isEmpty()) throw new Fail(BAD_PARAM, "提醒内容不能为空");
                if (type == 1 && (empty(q.p("askOffStartTime")) || empty(q.p("askOffEndTime")))) throw new Fail(BAD_PARAM, "请选择请假时间");
                JsonObject a = add("applies");
                a.addProperty("parentId", i(me, "id"));
                a.addProperty("type", type);
                a.add("sendId", t.get("id"));
                a.addProperty("askOffType", type == 1 ? q.i("askOffType") : 0);
                a.addProperty("note", note);
                a.addProperty("askOffStartTime", Objects.toString(q.p("askOffStartTime"), ""));
                a.addProperty("askOffEndTime", Objects.toString(q.p("askOffEndTime"), ""));
                a.addProperty("status", 0);
                a.addProperty("refuse", "");
                return null;
            }
            case "home/work/list": {
                JsonObject me = me(q);
                int cls = classOf(me);
                return page(q, all("homework", o -> i(o, "classId") == cls), o -> homework(o, me));
            }
            case "home/work/detail": {
                JsonObject me = me(q);
                int cls = classOf(me);
                JsonObject w = find("homework", q.i("id"), o -> i(o, "classId") == cls, "作业不存在");
                JsonObject d = homework(w, me), sub = submission(w, me);
                d.addProperty("note", sub == null ? "" : s(sub, "note"));
                d.addProperty("submitPictures", sub == null ? "[]" : GSON.toJson(sub.get("pictures")));
                return d;
            }
            case "home/work/submit": {
                JsonObject me = me(q);
                int cls = classOf(me);
                JsonObject w = find("homework", q.i("homeWorkId"), o -> i(o, "classId") == cls, "作业不存在");
                JsonObject sub = submission(w, me);
                if (sub == null) {
                    sub = add("submissions");
                    sub.add("homeWorkId", w.get("id"));
                    sub.add("studentId", me.get("studentId"));
                }
                sub.addProperty("parentId", i(me, "id"));
                sub.addProperty("note", Objects.toString(q.p("note"), ""));
                sub.add("pictures", pictures(q));
                sub.addProperty("createDate", now());
                return null;
            }
            case "version/feedBack": {
                JsonObject me = me(q);
                String text = Objects.toString(q.p("concant"), "").trim();
                if (text.isEmpty()) throw new Fail(BAD_PARAM, "反馈内容不能为空");
                JsonObject f = add("feedback");
                f.addProperty("parentId", i(me, "id"));
                f.addProperty("concant", text);
                f.addProperty("type", q.i("type"));
                return null;
            }
            case "version": {
                me(q);
                int side = q.i("deviceSide"), type = q.i("type");
                List<JsonObject> v = sorted(all("versions", o -> i(o, "deviceSide") == side && i(o, "type") == type), "versionCode", true);
                if (v.isEmpty()) throw new Fail(NOT_FOUND, "暂无版本信息");
                return v.get(0);
            }
            case "student/update/portrait":
            case "student/update/photo": {
                JsonObject me = me(q);
                String url = Objects.toString(q.p("portrait"), "");
                int type = q.i("type");
                if (url.isEmpty() || (type != 0 && type != 1)) throw new Fail(BAD_PARAM, "参数错误");
                (type == 0 ? me : kid(me)).addProperty(r.endsWith("photo") ? "photo" : "portrait", url);
                return null;
            }
            case "live/list": {
                int cls = classOf(me(q));
                return page(q, all("live", o -> i(o, "classId") == cls), o -> pick(o, "id", "name", "url"));
            }
            case "live/token": {
                me(q);
                JsonObject t = new JsonObject();
                t.addProperty("token", "at." + hex(16));
                t.addProperty("expires", System.currentTimeMillis() + 7 * 24 * 3600_000L);
                state.getAsJsonArray("liveTokens").add(t);
                return pick(t, "token");
            }
            case "address/book": {
                JsonObject me = me(q);
                int cls = classOf(me);
                List<Object> book = new ArrayList<>();
                for (JsonObject t : all("teachers", t -> has(t.getAsJsonArray("classIds"), cls))) {
                    JsonObject c = pick(t, "name", "account");
                    c.addProperty("relation", "老师");
                    c.add("portrait", t.get("icon"));
                    c.addProperty("studentName", "");
                    book.add(c);
                }
                for (JsonObject k : all("students", o -> i(o, "classId") == cls)) {
                    for (JsonObject p : all("parents", o -> i(o, "studentId") == i(k, "id"))) {
                        JsonObject c = pick(p, "name", "relation", "account", "portrait");
                        c.add("studentName", k.get("name"));
                        book.add(c);
                    }
                }
                return book;
            }
            case "student/images/u/list": return growth(me(q));
            case "student/today/clock": return attendance(me(q), q.p("date"));
            default: return NO_ROUTE;
        }
    }

    private Object sendCode(Req q, String purpose) {
        String acc = q.p("account");
        account(acc);
        JsonObject c = new JsonObject();
        c.addProperty("code", String.format("%06d", RND.nextInt(1_000_000)));
        c.addProperty("purpose", purpose);
        c.addProperty("expires", System.currentTimeMillis() + 5 * 60_000);
        c.addProperty("used", false);
        state.getAsJsonObject("codes").add(acc, c);
        System.out.println("[SMS] " + acc + " " + purpose + " code " + c.get("code").getAsString());
        return null;
    }

    private void checkCode(String acc, String code, String purpose) {
        JsonObject c = state.getAsJsonObject("codes").getAsJsonObject(acc);
        if (c == null || c.get("used").getAsBoolean() || !purpose.equals(s(c, "purpose")) || !s(c, "code").equals(code)
                || c.get("expires").getAsLong() < System.currentTimeMillis()) throw new Fail(BAD_CODE, "验证码错误或已失效");
        c.addProperty("used", true);
    }

    private Object login(Req q) {
        JsonObject par = account(q.p("account"));
        if (!empty(q.p("code"))) checkCode(q.p("account"), q.p("code"), "login");
        else if (empty(q.p("passWord")) || !q.p("passWord").equals(s(par, "password"))) throw new Fail(BAD_PASSWORD, "账号或密码错误");
        JsonObject sessions = state.getAsJsonObject("sessions");
        for (Map.Entry<String, JsonElement> e : sessions.entrySet()) {
            JsonObject s = e.getValue().getAsJsonObject();
            if (i(s, "parentId") == i(par, "id")) s.addProperty("replaced", true);
        }
        String token = hex(16);
        JsonObject s = new JsonObject();
        s.add("parentId", par.get("id"));
        s.addProperty("tokenType", TOKEN_TYPE);
        s.addProperty("replaced", false);
        sessions.add(token, s);
        par.addProperty("registrationId", Objects.toString(q.p("registrationId"), ""));
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("tokenType", TOKEN_TYPE);
        return d;
    }

    private JsonObject me(Req q) {
        String token = q.x().getRequestHeaders().getFirst("Authorization");
        if (empty(token)) throw new Fail(TOKEN_MISSING, "请先登录");
        JsonObject s = state.getAsJsonObject("sessions").getAsJsonObject(token);
        if (s == null || !TOKEN_TYPE.equals(q.x().getRequestHeaders().getFirst("TokenType"))) throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录");
        if (s.get("replaced").getAsBoolean()) throw new Fail(TOKEN_REPLACED, "您的账号已在其它设备登录，请重新登录");
        return byId("parents", i(s, "parentId"));
    }

    private JsonObject account(String acc) {
        List<JsonObject> p = all("parents", o -> s(o, "account").equals(acc));
        if (p.isEmpty()) throw new Fail(NO_ACCOUNT, "该手机号未注册");
        return p.get(0);
    }

    private JsonObject kid(JsonObject parent) { return byId("students", i(parent, "studentId")); }

    private int classOf(JsonObject parent) { return i(kid(parent), "classId"); }

    private JsonObject teacher(JsonObject me, int id) {
        JsonObject t = byId("teachers", id);
        if (t == null || !has(t.getAsJsonArray("classIds"), classOf(me))) throw new Fail(NOT_FOUND, "老师不存在");
        return t;
    }

    private JsonObject userInfo(JsonObject me) {
        JsonObject kid = kid(me), cls = byId("classes", i(kid, "classId")), u = pick(kid, "id", "name", "birthday", "createDate", "portrait", "photo");
        u.add("schoolName", byId("schools", i(cls, "schoolId")).get("name"));
        u.add("genderName", cls.get("genderName"));
        u.add("className", cls.get("className"));
        u.add("relation", me.get("relation"));
        u.add("parentName", me.get("name"));
        u.add("parentPortrait", me.get("portrait"));
        u.add("parentPhoto", me.get("photo"));
        u.add("parentList", GSON.toJsonTree(map(all("parents", o -> i(o, "studentId") == i(kid, "id")), o -> pick(o, "name", "relation", "account"))));
        u.add("teacherClassList", GSON.toJsonTree(map(all("teachers", t -> has(t.getAsJsonArray("classIds"), i(cls, "id"))), t -> {
            JsonObject b = new JsonObject();
            b.add("teacherId", t.get("id"));
            b.add("teacherName", t.get("name"));
            return b;
        })));
        return u;
    }

    private Object publishMoment(Req q, JsonObject me) {
        int type = q.i("type");
        JsonObject t = teacher(me, q.i("auditId"));
        String content = Objects.toString(q.p("content"), "").trim();
        if (content.isEmpty()) throw new Fail(BAD_PARAM, "内容不能为空");
        if (type < -1 || type > 1) throw new Fail(BAD_PARAM, "类型错误");
        if (type == 1 && empty(q.p("videoUrl"))) throw new Fail(BAD_PARAM, "视频不能为空");
        JsonObject m = add("moments");
        m.addProperty("classId", classOf(me));
        m.add("parentId", me.get("id"));
        m.add("auditId", t.get("id"));
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.add("pictures", pictures(q));
        m.addProperty("thumbnail", Objects.toString(q.p("thumbnail"), ""));
        m.addProperty("videoUrl", Objects.toString(q.p("videoUrl"), ""));
        return null;
    }

    private static JsonArray pictures(Req q) {
        JsonElement e = q.body().get("pictures");
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private JsonObject moment(JsonObject m) {
        JsonObject par = byId("parents", i(m, "parentId")), o = pick(m, "id", "type", "content", "thumbnail", "videoUrl", "createDate", "auditId");
        o.addProperty("pictures", GSON.toJson(m.get("pictures")));
        o.add("parentName", par.get("name"));
        o.add("parentPortrait", par.get("portrait"));
        o.add("sendName", par.get("name"));
        List<JsonObject> cs = sorted(all("comments", c -> i(c, "momentId") == i(m, "id")), "id", true);
        JsonObject list = new JsonObject();
        list.addProperty("total", cs.size());
        list.add("records", GSON.toJsonTree(map(cs, c -> pick(c, "id", "sendName", "content", "createDate"))));
        o.add("dynamicCommentsList", list);
        return o;
    }

    private JsonObject submission(JsonObject w, JsonObject me) {
        List<JsonObject> s = all("submissions", o -> i(o, "homeWorkId") == i(w, "id") && i(o, "studentId") == i(me, "studentId"));
        return s.isEmpty() ? null : s.get(0);
    }

    private JsonObject homework(JsonObject w, JsonObject me) {
        JsonObject t = byId("teachers", i(w, "teacherId")), o = pick(w, "id", "workContent", "online", "createDate");
        o.add("teacherName", t.get("name"));
        o.add("teacherIcon", t.get("icon"));
        o.addProperty("pictures", GSON.toJson(w.get("pictures")));
        o.addProperty("studentStatus", submission(w, me) == null ? -1 : 1);
        return o;
    }

    private List<JsonObject> growth(JsonObject me) {
        Map<String, Map<String, JsonArray>> years = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject g : sorted(all("growth", o -> i(o, "studentId") == i(me, "studentId")), "id", true)) {
            String date = s(g, "createDate").substring(0, 10);
            JsonObject img = new JsonObject();
            img.add("imgUrl", g.get("imgUrl"));
            years.computeIfAbsent(date.substring(0, 4), y -> new TreeMap<>(Comparator.reverseOrder()))
                    .computeIfAbsent(date, d -> new JsonArray()).add(img);
        }
        List<JsonObject> out = new ArrayList<>();
        years.forEach((y, dates) -> {
            JsonObject year = new JsonObject();
            JsonArray list = new JsonArray();
            dates.forEach((d, imgs) -> {
                JsonObject day = new JsonObject();
                day.addProperty("dateName", d);
                day.add("imagesList", imgs);
                list.add(day);
            });
            year.addProperty("yearName", y);
            year.add("dateList", list);
            out.add(year);
        });
        return out;
    }

    private JsonObject attendance(JsonObject me, String date) {
        String[] ymd = Objects.toString(date, "").trim().split("-");
        String day;
        try {
            day = String.format("%04d-%02d-%02d", Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        } catch (RuntimeException e) {
            throw new Fail(BAD_PARAM, "日期格式错误");
        }
        JsonObject kid = kid(me);
        List<JsonObject> a = all("attendance", o -> i(o, "studentId") == i(kid, "id") && s(o, "date").equals(day));
        JsonObject d = a.isEmpty() ? new JsonObject() : pick(a.get(0), "id");
        d.add("name", kid.get("name"));
        for (String k : new String[]{"checkStartTime", "checkStartPhoto", "checkEndTime", "checkEndPhoto", "temperature"}) {
            d.addProperty(k, a.isEmpty() ? "" : s(a.get(0), k));
        }
        return d;
    }

    // ---- news server ----

    private JsonObject news(Map<String, String> q) {
        String channel = q.getOrDefault("channel", "");
        int num = parse(q.get("num"), 10), start = parse(q.get("start"), 0);
        List<JsonObject> all = sorted(all("news", o -> channel.isEmpty() || channel.equals(s(o, "category"))), "time", true);
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(all.size(), start + num); i++) {
            list.add(pick(all.get(i), "title", "time", "src", "category", "pic", "content", "url", "weburl"));
        }
        JsonObject result = new JsonObject(), res = new JsonObject();
        result.addProperty("channel", channel);
        result.addProperty("num", list.size());
        result.add("list", list);
        res.addProperty("status", 0);
        res.addProperty("msg", "ok");
        res.add("result", result);
        return res;
    }

    // ---- OSS: STS and the object store ----

    private JsonObject sts() {
        JsonObject c = new JsonObject();
        c.addProperty("StatusCode", 200);
        c.addProperty("AccessKeyId", "STS." + hex(8));
        c.addProperty("AccessKeySecret", hex(16));
        c.addProperty("SecurityToken", hex(24));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.addProperty("Expiration", f.format(new Date(System.currentTimeMillis() + 3600_000)));
        state.getAsJsonObject("sts").add(c.get("AccessKeyId").getAsString(), c);
        return c;
    }

    private void oss(HttpExchange x, String bucket, String key, Map<String, String> q, byte[] body) throws IOException {
        String m = x.getRequestMethod(), id = bucket + "/" + key, auth = x.getRequestHeaders().getFirst("Authorization");
        x.getResponseHeaders().set("x-oss-request-id", hex(12));
        if (!m.equals("GET")) {
            // writes need the STS credentials handed out above (public-read bucket: GET is open)
            String keyId = auth != null && auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.indexOf(':')) : "";
            JsonObject c = state.getAsJsonObject("sts").getAsJsonObject(keyId);
            // Only the access key id and the security token are checked here, while OSS also
            // verifies the request signature against the access key secret; this stub never does
            // that.
            if (c == null || !s(c, "SecurityToken").equals(x.getRequestHeaders().getFirst("x-oss-security-token"))) {
                ossError(x, 403, "AccessDenied", "Unknown AccessKeyId or security token");
                return;
            }
        }
        if (m.equals("GET")) {
            byte[] b = objects.get(id);
            // A Range header is ignored here and the whole object always comes back with status
            // 200, while OSS returns only the requested bytes with 206.
            if (b == null) { ossError(x, 404, "NoSuchKey", "The specified key does not exist."); return; }
            x.getResponseHeaders().set("ETag", '"' + md5(b) + '"');
            send(x, 200, objectTypes.getOrDefault(id, type(key)), b);
        } else if (m.equals("POST") && q.containsKey("uploads")) {
            String uploadId = hex(16);
            uploads.put(uploadId, new TreeMap<>());
            type(id, x.getRequestHeaders().getFirst("Content-Type"));
            send(x, 200, "application/xml", xml("InitiateMultipartUploadResult", "Bucket", bucket, "Key", key, "UploadId", uploadId));
        } else if (m.equals("PUT") && q.containsKey("uploadId")) {
            TreeMap<Integer, byte[]> parts = uploads.get(q.get("uploadId"));
            if (parts == null) { ossError(x, 404, "NoSuchUpload", "The specified upload does not exist."); return; }
            parts.put(parse(q.get("partNumber"), 0), body);
            x.getResponseHeaders().set("ETag", '"' + md5(body) + '"');
            send(x, 200, null, new byte[0]);
        } else if (m.equals("POST") && q.containsKey("uploadId")) {
            TreeMap<Integer, byte[]> parts = uploads.remove(q.get("uploadId"));
            if (parts == null) { ossError(x, 404, "NoSuchUpload", "The specified upload does not exist."); return; }
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            // Parts are joined in the order the completion body lists their numbers, and the
            // listed ETags are never compared with the stored parts, unlike OSS, which rejects a
            // part whose ETag does not match.
            java.util.regex.Matcher pn = java.util.regex.Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            while (pn.find()) {
                byte[] p = parts.get(Integer.parseInt(pn.group(1)));
                if (p == null) { ossError(x, 400, "InvalidPart", "Part " + pn.group(1) + " was not uploaded."); return; }
                all.write(p);
            }
            objects.put(id, all.toByteArray());
            String etag = md5(objects.get(id)) + "-" + parts.size();
            // Location is this server's path-style URL, while OSS returns a URL on the bucket's
            // own host.
            send(x, 200, "application/xml", xml("CompleteMultipartUploadResult", "Location", url() + "/" + id, "Bucket", bucket, "Key", key, "ETag", '"' + etag + '"'));
        } else if (m.equals("PUT")) {
            objects.put(id, body);
            type(id, x.getRequestHeaders().getFirst("Content-Type"));
            x.getResponseHeaders().set("ETag", '"' + md5(body) + '"');
            send(x, 200, null, new byte[0]);
        } else {
            // DELETE and HEAD end here with 405, and without valid STS credentials they are
            // refused earlier with 403, while OSS deletes the object or returns its metadata.
            ossError(x, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private void type(String id, String contentType) {
        if (empty(contentType)) objectTypes.remove(id);
        else objectTypes.put(id, contentType);
    }

    private void ossError(HttpExchange x, int status, String code, String msg) throws IOException {
        send(x, status, "application/xml", xml("Error", "Code", code, "Message", msg,
                "RequestId", x.getResponseHeaders().getFirst("x-oss-request-id"), "HostId", "127.0.0.1"));
    }

    private static byte[] xml(String root, String... kv) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(root).append('>');
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            b.append('<').append(kv[i]).append('>').append(v).append("</").append(kv[i]).append('>');
        }
        return b.append("</").append(root).append('>').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String type(String key) {
        String k = key.toLowerCase();
        return k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
                : k.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    // ---- state helpers ----

    private List<JsonObject> all(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(name)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject byId(String name, int id) {
        List<JsonObject> l = all(name, o -> i(o, "id") == id);
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject find(String name, int id, Predicate<JsonObject> visible, String missing) {
        JsonObject o = byId(name, id);
        if (o == null || !visible.test(o)) throw new Fail(NOT_FOUND, missing);
        return o;
    }

    // appends a new record with the next id and createDate = now
    private JsonObject add(String name) {
        JsonArray a = state.getAsJsonArray(name);
        int id = 0;
        for (JsonElement e : a) id = Math.max(id, i(e.getAsJsonObject(), "id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id + 1);
        o.addProperty("createDate", now());
        a.add(o);
        return o;
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String key, boolean desc) {
        Comparator<JsonObject> c = Comparator.comparing((JsonObject o) -> o.get(key).getAsString(),
                Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
        l.sort(desc ? c.reversed() : c);
        return l;
    }

    private Map<String, Object> page(Req q, List<JsonObject> l, Function<JsonObject, Object> f) {
        int n = q.q().containsKey("pageNumber") ? q.i("pageNumber") : 1, size = q.q().containsKey("pageSize") ? q.i("pageSize") : 10;
        if (n < 1 || size < 1) throw new Fail(BAD_PARAM, "分页参数错误");
        sorted(l, "id", true);
        List<JsonObject> part = (long) (n - 1) * size >= l.size() ? List.of() : l.subList((n - 1) * size, Math.min(l.size(), n * size));
        Map<String, Object> d = new java.util.LinkedHashMap<>();
        d.put("records", map(part, f));
        d.put("total", l.size());
        return d;
    }

    private static <T> List<T> map(List<JsonObject> l, Function<JsonObject, T> f) {
        List<T> out = new ArrayList<>();
        for (JsonObject o : l) out.add(f.apply(o));
        return out;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }

    private static boolean has(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    private static int i(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsInt() : 0; }

    private static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static int parse(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte v : b) s.append(String.format("%02x", v));
        return s.toString();
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte v : java.security.MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02X", v));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
