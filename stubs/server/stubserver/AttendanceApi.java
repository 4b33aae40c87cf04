// Stand-in for the app's back-end servers: sign records, attendance calendar and summary, attendance points,
// beacon devices, clock-in and shifts (server-api.md sections 2 and 9: R10-R25, R62-R65).
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AttendanceApi extends Api {
    private AttendanceApi() {
    }

    static void reg() {
        R("/mkq/clock/queryAttCombined", r -> summary(needUser(r.s("userId")), month(r.s("queryDate"))));
        R("/mkq/clock/queryAttCombined2", r -> days(needUser(r.s("userId")).get("userId").toString(), month(r.s("queryDate"))));
        R("/mkq/clock/queryUserBanZhi", r -> {
            LocalDateTime[] w = window(needUser(r.s("personId")).get("userId").toString(), today());
            return w == null ? null : m("beginTime", fmt(w[0]), "endTime", fmt(w[1]));
        });
        R("/mkq/clock/queryAttendance", r -> {
            List<Object> l = new ArrayList<>();
            for (Object id : list(needUser(r.s("userId")), "points")) {
                Map<String, Object> p = find("workPoints", "pointId", id.toString());
                if (p != null) l.add(point(p));
            }
            return page(l, r.i("offset"), 10);
        });
        R("/mkq/clock/queryWorkPoint", r -> {
            List<Object> l = new ArrayList<>();
            for (Object o : list(r.p, "data")) {
                for (Map<String, Object> p : t("workPoints")) {
                    if (s(p, "uuid").equalsIgnoreCase(s(o, "uuid")) && (s(o, "majo").isEmpty() || s(p, "major").equals(s(o, "majo")))
                            && i(p, "drangerRange") == 0 && !l.contains(point(p))) l.add(point(p));
                }
            }
            return l;
        });
        R("/mkq/clock/saveWorkPoint", r -> {
            for (Object o : list(r.p, "data")) {
                List<Object> points = list(needUser(s(o, "userId")), "points");
                if (find("workPoints", "pointId", s(o, "pointId")) == null) throw fail("考勤点不存在");
                if (points.contains(s(o, "pointId"))) throw fail("该考勤点已添加");
                if (points.size() >= 2) throw fail("您已经有2个考勤点,不允许再添加");
                points.add(s(o, "pointId"));
            }
            r.msg = "新增考勤点成功";
            return null;
        });
        R("/mkq/clock/deleteWorkPoint", r -> {
            for (Object o : list(r.p, "data")) {
                List<Object> points = list(needUser(s(o, "userId")), "points");
                if (!points.contains(s(o, "pointId"))) throw fail("考勤点不存在");
                if (points.size() <= 1) throw fail("您绑定的考勤点不能少于1个");
                points.remove(s(o, "pointId"));
            }
            r.msg = "删除成功";
            return null;
        });
        R("/mkq/mkqSignDevice/updateSginDevice", r -> {
            Map<String, Object> p = find("workPoints", "pointId", r.s("pointId"));
            if (p == null) throw fail("考勤点不存在");
            Map<String, Object> d = find("signDevices", "macAddr", r.s("macAddr"));
            if (d == null) t("signDevices").add(d = m("macAddr", r.s("macAddr")));
            d.putAll(m("deviceName", r.s("deviceName"), "pointId", r.s("pointId"), "minorQuota", r.s("minorQuota"),
                    "uuid", s(p, "uuid"), "majorQuota", s(p, "major")));
            r.msg = "配置信息获取成功";
            return m("uuid", s(p, "uuid"), "majorQuota", s(p, "major"), "minorQuota", r.s("minorQuota"));
        });
        R("/mkq/mkqSignDevice/updateDevice", r -> {
            if (r.s("pointid").isEmpty() || r.s("uuid").isEmpty()) throw fail("请输入考勤点编号");
            if (find("workPoints", "pointId", r.s("pointid")) != null) throw fail("考勤点编号已存在");
            t("workPoints").add(m("pointId", r.s("pointid"), "pointName", "考勤点" + r.s("pointid"), "pointAddr", "",
                    "uuid", r.s("uuid"), "major", r.s("majorQuota"), "latNum", 0, "longNum", 0, "drangerRange", 0, "drangerWarnInfo", ""));
            r.msg = "考勤点新增成功";
            return null;
        });
        R("/mkq/clock/load", r -> {
            String id = s(needUser(r.s("userId")), "userId");
            Map<String, Object> d = day(id, today());
            Map<String, Object> o = m("userId", id, "fullName", name(id), "date", fmt(today()), "placeAddr", placeOf(id, r));
            if (d != null) o.putAll(d);
            // the punch screen reads inTime/outTime as today's first sign-in and last sign-out
            o.put("inTime", "");
            o.put("outTime", "");
            for (Map<String, Object> g : signs(id)) {
                String t = s(g, "signedTime");
                if (!t.startsWith(fmt(today()))) continue;
                if (s(g, "isInOut").equals("1") && (s(o, "inTime").isEmpty() || t.compareTo(s(o, "inTime")) < 0)) o.put("inTime", t);
                if (s(g, "isInOut").equals("2") && t.compareTo(s(o, "outTime")) > 0) o.put("outTime", t);
            }
            return o;
        });
        R("/mkq/clock/handdata", AttendanceApi::clock);
        R("/mkq/clock/validSignData", r -> {
            String id = s(needUser(r.s("userId")), "userId");
            String st = "0";
            for (Map<String, Object> g : signs(id)) {
                if (s(g, "signedTime").startsWith(fmt(today()))) st = s(g, "isInOut").equals("2") ? "2" : st.equals("2") ? "2" : "1";
            }
            // the punch screen shows signStatus as the remark under the time
            return m("signStatus", st.equals("2") ? "已签退" : st.equals("1") ? "已签到" : "未签到");
        });
        R("/mkq/mkqSignDevice/info", r -> {
            String addr = placeOf(r.s("userId"), r);
            if (addr.isEmpty()) throw fail("数据加载失败，请重试");
            return m("placeAddr", addr);
        });
        R("/mkq/mkqPersonNewGps/insertOrUpdateRest", r -> {
            t("gpsLogs").removeIf(g -> s(g, "userId").equals(r.s("userId")));
            Map<String, Object> g = m("time", fmt(now()));
            g.putAll(r.p);
            t("gpsLogs").add(g);
            LocalDateTime[] w = window(r.s("userId"), today());
            return w == null ? null : m("beginTime", fmt(w[0]), "endTime", fmt(w[1]));
        });
        R("/mkq/mkqDeviceLog/insertRest", r -> log(r, "beacon"));
        R("/mkq/mkqDeviceLog/insertDrangerRest", r -> {
            log(r, "danger");
            Map<String, Object> p = find("workPoints", "pointId", r.s("pointId"));
            if (p == null) {
                for (Map<String, Object> q : t("workPoints")) {
                    if (s(q, "uuid").equalsIgnoreCase(r.s("uuid")) && s(q, "major").equals(r.s("majorQuota"))) p = q;
                }
            }
            ApplyApi.message(r.s("userId"), 20, 0, m("reason", p == null ? "危险区域" : s(p, "pointName"),
                    "memoText", p == null ? "" : s(p, "drangerWarnInfo")));
            return null;
        });
        // shifts
        R("/mkq/sysUser/infoShiftsName", r -> {
            String id = s(needUser(r.s("personId")), "userId");
            YearMonth ym = month(r.s("queryDate"));
            List<Object> l = new ArrayList<>();
            for (int k = 1; k <= ym.lengthOfMonth(); k++) {
                Map<String, Object> sh = shift(id, ym.atDay(k));
                l.add(m("dayNum", String.valueOf(k), "onTime", s(sh, "onTime"), "offTime", s(sh, "offTime"),
                        "shiftName", s(sh, "shiftName"), "shiftCode", s(sh, "shiftCode")));
            }
            return l;
        });
        R("/mkq/sysUser/selectUserByAtt", r -> {
            Map<String, Object> me = needUser(r.s("userId"));
            String q = r.s("personIdOrName");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> u : t("users")) {
                if ((list(me, "roles").contains("app_admin") || s(u, "orgName").equals(s(me, "orgName")))
                        && (s(u, "userId").contains(q) || s(u, "fullName").contains(q))) {
                    l.add(m("uc", s(u, "userId"), "un", s(u, "fullName"), "orgName", s(u, "orgName")));
                }
            }
            return page(l, r.i("offset"), r.i("limit") > 0 ? r.i("limit") : 30);
        });
        R("/mkq/sysUser/attByUserId", r -> {
            Map<String, Object> u = needUser(r.s("personId"));
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> sh : t("shifts")) {
                // a shift with "orgs" can only be given to people of those departments
                if (list(sh, "orgs").isEmpty() || list(sh, "orgs").contains(s(u, "orgName"))) {
                    l.add(m("shiftName", s(sh, "shiftName"), "shiftCode", s(sh, "shiftCode")));
                }
            }
            return l;
        });
        R("/mkq/sysUser/updateInfoShifts", r -> {
            Map<String, Object> me = needUser(r.s("userId"));
            if (!s(me, "isAttendance").equals("1") && !list(me, "roles").contains("app_admin")) throw fail("您没有修改班制的权限");
            String id = s(needUser(r.s("personId")), "userId");
            LocalDate d = date(r.s("queryDate"));
            if (d == null || d.isBefore(today())) throw fail("选择日期错误");
            if (find("shifts", "shiftCode", r.s("shiftCode")) == null) throw fail("班制不存在");
            t("shiftChanges").removeIf(c -> s(c, "personId").equals(id) && s(c, "date").equals(fmt(d)));
            t("shiftChanges").add(m("personId", id, "date", fmt(d), "shiftCode", r.s("shiftCode"), "updateUser", s(me, "userId")));
            r.msg = "修改成功";
            return null;
        });
    }

    /** R20: a clock-in or clock-out now (isInOut given, or in when none today, else out). */
    private static Object clock(Req r) {
        Map<String, Object> u = needUser(r.s("userId"));
        String id = s(u, "userId");
        if (b(u, "mianKq")) throw fail("您无需考勤");
        Map<String, Object> today = day(id, today());
        String io = r.s("isInOut");
        if (!io.equals("1") && !io.equals("2")) io = today == null || s(today, "beginTime").isEmpty() ? "1" : "2";
        LocalDateTime t = now();
        String point = r.s("pointId");
        for (Map<String, Object> d : t("signDevices")) {
            if (point.isEmpty() && s(d, "uuid").equalsIgnoreCase(r.s("uuid")) && s(d, "majorQuota").equals(r.s("majorQuota"))) point = s(d, "pointId");
        }
        t("signs").add(m("userId", id, "signedTime", fmt(t), "isInOut", io, "signedWays", "0", "pointId", point,
                "uuid", r.s("uuid"), "majorQuota", r.s("majorQuota")));
        LocalDateTime[] w = window(id, today());
        int type = 1;
        if (w != null && (io.equals("1") ? t.isAfter(w[0]) : t.isBefore(w[1]))) type = 2;
        ApplyApi.message(id, io.equals("1") ? 6 : 7, type, m("signedTime", fmt(t).substring(11, 16),
                "inTime", w == null ? "" : fmt(io.equals("1") ? w[0] : w[1]).substring(11, 16)));
        r.msg = io.equals("1") ? "签到成功" : "签退成功";
        return m("signedTime", fmt(t), "isInOut", io);
    }

    private static Object log(Req r, String kind) {
        Map<String, Object> g = m("kind", kind, "time", fmt(now()));
        g.putAll(r.p);
        t("deviceLogs").add(g);
        return null;
    }

    private static String placeOf(String userId, Req r) {
        for (Map<String, Object> d : t("signDevices")) {
            if (s(d, "uuid").equalsIgnoreCase(r.s("uuid")) && (s(d, "majorQuota").equals(r.s("major")) || s(d, "majorQuota").equals(r.s("majorQuota")))) {
                Map<String, Object> p = find("workPoints", "pointId", s(d, "pointId"));
                if (p != null) return s(p, "pointAddr");
            }
        }
        Map<String, Object> p = find("workPoints", "pointId", r.s("pointId"));
        Map<String, Object> u = user(userId);
        if (p == null && u != null && !list(u, "points").isEmpty()) p = find("workPoints", "pointId", list(u, "points").get(0).toString());
        return p == null ? "" : s(p, "pointAddr");
    }

    static Map<String, Object> point(Map<String, Object> p) {
        return m("pointId", s(p, "pointId"), "pointName", s(p, "pointName"), "pointAddr", s(p, "pointAddr"), "uuid", s(p, "uuid"),
                "major", s(p, "major"), "latNum", d(p, "latNum"), "longNum", d(p, "longNum"), "drangerRange", i(p, "drangerRange"),
                "drangerWarnInfo", s(p, "drangerWarnInfo"));
    }

    // ---- shifts and sign records ----

    /** The date {@code n} working days (Mon-Fri) from {@code from}; n=0 is {@code from} itself. */
    static LocalDate workday(LocalDate from, int n) {
        LocalDate d = from;
        for (int k = 0; k < Math.abs(n); k++) {
            do {
                d = d.plusDays(n < 0 ? -1 : 1);
            } while (weekend(d));
        }
        return d;
    }

    /** The person's shift that day (a changed day, else his shift, or the rest shift "0" on its rest days). */
    static Map<String, Object> shift(String userId, LocalDate d) {
        String code = null;
        for (Map<String, Object> c : t("shiftChanges")) {
            if (s(c, "personId").equals(userId) && s(c, "date").equals(fmt(d))) code = s(c, "shiftCode");
        }
        if (code == null) {
            Map<String, Object> sh = find("shifts", "shiftCode", s(user(userId), "shiftCode"));
            code = sh == null ? "1" : s(sh, "shiftCode");
            if (sh != null && list(sh, "restDays").contains((long) d.getDayOfWeek().getValue())) code = "0";
        }
        Map<String, Object> sh = find("shifts", "shiftCode", code);
        return sh == null ? m("shiftCode", "0", "shiftName", "休息", "onTime", "00:00:00", "offTime", "00:00:00") : sh;
    }

    /** Shift start and end that day (end on the next day for night shifts); null on a rest day. */
    static LocalDateTime[] window(String userId, LocalDate d) {
        Map<String, Object> sh = shift(userId, d);
        if (s(sh, "shiftCode").equals("0")) return null;
        LocalDateTime a = d.atTime(time(s(sh, "onTime"))), e = d.atTime(time(s(sh, "offTime")));
        if (!e.isAfter(a)) e = e.plusDays(1);
        return new LocalDateTime[]{a, e};
    }

    private static LocalTime time(String v) {
        return LocalTime.parse(v.length() == 7 ? "0" + v : v);
    }

    static List<Map<String, Object>> signs(String userId) {
        return where("signs", g -> s(g, "userId").equals(userId));
    }

    /** Fills "signs" for the last signDays days from each person's shifts, then applies seed "signExceptions". */
    static void seedSigns() {
        LocalDate today = today();
        int days = i(db, "signDays");
        LocalDateTime now = now();
        for (Map<String, Object> u : t("users")) {
            String id = s(u, "userId");
            if (b(u, "mianKq")) continue;
            for (LocalDate d = today.minusDays(days); !d.isAfter(today); d = d.plusDays(1)) {
                LocalDateTime[] w = window(id, d);
                if (w == null || ApplyApi.covering(id, d) != null) continue;
                int h = ((id + d).hashCode() * 0x9E3779B1) >>> 1;
                String in = null, out = null;
                for (Map<String, Object> x : t("signExceptions")) {
                    if (s(x, "userId").equals(id) && workday(today, i(x, "day")).equals(d)) {
                        if (map(x).containsKey("in")) in = s(x, "in");
                        if (map(x).containsKey("out")) out = s(x, "out");
                    }
                }
                LocalDateTime ti = in == null ? w[0].minusMinutes(3 + h % 25).minusSeconds(h % 60) : in.isEmpty() ? null : d.atTime(time(in));
                LocalDateTime to = out == null ? w[1].plusMinutes(1 + h / 7 % 30).plusSeconds(h / 3 % 60) : out.isEmpty() ? null
                        : (w[1].toLocalDate().atTime(time(out)));
                if (ti != null && ti.isBefore(now)) t("signs").add(m("userId", id, "signedTime", fmt(ti), "isInOut", "1", "signedWays", "0"));
                if (to != null && to.isBefore(now)) t("signs").add(m("userId", id, "signedTime", fmt(to), "isInOut", "2", "signedWays", "0"));
            }
        }
    }

    /** R11 record of one day, or null on a rest day or before the sign history. */
    static Map<String, Object> day(String userId, LocalDate d) {
        LocalDateTime[] w = window(userId, d);
        if (w == null || d.isAfter(today()) || d.isBefore(today().minusDays(i(db, "signDays")))) return null;
        LocalDateTime in = null, out = null;
        for (Map<String, Object> g : signs(userId)) {
            LocalDateTime t = dt(s(g, "signedTime"));
            if (t == null) continue;
            if (s(g, "isInOut").equals("1") && !t.isBefore(w[0].minusHours(4)) && t.isBefore(w[1]) && (in == null || t.isBefore(in))) in = t;
            if (s(g, "isInOut").equals("2") && t.isAfter(w[0]) && !t.isAfter(w[1].plusHours(8)) && (out == null || t.isAfter(out))) out = t;
        }
        boolean over = now().isAfter(w[1]);
        String inType = in == null ? (over ? "4" : "9") : in.isAfter(w[0]) ? "2" : "1";
        String outType = out == null ? (over ? "6" : "9") : out.isBefore(w[1]) ? "3" : "1";
        Map<String, Object> a = ApplyApi.covering(userId, d);
        if (a != null) inType = outType = s(a, "type").equals("1") ? "7" : "10";
        long late = inType.equals("2") ? ChronoUnit.SECONDS.between(w[0], in) : 0;
        long early = outType.equals("3") ? ChronoUnit.SECONDS.between(out, w[1]) : 0;
        return m("evenyDay", d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth(), "attendDate", fmt(d),
                "inType", inType, "outType", outType, "inTime", fmt(w[0]), "outTime", fmt(w[1].minusSeconds(1)),
                "beginTime", fmt(in), "endTime", fmt(out), "lateTime", String.valueOf(late), "earlyTime", String.valueOf(early),
                "shiftName", s(shift(userId, d), "shiftName"));
    }

    static List<Map<String, Object>> days(String userId, YearMonth ym) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int k = 1; k <= ym.lengthOfMonth(); k++) {
            Map<String, Object> d = day(userId, ym.atDay(k));
            if (d != null) l.add(d);
        }
        return l;
    }

    /** Days of this month with a missing sign-in or sign-out. */
    static int missing(String userId) {
        int n = 0;
        for (Map<String, Object> d : days(userId, YearMonth.now())) {
            if (s(d, "inType").equals("4") || s(d, "outType").equals("6")) n++;
        }
        return n;
    }

    private static Object summary(Map<String, Object> u, YearMonth ym) {
        String id = s(u, "userId");
        int came = 0, miss = 0, late = 0, early = 0;
        long lateT = 0, earlyT = 0;
        for (Map<String, Object> d : days(id, ym)) {
            if (!s(d, "beginTime").isEmpty() || !s(d, "endTime").isEmpty()) came++;
            if (s(d, "inType").equals("4") || s(d, "outType").equals("6")) miss++;
            if (s(d, "inType").equals("2")) late++;
            if (s(d, "outType").equals("3")) early++;
            lateT += i(d, "lateTime");
            earlyT += i(d, "earlyTime");
        }
        int cards = where("applies", a -> s(a, "userId").equals(id) && s(a, "type").equals("4") && s(a, "statusC").equals("1")
                && s(a, "signedTime").startsWith(ym.toString())).size();
        return m("attendanceConut", String.valueOf(came), "minersCount", String.valueOf(miss), "cardCount", String.valueOf(cards),
                "lateCount", String.valueOf(late), "earlyCount", String.valueOf(early), "lateTime", String.valueOf(lateT),
                "earlyTime", String.valueOf(earlyT));
    }
}
