/*
 * Stand-in of the watch service that the app talks to (a server that commands watches, which can't
 * be had here). A small in-memory HTTP server (the JDK's HttpServer with Gson) on 127.0.0.1 and a
 * free port, started in-process by the tests and by the start command (RunApp). It does the real
 * work of each call that SWHttpApi and FileApi make: accounts and tokens, watches bound to users
 * with their details and the admin flag, the watch's settings and parameters, alarms, safety
 * zones, chat messages both ways, the upload token and file upload and download. Commands meant
 * for a watch (remote shutdown, restart, parameter writes) are recorded in `commands`; nothing is
 * commanded.
 * The public methods below the HTTP part play the watch's side for tests.
 */
package com.brasavel.watchservice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class WatchService {

    public static class Account {
        public long memberId;
        public String username, password, tel, nickName, token;
    }

    public static class Watch {
        public long holderId;
        public String holderName, devicetype, imei, sim, sex, height, weight, grade, birthday, relation,
                fullAvatar, startHours, endHours;
        public String isMoveRemind = "false", staticOpen = "false";
        public int audioTypes = 4;
        public boolean deviceOffAlarm;
        /** memberId -> admin */
        public final Map<Long, Boolean> members = new LinkedHashMap<>();
        public final List<JsonObject> alarms = new ArrayList<>();
        public final List<JsonObject> zones = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final AtomicLong ids = new AtomicLong(100);
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Long, Watch> watches = new LinkedHashMap<>();
    /** Messages from the watches (direction 0) and to them (direction 1). */
    public final List<JsonObject> messages = new ArrayList<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Commands for the watches, e.g. "shutdown 7", "restart 7" or "param5 true 7". */
    public final List<String> commands = new ArrayList<>();
    private String uploadToken = UUID.randomUUID().toString();

    private WatchService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WatchService start() throws IOException {
        return new WatchService();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's server_url points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("files/")) {
                byte[] file = files.get(path.substring("files/".length()));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (path.equals("file/upload")) {
                if (!uploadToken.equals(ex.getRequestHeaders().getFirst("UpToken"))) {
                    send(ex, 401, new byte[0]);
                    return;
                }
                String name = UUID.randomUUID() + "_" + URLDecoder.decode(
                        ex.getRequestURI().getRawQuery().substring("name=".length()), "UTF-8");
                files.put(name, body);
                JsonObject answer = new JsonObject();
                answer.addProperty("file", name);
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject p = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Account caller = byToken(ex.getRequestHeaders().getFirst("Authorization"));
                Object answer = caller == null && !path.startsWith("oauth2/") && !path.startsWith("member/register")
                        && !path.startsWith("member/password") ? new Refusal("401", "not logged in") : call(path, p);
                JsonObject reply = new JsonObject();
                if (answer instanceof Refusal) {
                    reply.addProperty("code", ((Refusal) answer).code);
                    reply.addProperty("message", ((Refusal) answer).message);
                } else {
                    reply.addProperty("code", "0");
                    reply.addProperty("message", "ok");
                    reply.add("object", gson.toJsonTree(answer));
                }
                send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    private static class Refusal {
        final String code, message;

        Refusal(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private Object call(String path, JsonObject p) {
        switch (path) {
            case "member/register": {
                if (accounts.containsKey(str(p, "username"))) {
                    return new Refusal("20003", "account exists");
                }
                addAccount(str(p, "username"), str(p, "password"), null);
                return null;
            }
            case "member/password/reset":
                return accounts.containsKey(str(p, "username")) ? null : new Refusal("20002", "no such member");
            case "oauth2/token": {
                Account a = accounts.get(str(p, "username"));
                if (a == null) {
                    return new Refusal("20002", "no such member");
                }
                if (!a.password.equals(str(p, "password"))) {
                    return new Refusal("20001", "wrong password");
                }
                a.token = UUID.randomUUID().toString();
                JsonObject o = new JsonObject();
                o.addProperty("access_token", a.token);
                o.addProperty("alias", "alias_" + a.memberId);
                o.addProperty("fileUrl", url() + "files/");
                o.addProperty("upToken", uploadToken);
                o.addProperty("memberId", a.memberId);
                return o;
            }
            case "member/info": {
                Account a = byId(p.get("memberId").getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("memberId", a.memberId);
                o.addProperty("nickName", a.nickName);
                o.addProperty("mobile", a.username);
                o.addProperty("tel", a.tel);
                return o;
            }
            case "member/tel":
                byId(p.get("memberId").getAsLong()).tel = str(p, "tel");
                return null;
            case "holder/bind": {
                Watch w = byImei(str(p, "imei"));
                if (w == null) {
                    return new Refusal("30001", "no such watch");
                }
                long memberId = p.get("memberId").getAsLong();
                w.members.put(memberId, w.members.isEmpty() || w.members.getOrDefault(memberId, false));
                return holder(w, memberId);
            }
            case "holder/list": {
                long userId = p.get("userId").getAsLong();
                List<JsonObject> list = new ArrayList<>();
                for (Watch w : watches.values()) {
                    if (w.members.containsKey(userId)) {
                        list.add(holder(w, userId));
                    }
                }
                return list;
            }
            case "holder/detail": {
                Watch w = watch(p);
                JsonObject o = new JsonObject();
                o.addProperty("holderId", w.holderId);
                o.addProperty("monitorId", p.get("monitorId").getAsLong());
                o.addProperty("name", w.holderName);
                o.addProperty("gender", w.sex);
                o.addProperty("height", w.height);
                o.addProperty("weight", w.weight);
                o.addProperty("grade", w.grade);
                o.addProperty("birthday", w.birthday);
                o.addProperty("relation", w.relation);
                o.addProperty("sim", w.sim);
                o.addProperty("avatar", w.fullAvatar);
                o.addProperty("deviceType", w.devicetype);
                o.addProperty("admin", w.members.getOrDefault(p.get("monitorId").getAsLong(), false));
                return o;
            }
            case "holder/update": {
                JsonObject d = p.getAsJsonObject("detail");
                Watch w = watch(d);
                w.holderName = str(d, "name");
                w.sex = str(d, "gender");
                w.height = str(d, "height");
                w.weight = str(d, "weight");
                w.grade = str(d, "grade");
                w.birthday = str(d, "birthday");
                w.relation = str(d, "relation");
                w.sim = str(d, "sim");
                String photo = str(p, "photo");
                if (photo == null) {
                    return "";
                }
                String name = "avatar_" + w.holderId + "_" + ids.incrementAndGet() + ".jpg";
                files.put(name, java.util.Base64.getDecoder().decode(photo));
                w.fullAvatar = url() + "files/" + name;
                return w.fullAvatar;
            }
            case "watch/audio/get": {
                JsonObject o = new JsonObject();
                o.addProperty("audioTypes", watch(p).audioTypes);
                return o;
            }
            case "watch/audio/set":
                watch(p).audioTypes = p.get("audioType").getAsInt();
                return null;
            case "watch/power":
                commands.add((p.get("type").getAsInt() == 1 ? "shutdown " : "restart ") + watch(p).holderId);
                return null;
            case "watch/params/get": {
                JsonObject o = new JsonObject();
                o.addProperty("deviceOffAlarm", watch(p).deviceOffAlarm);
                return o;
            }
            case "watch/params/set":
                if (p.get("index").getAsInt() != 5) {
                    return new Refusal("10001", "unknown parameter");
                }
                watch(p).deviceOffAlarm = p.get("value").getAsBoolean();
                commands.add("param5 " + watch(p).deviceOffAlarm + " " + watch(p).holderId);
                return null;
            case "watch/remind/move":
                watch(p).isMoveRemind = String.valueOf("1".equals(str(p, "open")));
                return null;
            case "watch/remind/static": {
                Watch w = watch(p);
                w.staticOpen = String.valueOf("1".equals(str(p, "open")));
                w.startHours = str(p, "startHours");
                w.endHours = str(p, "endHours");
                return null;
            }
            case "alarm/list":
                return watch(p).alarms;
            case "alarm/create": {
                JsonObject alarm = p.getAsJsonObject("alarm");
                alarm.addProperty("alarmId", ids.incrementAndGet());
                setRepeatFlag(alarm);
                watch(p).alarms.add(alarm);
                JsonObject o = new JsonObject();
                o.addProperty("alarmId", alarm.get("alarmId").getAsLong());
                return o;
            }
            case "alarm/update": {
                JsonObject alarm = p.getAsJsonObject("alarm");
                List<JsonObject> alarms = watch(p).alarms;
                setRepeatFlag(alarm);
                alarms.set(alarms.indexOf(alarm(alarms, alarm.get("alarmId").getAsLong())), alarm);
                return null;
            }
            case "alarm/delete":
                watch(p).alarms.remove(alarm(watch(p).alarms, p.get("alarmId").getAsLong()));
                return null;
            case "alarm/status":
                alarm(watch(p).alarms, p.get("alarmId").getAsLong()).addProperty("status", p.get("status").getAsBoolean());
                return null;
            case "zone/list":
                return watch(p).zones;
            case "zone/add":
            case "zone/edit": {
                List<JsonObject> zones = watch(p).zones;
                JsonObject zone = new JsonObject();
                zone.addProperty("barrierId", path.equals("zone/add") ? "zone" + ids.incrementAndGet() : str(p, "barrierId"));
                zone.add("railName", p.get("address"));
                zone.add("address", p.get("remarks"));
                for (String key : new String[]{"latitude", "longitude", "radius", "weekTime", "startHours", "endHours"}) {
                    zone.add(key, p.get(key));
                }
                zones.removeIf(z -> str(z, "barrierId").equals(str(zone, "barrierId")));
                zones.add(zone);
                return str(zone, "barrierId");
            }
            case "chat/list": {
                long userId = p.get("userId").getAsLong(), holderId = p.get("friendId").getAsLong();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : messages) {
                    if (m.get("direction").getAsInt() == 0 && m.get("userId").getAsLong() == userId
                            && m.get("holderId").getAsLong() == holderId
                            && m.get("msgId").getAsLong() > p.get("startMsgId").getAsLong()) {
                        list.add(m);
                    }
                }
                return list;
            }
            case "chat/send":
            case "chat/send2": {
                JsonObject msg = p.getAsJsonObject("msg");
                JsonObject m = new JsonObject();
                m.addProperty("msgId", ids.incrementAndGet());
                m.addProperty("direction", 1);
                m.addProperty("userId", Long.parseLong(str(msg, "from")));
                m.addProperty("holderId", Long.parseLong(str(msg, "to")));
                m.add("msgType", msg.get("msgType"));
                m.add("msg", msg.get("msg"));
                m.add("length", msg.get("length"));
                m.addProperty("msgTime", System.currentTimeMillis());
                messages.add(m);
                return m;
            }
            case "file/token":
                return uploadToken;
            default:
                return new Refusal("404", "no such call: " + path);
        }
    }

    private JsonObject holder(Watch w, long memberId) {
        JsonObject o = gson.toJsonTree(w).getAsJsonObject();
        o.remove("members");
        o.remove("alarms");
        o.remove("zones");
        o.addProperty("isAdmin", w.members.getOrDefault(memberId, false) ? 1 : 0);
        o.addProperty("monitorId", memberId);
        return o;
    }

    private static JsonObject alarm(List<JsonObject> alarms, long alarmId) {
        for (JsonObject a : alarms) {
            if (a.get("alarmId").getAsLong() == alarmId) {
                return a;
            }
        }
        throw new IllegalArgumentException("no alarm " + alarmId);
    }

    private Watch watch(JsonObject p) {
        return watches.get(p.get("holderId").getAsLong());
    }

    private Account byToken(String authorization) {
        for (Account a : accounts.values()) {
            if (a.token != null && ("Bearer " + a.token).equals(authorization)) {
                return a;
            }
        }
        return null;
    }

    private Account byId(long memberId) {
        for (Account a : accounts.values()) {
            if (a.memberId == memberId) {
                return a;
            }
        }
        throw new IllegalArgumentException("no member " + memberId);
    }

    private Watch byImei(String imei) {
        for (Watch w : watches.values()) {
            if (w.imei.equals(imei)) {
                return w;
            }
        }
        return null;
    }

    /** As the service does: 1 when the alarm's repeat expression has any day, else 0. */
    private static void setRepeatFlag(JsonObject alarm) {
        String days = str(alarm, "repeatExpression");
        alarm.addProperty("repeatFlag", days != null && days.contains("1") ? 1 : 0);
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the watch's side, for tests ----

    /** password: the MD5 hex the app sends. */
    public synchronized Account addAccount(String username, String password, String tel) {
        Account a = new Account();
        a.memberId = ids.incrementAndGet();
        a.username = username;
        a.password = password;
        a.tel = tel;
        a.nickName = username;
        accounts.put(username, a);
        return a;
    }

    /** Logs the account in as the app would, for tests that start a screen directly. */
    public synchronized String tokenFor(Account a) {
        a.token = UUID.randomUUID().toString();
        return a.token;
    }

    public synchronized Watch addWatch(String imei, String name, String devicetype) {
        Watch w = new Watch();
        w.holderId = ids.incrementAndGet();
        w.imei = imei;
        w.holderName = name;
        w.devicetype = devicetype;
        watches.put(w.holderId, w);
        return w;
    }

    public synchronized void bind(Watch w, Account a, boolean admin) {
        w.members.put(a.memberId, admin);
    }

    /** The watch sends a message to the member; a file (voice, image) is stored for download. */
    public synchronized JsonObject watchSends(Watch w, Account to, int msgType, String msg, byte[] file) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", ids.incrementAndGet());
        m.addProperty("direction", 0);
        m.addProperty("userId", to.memberId);
        m.addProperty("holderId", w.holderId);
        m.addProperty("msgType", msgType);
        m.addProperty("msg", msg);
        m.addProperty("msgTime", System.currentTimeMillis());
        if (file != null) {
            String name = "watch_" + m.get("msgId").getAsLong() + "_" + msg;
            files.put(name, file);
            m.addProperty("url", url() + "files/" + name);
        }
        messages.add(m);
        return m;
    }

    /** The upload token accepted now (the app gets it at login). */
    public synchronized String uploadToken() {
        return uploadToken;
    }

    /** A new upload token: the one the app holds is refused (401) until it asks again. */
    public synchronized void renewUploadToken() {
        uploadToken = UUID.randomUUID().toString();
    }
}
