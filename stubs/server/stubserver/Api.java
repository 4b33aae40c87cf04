// Stand-in for the app's back-end servers: the in-memory state (loaded from seed.json) and the helpers
// every area class (AccountApi, AttendanceApi, ...) uses to read requests and build replies.
package stubserver;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

abstract class Api {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** The whole state: seed.json parsed, then changed by the requests. */
    static Map<String, Object> db = new LinkedHashMap<>();
    static long seq;

    /** One request: params (JSON object of R `data`, or C query/form fields), the raw parsed body, the reply text. */
    static class Req {
        final String path;
        final Map<String, Object> p;
        final Object body;
        String msg = "操作成功";

        Req(String path, Map<String, Object> p, Object body) {
            this.path = path;
            this.p = p;
            this.body = body;
        }

        String s(String k) {
            return Api.s(p, k);
        }

        int i(String k) {
            return Api.i(p, k);
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    /** Thrown to answer with a failure status and this message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    static Fail fail(String msg) {
        return new Fail(msg);
    }

    /** Registers a path of the main server (leading slashes squeezed to one). */
    static void R(String path, Handler h) {
        StubServers.R.put(path, h);
    }

    /** Registers a path of the catering/laundry server. */
    static void C(String path, Handler h) {
        StubServers.C.put(path, h);
    }

    // ---- state access ----

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> t(String table) {
        Object o = db.get(table);
        if (!(o instanceof List)) {
            o = new ArrayList<>();
            db.put(table, o);
        }
        return (List<Map<String, Object>>) o;
    }

    static Map<String, Object> find(String table, String key, String val) {
        for (Map<String, Object> m : t(table)) {
            if (s(m, key).equals(val)) return m;
        }
        return null;
    }

    static List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> f) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : t(table)) {
            if (f.test(m)) l.add(m);
        }
        return l;
    }

    static Map<String, Object> user(String id) {
        return find("users", "userId", id);
    }

    static Map<String, Object> needUser(String id) {
        Map<String, Object> u = user(id);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    static String name(String userId) {
        Map<String, Object> u = user(userId);
        return u == null ? userId : s(u, "fullName");
    }

    static String nextId() {
        return String.valueOf(++seq);
    }

    // ---- values ----

    static String s(Object m, String k) {
        Object v = m instanceof Map ? ((Map<?, ?>) m).get(k) : null;
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString().trim();
    }

    static int i(Object m, String k) {
        return (int) d(m, k);
    }

    static double d(Object m, String k) {
        try {
            return Double.parseDouble(s(m, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(Object m, String k) {
        String v = s(m, k);
        return v.equals("true") || v.equals("1") || v.equals("Y");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object m, String k) {
        Object v = m instanceof Map ? ((Map<?, ?>) m).get(k) : null;
        if (v instanceof List) return (List<Object>) v;
        List<Object> l = new ArrayList<>();
        if (m instanceof Map) ((Map<String, Object>) m).put(k, l);
        return l;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static List<Object> l(Object... xs) {
        List<Object> l = new ArrayList<>();
        for (Object x : xs) l.add(x);
        return l;
    }

    /** Page {@code page} (0-based index) of {@code size} rows. */
    static <T> List<T> page(List<T> all, int page, int size) {
        List<T> l = new ArrayList<>();
        for (int k = Math.max(page, 0) * size; k < all.size() && l.size() < size; k++) l.add(all.get(k));
        return l;
    }

    static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---- dates ----

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static String fmt(LocalDateTime t) {
        return t == null ? "" : t.format(DT);
    }

    static String fmt(LocalDate d) {
        return d == null ? "" : d.format(D);
    }

    /** Reads "yyyy-MM-dd[ HH:mm[:ss]]" (also with 'T') or epoch milliseconds; null if blank or unreadable. */
    static LocalDateTime dt(String v) {
        if (v == null) return null;
        v = v.trim().replace('T', ' ');
        try {
            if (v.matches("\\d{11,}")) return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(v)), ZoneId.systemDefault());
            if (v.length() >= 19) return LocalDateTime.parse(v.substring(0, 19), DT);
            if (v.length() == 16) return LocalDateTime.parse(v + ":00", DT);
            if (v.length() >= 10) return LocalDate.parse(v.substring(0, 10), D).atStartOfDay();
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    static LocalDate date(String v) {
        LocalDateTime t = dt(v);
        return t == null ? null : t.toLocalDate();
    }

    static boolean weekend(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    /** The month "yyyy-MM" of a request (today's month if blank). */
    static java.time.YearMonth month(String v) {
        try {
            return java.time.YearMonth.parse(v.trim().substring(0, 7));
        } catch (RuntimeException e) {
            return java.time.YearMonth.now();
        }
    }
}
