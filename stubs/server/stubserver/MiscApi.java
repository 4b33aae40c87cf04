// Stand-in for the app's back-end servers: attendance statistics by department and shift, computed from the people,
// their shifts, sign records and approved leave/trips of the asked day; and the work guide list
// (server-api.md sections 10 and 11: R66-R74).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MiscApi extends Api {
    private static final String D = "/mkq/mkqDistribution/";
    private static final String[] LEAVE = {"", "病假", "事假", "年休假", "探亲假", "婚假", "丧假", "奖励产假", "工伤假", "看护假", "补休",
            "享受生育津贴产假", "婚前检查假", "计划生育假", "公假", "公差"};
    private static final String LEADERS = "中层管理人员";

    private MiscApi() {
    }

    static void reg() {
        R(D + "persoStatis", r -> {
            Map<String, Object> me = needUser(r.s("userId"));
            LocalDate day = day(r);
            int[] all = new int[6];
            List<Object> depts = new ArrayList<>();
            for (Object dept : list(db, "departments")) {
                int[] n = count(people(dept.toString()), day);
                for (int k = 0; k < 6; k++) all[k] += n[k];
                depts.add(m("deptName", dept, "actualNum", String.valueOf(n[1]), "countNum", String.valueOf(n[0]),
                        "isPower", power(me, dept.toString()) ? 1 : 0));
            }
            // The app shows factoryNum as 自动签到 (beacon clock) and fieldNum as 手动签到 (make-up punch).
            return m("noAtteNum", String.valueOf(all[2]), "factoryNum", String.valueOf(all[1] - all[5]), "fieldNum", String.valueOf(all[5]),
                    "combinedNum", String.valueOf(all[0]), "vacationNum", String.valueOf(all[4]), "distrList", depts);
        });
        R(D + "departmentStatis", r -> {
            needUser(r.s("userId"));
            int[] n = count(people(r.s("departmentName")), day(r));
            // yqdNum (应签到) leaves out those on a trip or on leave: the app shows yqdNum - actualNum as 未签到.
            return m("yqdNum", n[1] + n[2], "actualNum", n[1], "evectionNum", n[3], "vacationNum", n[4]);
        });
        R(D + "querySignlist", r -> people(r, 1));
        R(D + "queryNosignlist", r -> people(r, 2));
        R(D + "queryEvectionList", r -> people(r, 3));
        R(D + "queryVacationList", r -> people(r, 4));
        R(D + "queryShiftRateList", r -> {
            needUser(r.s("userId"));
            LocalDate day = day(r);
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> sh : t("shifts")) {
                if (s(sh, "shiftCode").equals("0")) continue;
                List<Map<String, Object>> on = new ArrayList<>();
                for (Map<String, Object> u : people(null)) {
                    if (s(AttendanceApi.shift(s(u, "userId"), day), "shiftCode").equals(s(sh, "shiftCode"))) on.add(u);
                }
                int[] n = count(on, day);
                if (n[1] + n[2] > 0) l.add(m("shiftName", s(sh, "shiftName"), "shiftCode", i(sh, "shiftCode"), "yqdNum", n[1] + n[2], "actualNum", n[1]));
            }
            return l;
        });
        R(D + "distribution", r -> {
            LocalDate day = day(r);
            int[] all = count(people(null), day);
            String[] kinds = {"", "在岗", "未签到", "出差", "请假"};
            List<Object> person = new ArrayList<>();
            for (int k = 1; k < 5; k++) person.add(m("percentage", all[0] == 0 ? 0.0 : all[k] * 100.0 / all[0], "personType", kinds[k]));
            List<Object> dept = new ArrayList<>();
            for (Object d : list(db, "departments")) {
                int[] n = count(people(d.toString()), day);
                dept.add(m("deptName", d, "personNumber", (double) n[1], "personTotal", (double) n[0]));
            }
            return m("person", person, "dept", dept);
        });
        R("/fileManager/list", r -> {
            List<Map<String, Object>> l = where("guides", g -> s(g, "title").contains(r.s("title")));
            l.sort((x, y) -> s(y, "uploadTime").compareTo(s(x, "uploadTime")));
            return page(l, r.i("offset"), r.i("limit") > 0 ? r.i("limit") : 30);
        });
    }

    private static LocalDate day(Req r) {
        LocalDate d = date(r.s("statisticDate"));
        return d == null ? today() : d;
    }

    /** The attendance clerk (app_attendance) may open every department; anyone else (e.g. a team admin) only his own. */
    private static boolean power(Map<String, Object> me, String dept) {
        return list(me, "roles").contains("app_attendance") || s(me, "orgName").equals(dept);
    }

    /** People who clock in, of a department ("中层管理人员" = the leaders; null = everyone). */
    private static List<Map<String, Object>> people(String dept) {
        return where("users", u -> !b(u, "mianKq")
                && (dept == null || (dept.equals(LEADERS) ? b(u, "leader") : s(u, "orgName").equals(dept))));
    }

    /** The state of one person that day: 0 rest, 1 signed in, 2 not signed in, 3 on a trip, 4 on leave. */
    private static int state(Map<String, Object> u, LocalDate d) {
        String id = s(u, "userId");
        if (AttendanceApi.window(id, d) == null) return 0;
        Map<String, Object> a = ApplyApi.covering(id, d);
        if (a != null) return s(a, "type").equals("1") ? 4 : 3;
        Map<String, Object> day = AttendanceApi.day(id, d);
        return day != null && !s(day, "beginTime").isEmpty() ? 1 : 2;
    }

    /** [expected, signed, not signed, on trip, on leave, signed by a make-up punch]. */
    private static int[] count(List<Map<String, Object>> people, LocalDate d) {
        int[] n = new int[6];
        for (Map<String, Object> u : people) {
            int st = state(u, d);
            if (st == 0) continue;
            n[0]++;
            n[st]++;
            if (st == 1 && manual(s(u, "userId"), d)) n[5]++;
        }
        return n;
    }

    /** Whether the day's sign-in came from a make-up punch (signedWays "1") rather than the clock. */
    private static boolean manual(String id, LocalDate d) {
        String in = s(AttendanceApi.day(id, d), "beginTime");
        for (Map<String, Object> g : AttendanceApi.signs(id)) {
            if (s(g, "isInOut").equals("1") && s(g, "signedTime").equals(in)) return s(g, "signedWays").equals("1");
        }
        return false;
    }

    private static Object people(Req r, int want) {
        needUser(r.s("userId"));
        LocalDate d = day(r);
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> u : people(r.s("departmentName"))) {
            String id = s(u, "userId");
            if (state(u, d) != want) continue;
            String type = "未签到", reason = "";
            if (want == 1) {
                type = "已签到 " + s(AttendanceApi.day(id, d), "beginTime").substring(11, 16);
            } else if (want > 2) {
                Map<String, Object> a = ApplyApi.covering(id, d);
                type = want == 3 ? "出差" : LEAVE[Math.min(Math.max(i(a, "applyType"), 0), 15)];
                reason = want == 3 ? s(a, "evectionTravel") + " " + s(a, "reasonText") : s(a, "reasonText");
            }
            l.add(m("userId", id, "userName", s(u, "fullName"), "departmentName", s(u, "orgName"), "applyType", type, "reasonText", reason));
        }
        return page(l, r.i("offset"), r.i("limit") > 0 ? r.i("limit") : 50);
    }
}
