// Stand-in for the app's back-end servers (see the README's Stand-ins section): the main server "R" (port 8088),
// the catering/laundry server "C" (8193), the file/image host (81) and the maps page host (7017), all on 127.0.0.1,
// answering from an in-memory state seeded from stubs/server/seed.json. JDK only (plain sockets, see MiniHttp).
// Run (from the project root): javac -d /tmp/srv $(find stubs/server -name '*.java') && java -cp /tmp/srv stubserver.StubServers
//   options: -Dstub.seed=FILE, -Dstub.portR/portC/portFiles/portMaps=N, -Dstub.log=1 (prints each request and reply)
// Tests: StubServers.start() once, StubServers.reset() before each test, StubServers.state() to look at the data.
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServers {
    static final Map<String, Api.Handler> R = new HashMap<>();
    static final Map<String, Api.Handler> C = new HashMap<>();
    /** Files the app uploaded (leave photos), by path on the file/image host. */
    static final Map<String, byte[]> uploads = new HashMap<>();
    private static final List<MiniHttp> servers = new ArrayList<>();
    private static final boolean LOG = System.getProperty("stub.log") != null;

    private StubServers() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers up: R " + port("R", 8088) + ", C " + port("C", 8193) + ", files " + port("Files", 81)
                + ", maps " + port("Maps", 7017));
        Thread.currentThread().join();
    }

    /** Loads the seed and starts all listeners on daemon threads; does nothing if they already run. */
    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        if (R.isEmpty()) {
            AccountApi.reg();
            AttendanceApi.reg();
            ApplyApi.reg();
            VisitorApi.reg();
            MealApi.reg();
            WashApi.reg();
            MiscApi.reg();
        }
        reset();
        try {
            listen(port("R", 8088), StubServers::rHost, true);
            listen(port("C", 8193), StubServers::cHost, true);
        } catch (IllegalStateException e) {
            stop();
            throw e;
        }
        listen(port("Files", 81), StubServers::files, false);
        listen(port("Maps", 7017), StubServers::maps, false);
    }

    /** Stops all listeners. */
    public static synchronized void stop() {
        for (MiniHttp s : servers) s.close();
        servers.clear();
    }

    /** Throws away all changes: state back to the seed (dates relative to today). */
    public static void reset() {
        synchronized (Api.class) {
            String text;
            try {
                text = new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("stub seed not readable", e);
            }
            Api.db = Api.map(Json.parse(dates(text)));
            Api.seq = 5000;
            uploads.clear();
            AttendanceApi.seedSigns();
        }
    }

    /** The live state (tables of seed.json as changed by requests), for tests to look at. */
    public static Map<String, Object> state() {
        return Api.db;
    }

    private static int port(String name, int def) {
        return Integer.getInteger("stub.port" + name, def);
    }

    private static Path seedFile() {
        String p = System.getProperty("stub.seed");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            for (String c : new String[]{"stubs/server/seed.json", "server/seed.json", "seed.json"}) {
                if (Files.isRegularFile(d.resolve(c))) return d.resolve(c);
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dstub.seed=FILE");
    }

    /** Seed date macros: ${d-3} day, ${w+2} working day (Mon-Fri), ${m-1} month "yyyy-MM", all relative to today. */
    private static String dates(String text) {
        Matcher m = Pattern.compile("\\$\\{([dwm])([+-]\\d+)?}").matcher(text);
        StringBuffer b = new StringBuffer();
        LocalDate today = LocalDate.now();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
            String v;
            if (m.group(1).equals("m")) {
                v = YearMonth.now().plusMonths(n).toString();
            } else if (m.group(1).equals("d")) {
                v = Api.fmt(today.plusDays(n));
            } else {
                v = Api.fmt(AttendanceApi.workday(today, n));
            }
            m.appendReplacement(b, v);
        }
        m.appendTail(b);
        return b.toString();
    }

    private static void listen(int port, MiniHttp.Handler h, boolean required) {
        for (int tries = 1; ; tries++) {
            try {
                servers.add(new MiniHttp(port, h));
                return;
            } catch (IOException e) {
                if (tries < 20) {
                    // a listener that was just stopped may still hold the port for a moment
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                if (required) throw new IllegalStateException("stub port " + port + ": " + e, e);
                System.err.println("stub servers: port " + port + " not served: " + e);
                return;
            }
        }
    }

    // ---- R host: form field data=<JSON>, envelope {status,msg,data:{status,message,data:[...]}} ----

    private static MiniHttp.Response rHost(MiniHttp.Request x) {
        String path = path(x);
        Map<String, Object> form = params(x);
        Object data = form.get("data");
        if (data == null && form.containsKey("_json")) data = form.get("_json");
        for (int k = 0; k < 2 && data instanceof String && !((String) data).isEmpty(); k++) {
            try {
                data = Json.parse((String) data);
            } catch (RuntimeException e) {
                break;
            }
        }
        Api.Req r = new Api.Req(path, data instanceof Map ? Api.map(data) : new LinkedHashMap<>(), data);
        Api.Handler h = R.get(path);
        Map<String, Object> reply;
        if (h == null) {
            reply = Api.m("status", "0", "msg", "接口不存在：" + path);
        } else {
            try {
                Object out;
                synchronized (Api.class) {
                    out = h.handle(r);
                }
                List<Object> rows = out instanceof List ? Api.l(((List<?>) out).toArray()) : out == null ? Api.l() : Api.l(out);
                reply = Api.m("status", "1", "msg", "", "data", Api.m("status", "1", "message", r.msg, "data", rows));
            } catch (RuntimeException e) {
                reply = Api.m("status", "1", "msg", "", "data", Api.m("status", "0", "message", failText(e), "data", Api.l()));
            }
        }
        return reply(x, path, data, reply);
    }

    // ---- C host: GET query / POST form / POST JSON, envelope {status,message,data} ----

    private static MiniHttp.Response cHost(MiniHttp.Request x) {
        String path = path(x);
        Map<String, Object> p = params(x);
        Object body = p.remove("_json");
        if (body instanceof Map) p.putAll(Api.map(body));
        Api.Req r = new Api.Req(path, p, body);
        Api.Handler h = C.get(path);
        Map<String, Object> reply;
        if (h == null) {
            reply = Api.m("status", "0", "message", "接口不存在：" + path);
        } else {
            try {
                Object out;
                synchronized (Api.class) {
                    out = h.handle(r);
                }
                reply = Api.m("status", "1", "message", r.msg);
                if (out != null) reply.put("data", out);
            } catch (RuntimeException e) {
                reply = Api.m("status", "0", "message", failText(e));
            }
        }
        return reply(x, path, body == null ? p : body, reply);
    }

    private static String failText(RuntimeException e) {
        if (e instanceof Api.Fail) return e.getMessage();
        e.printStackTrace();
        return "服务器内部错误：" + e;
    }

    private static MiniHttp.Response reply(MiniHttp.Request x, String path, Object in, Map<String, Object> reply) {
        String out = Json.write(reply);
        if (LOG) System.err.println(x.method + " " + path + " " + Json.write(in) + "\n  -> " + out);
        return new MiniHttp.Response(200, "application/json;charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    // ---- file/image host and maps page ----

    private static MiniHttp.Response files(MiniHttp.Request x) {
        String path = path(x);
        byte[] b;
        synchronized (Api.class) {
            b = uploads.get(path);
        }
        String type = "image/jpeg";
        String low = path.toLowerCase();
        if (b != null) {
            type = low.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (low.endsWith(".pdf")) {
            b = StaticFiles.pdf(path.substring(path.lastIndexOf('/') + 1));
            type = "application/pdf";
        } else if (low.matches(".*\\.(png|jpe?g|gif)")) {
            b = StaticFiles.png(path);
            type = "image/png";
        } else if (low.endsWith(".apk")) {
            b = StaticFiles.apk();
            type = "application/vnd.android.package-archive";
        } else if (low.endsWith(".html") || low.equals("/")) {
            b = ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html;charset=utf-8";
        } else if (low.startsWith("/guide/")) {
            b = ("Stand-in attachment " + path + "\n").getBytes(StandardCharsets.UTF_8);
            type = "application/octet-stream";
        } else {
            return new MiniHttp.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new MiniHttp.Response(200, type, b);
    }

    private static MiniHttp.Response maps(MiniHttp.Request x) {
        Map<String, Object> q = params(x);
        String html = "<html><head><meta charset=\"utf-8\"><title>人员定位</title></head><body><h1>" + path(x)
                + "</h1><p id=\"page\">page=" + Api.s(q, "page") + "</p><p id=\"userid\">userid=" + Api.s(q, "userid")
                + "</p><p id=\"date\">date=" + Api.s(q, "date") + "</p></body></html>";
        return new MiniHttp.Response(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- plumbing ----

    private static String path(MiniHttp.Request x) {
        return x.path.replaceAll("^/+", "/");
    }

    /** Query and url-encoded form fields; a JSON body goes under "_json" (parsed). */
    private static Map<String, Object> params(MiniHttp.Request x) {
        Map<String, Object> p = new LinkedHashMap<>();
        decode(x.query, p);
        byte[] body = x.body;
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            String ct = String.valueOf(x.headers.get("content-type")).toLowerCase();
            String t = text.trim();
            if (ct.contains("json") || t.startsWith("{") || t.startsWith("[")) {
                try {
                    p.put("_json", Json.parse(t));
                } catch (RuntimeException e) {
                    p.put("_json", t);
                }
            } else {
                decode(text, p);
            }
        }
        return p;
    }

    private static void decode(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            String v = e < 0 ? "" : kv.substring(e + 1);
            p.put(unescape(k), unescape(v));
        }
    }

    private static String unescape(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
