/*
 * Stand-in for the bus company's server, which cannot be had here. It answers the calls the
 * driver app makes (shared/SERVER.md), keeps all state in memory and does the real work: SMS
 * codes, passwords, tokens, tasks, tickets, complaints, GPS fixes and avatars. JDK only.
 *
 * Start:  java stubs/server/BusServer.java <seed-file> [port]      (port 805 by default)
 * The app's host names reach it through stubs/server/hosts (-Djdk.net.hosts.file=...).
 * The "SMS" with a code is printed on standard output as:  SMS <mobile> <code>
 * Task lists and complaints come 10 a page when the call names a page (from 1).
 *
 * Seed file, from the dispatch office: one record a line, fields split by '|', '#' starts a
 * comment line.
 *   task|id|driver mobile|linename|startpoint_name|endpoint_name|taskdate|maxseat|restseat|type|vehicle_no_code|flag
 *   ticket|task id|ticket password
 *   reply|driver mobile|jointime|content|recontent|rejointime      (an earlier complaint, answered)
 *   profile|driver mobile|key=value|key=value...                   (office data of a driver)
 * taskdate is "yyyy-MM-dd HH:mm:ss"; flag 1 assigned, 2 departed, 3 finished.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusServer {
    static final String[] PROFILE_FIELDS = {"id", "name", "mobile", "password", "birthday", "jointime", "sex",
            "email", "qq", "photourl_headicon", "photourl_driverlicense", "driverlicensedeadtime", "cardid",
            "photourl_card", "congyeid", "photourl_congye", "congyedeadtime", "lastgpstime", "lastlat", "lastlng",
            "lastspeed", "lastdirection", "device", "flag", "selfintroduce", "belong2groupid", "belong2groupname",
            "star", "licencecode"};
    static final String[] TASK_FIELDS = {"id", "mobile", "linename", "startpoint_name", "endpoint_name", "taskdate",
            "maxseat", "restseat", "type", "vehicle_no_code", "flag"};
    static final int PAGE_SIZE = 10;

    final Map<String, Map<String, Object>> drivers = new HashMap<>();
    final Map<String, Map<String, Object>> profiles = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();          // mobile -> {code, sent at ms}
    final Map<String, String> tokens = new HashMap<>();           // token -> mobile
    final List<Map<String, Object>> tasks = new ArrayList<>();
    final Map<String, List<String>> tickets = new HashMap<>();
    final List<Map<String, Object>> proposes = new ArrayList<>(); // oldest first
    final List<Map<String, Object>> fixes = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        BusServer server = new BusServer();
        if (args.length > 0) {
            server.readSeed(Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8));
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 805;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/busapp/index.php/", ex -> server.handle(ex, "/busapp/index.php/"));
        http.createContext("/api/index.php/", ex -> server.handle(ex, "/api/index.php/"));
        http.createContext("/res/", ex -> server.image(ex, "/res"));
        http.createContext("/bus/", ex -> server.image(ex, "/bus"));
        http.start();
        System.out.println("BusServer listening on 127.0.0.1:" + port);
    }

    void readSeed(List<String> lines) {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "task":
                    Map<String, Object> task = new LinkedHashMap<>();
                    for (int i = 0; i < TASK_FIELDS.length; i++) {
                        task.put(TASK_FIELDS[i], f[i + 1]);
                    }
                    for (String n : new String[]{"maxseat", "restseat", "type"}) {
                        task.put(n, Integer.parseInt((String) task.get(n)));
                    }
                    tasks.add(task);
                    break;
                case "ticket":
                    tickets.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]);
                    break;
                case "reply":
                    proposes.add(propose(f[1], f[2], f[3], f[4], f[5]));
                    break;
                case "profile":
                    Map<String, Object> profile = profiles.computeIfAbsent(f[1], k -> new HashMap<>());
                    for (int i = 2; i < f.length; i++) {
                        profile.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown seed record: " + line);
            }
        }
    }

    static Map<String, Object> propose(String mobile, String jointime, String content, String recontent, String rejointime) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("mobile", mobile);
        p.put("content", content);
        p.put("jointime", jointime);
        p.put("recontent", recontent);
        p.put("rejointime", rejointime);
        return p;
    }

    /** A failed call: errorCode as the app's AssistantUtil.errorCodeAlertMessage knows them. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    void handle(HttpExchange ex, String prefix) throws IOException {
        String method = ex.getRequestURI().getPath().substring(prefix.length()).replaceAll("/+$", "");
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> params = type != null && type.startsWith("multipart/form-data")
                ? multipart(body, type.substring(type.indexOf("boundary=") + 9))
                : form(new String(body, StandardCharsets.UTF_8));
        if (method.equals("Extra/Driver/get_protocol")) {
            send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>司机协议</title></head><body><h1>司机使用协议</h1>"
                    + "<p>司机须按排班准时发车，到站后确认完成任务，并如实上报车辆位置。</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reply;
        synchronized (this) {
            try {
                reply = "{\"success\":true,\"data\":" + json(call(method, params)) + "}";
            } catch (Failure f) {
                reply = "{\"success\":false,\"errorCode\":" + f.code + ",\"errorMsg\":" + json(f.getMessage()) + "}";
            }
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    Object call(String method, Map<String, Object> p) throws Failure {
        switch (method) {
            case "Extra/Driver/regist_sendsms": {
                String mobile = mobile(p);
                String[] last = codes.get(mobile);
                if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60000) {
                    throw new Failure(10, "验证码60秒内不重发");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
                System.out.println("SMS " + mobile + " " + code);
                System.out.flush();
                return "验证码已发送";
            }
            case "Extra/Driver/regist_submit": {
                String mobile = mobile(p);
                String pwd = need(p, "pwd");
                if (drivers.containsKey(mobile)) {
                    throw new Failure(22, "该账号已存在");
                }
                useCode(mobile, need(p, "code"));
                Map<String, Object> driver = new LinkedHashMap<>();
                for (String field : PROFILE_FIELDS) {
                    driver.put(field, "");
                }
                driver.putAll(profiles.getOrDefault(mobile, new HashMap<>()));
                driver.put("id", String.valueOf(drivers.size() + 1));
                driver.put("mobile", mobile);
                driver.put("password", pwd);
                driver.put("device", need(p, "device"));
                driver.put("jointime", now());
                driver.put("flag", "1");
                drivers.put(mobile, driver);
                return "注册成功";
            }
            case "Extra/Driver/passwordsignin": {
                Map<String, Object> driver = driver(mobile(p));
                if (!driver.get("password").equals(need(p, "psw"))) {
                    throw new Failure(3, "密码错误");
                }
                driver.put("device", need(p, "device"));
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.put(token, (String) driver.get("mobile"));
                return token;
            }
            case "Extra/Driver/dochangepsw": {
                Map<String, Object> driver = driver(mobile(p));
                String psw = need(p, "psw");
                useCode((String) driver.get("mobile"), need(p, "code"));
                driver.put("password", psw);
                return "密码修改成功";
            }
            case "Personal/Driver/get_driver_info": {
                Map<String, Object> info = new LinkedHashMap<>(signedIn(p));
                info.remove("password");
                return info;
            }
            case "Personal/Driver/get_driver_task_today":
            case "Personal/Driver/get_driver_task_having":
            case "Personal/Driver/get_driver_task_finished": {
                String mobile = (String) signedIn(p).get("mobile");
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> task : tasks) {
                    boolean finished = "3".equals(task.get("flag"));
                    boolean wanted = method.endsWith("finished") ? finished
                            : !finished && (method.endsWith("having") || ((String) task.get("taskdate")).startsWith(today));
                    if (wanted && task.get("mobile").equals(mobile)) {
                        list.add(task);
                    }
                }
                return p.containsKey("page") ? page(list, p) : list;
            }
            case "Personal/Driver/put_car_start": {
                Map<String, Object> task = task(p);
                if (!"1".equals(task.get("flag"))) {
                    throw new Failure(3, "该任务不能发车");
                }
                task.put("flag", "2");
                task.put("taskstarttime", now());
                return "发车成功";
            }
            case "Personal/Driver/put_driver_task_ok": {
                Map<String, Object> task = task(p);
                if (!"2".equals(task.get("flag"))) {
                    throw new Failure(3, "任务还未发车");
                }
                task.put("flag", "3");
                task.put("taskendtime", now());
                return "任务已完成";
            }
            case "Personal/Driver/get_ticket": {
                List<Object> list = new ArrayList<>();
                for (String password : tickets.getOrDefault((String) task(p).get("id"), new ArrayList<>())) {
                    Map<String, Object> ticket = new LinkedHashMap<>();
                    ticket.put("password", password);
                    list.add(ticket);
                }
                return list;
            }
            case "Personal/Driver/put_driver_gps": {
                Map<String, Object> driver = signedIn(p);
                Map<String, Object> fix = new LinkedHashMap<>();
                for (String n : new String[]{"driverid", "time", "lat", "lng", "speed", "diretion"}) {
                    fix.put(n, need(p, n));
                }
                try {
                    Double.parseDouble((String) fix.get("lat"));
                    Double.parseDouble((String) fix.get("lng"));
                } catch (NumberFormatException e) {
                    throw new Failure(40, "上传信息错误");
                }
                fixes.add(fix);
                System.out.println("GPS " + driver.get("mobile") + " " + fix.get("lat") + " " + fix.get("lng"));
                driver.put("lastgpstime", fix.get("time"));
                driver.put("lastlat", fix.get("lat"));
                driver.put("lastlng", fix.get("lng"));
                driver.put("lastspeed", fix.get("speed"));
                driver.put("lastdirection", fix.get("diretion"));
                return fix;
            }
            case "Personal/Driver/get_propose": {
                String mobile = (String) signedIn(p).get("mobile");
                List<Object> mine = new ArrayList<>();
                for (int i = proposes.size() - 1; i >= 0; i--) {
                    if (proposes.get(i).get("mobile").equals(mobile)) {
                        mine.add(proposes.get(i));
                    }
                }
                return page(mine, p);
            }
            case "Personal/Driver/put_propose": {
                String mobile = (String) signedIn(p).get("mobile");
                proposes.add(propose(mobile, now(), need(p, "content"), null, null));
                return "提交成功";
            }
            case "Personal/Driver/put_driver_head": {
                Map<String, Object> driver = signedIn(p);
                Object file = p.get("file");
                if (!(file instanceof byte[]) || ((byte[]) file).length == 0) {
                    throw new Failure(40, "上传信息错误");
                }
                String path = "/upload/head/" + driver.get("id") + "_" + (images.size() + 1) + ".jpg";
                images.put(path, (byte[]) file);
                driver.put("photourl_headicon", path);
                return path;
            }
            default:
                throw new Failure(2, "接口不存在");
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String need(Map<String, Object> p, String name) throws Failure {
        Object value = p.get(name);
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new Failure(3, "参数错");
        }
        return (String) value;
    }

    static String mobile(Map<String, Object> p) throws Failure {
        String mobile = need(p, "uid");
        if (!mobile.matches("1\\d{10}")) {
            throw new Failure(3, "参数错");
        }
        return mobile;
    }

    Map<String, Object> driver(String mobile) throws Failure {
        Map<String, Object> driver = drivers.get(mobile);
        if (driver == null) {
            throw new Failure(30, "司机不存在");
        }
        return driver;
    }

    void useCode(String mobile, String code) throws Failure {
        String[] sent = codes.get(mobile);
        if (sent == null || !sent[0].equals(code)) {
            throw new Failure(20, "短信验证码错误");
        }
        codes.remove(mobile);
    }

    /** Page "page" (from 1) of the list, PAGE_SIZE a page. */
    List<Object> page(List<Object> list, Map<String, Object> p) throws Failure {
        int page;
        try {
            page = Integer.parseInt(need(p, "page"));
        } catch (NumberFormatException e) {
            throw new Failure(3, "参数错");
        }
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
    }

    Map<String, Object> signedIn(Map<String, Object> p) throws Failure {
        String mobile = need(p, "uid");
        Object token = p.get("token");
        if (token == null || !mobile.equals(tokens.get(token))) {
            throw new Failure(1, "无权限");
        }
        return driver(mobile);
    }

    Map<String, Object> task(Map<String, Object> p) throws Failure {
        String mobile = (String) signedIn(p).get("mobile");
        String id = need(p, "task_id");
        for (Map<String, Object> task : tasks) {
            if (task.get("id").equals(id) && task.get("mobile").equals(mobile)) {
                return task;
            }
        }
        throw new Failure(3, "参数错");
    }

    void image(HttpExchange ex, String prefix) throws IOException {
        byte[] data;
        synchronized (this) {
            data = images.get(ex.getRequestURI().getPath().substring(prefix.length()));
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/jpeg", data);
        }
    }

    static Map<String, Object> form(String body) throws IOException {
        Map<String, Object> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Text parts become Strings, file parts byte arrays. */
    static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> params = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            boolean isFile = part.substring(0, headerEnd).contains("filename=\"");
            params.put(name, isFile ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return params;
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
