// Stand-in for the app's back-end servers: applications (leave, revoke, trip, overtime, make-up punch), their
// approval, the application lists and the message list (server-api.md sections 3-5: R26-R54, R75).
// One table "applies" holds every type (type 1 leave, 2 trip, 3 overtime, 4 make-up, 5 revoke); ids are unique across types.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class ApplyApi extends Api {
    private static final String P = "/mkq/mkqOvertimeApply/";

    private ApplyApi() {
    }

    static void reg() {
        R(P + "getDisUsers", r -> {
            List<Object> l = new ArrayList<>();
            for (Object id : list(needUser(r.s("userId")), "leaders")) l.add(m("checkUser1Id", id, "checkUser1Name", name(id.toString())));
            if (l.isEmpty()) throw fail("没有可选择审批人");
            return l;
        });
        R(P + "reasonList", r -> where("reasons", x -> r.s("reasonType").isEmpty() || s(x, "reasonType").equals(r.s("reasonType"))));
        // leave and revoke
        R(P + "selectVacationYear", r -> years(needUser(r.s("userId"))));
        R(P + "calcVacationDayNum", r -> {
            LocalDate a = date(r.s("beginDate")), e = date(r.s("endDate"));
            if (a == null || e == null || e.isBefore(a)) throw fail("请选择正确的请假时间");
            return m("dayNum", workDays(s(needUser(r.s("userId")), "userId"), a, e));
        });
        R(P + "addVacation", ApplyApi::addVacation);
        R(P + "qureyVacation", r -> leaveDetail(app(r.s("applyId"), "1", "5")));
        R(P + "cancelVacationInfo", r -> leaveDetail(app(r.s("applyId"), "5", "1")));
        R(P + "retreatVacation", r -> retreat(r, r.s("applyId"), "1"));
        R(P + "cancelVacation", ApplyApi::revoke);
        R(P + "backVacation", r -> {
            Map<String, Object> a = own(r, app(r.s("applyId"), "1"));
            if (!s(a, "statusC").equals("1")) throw fail("只有审批通过的请假可以销假");
            if (r.s("appHours").isEmpty() || d(r.p, "appHours") > d(a, "appHours")) throw fail("实际请假时长错误");
            a.put("backNum", num(d(r.p, "appHours")));
            r.msg = "提交成功";
            return null;
        });
        // business trip
        R(P + "addEvecTion", r -> {
            LocalDateTime a = dt(r.s("beginTimeString")), e = dt(r.s("endTimeString"));
            if (r.s("evectionTravel").isEmpty()) throw fail("出差地点必填");
            if (r.s("evectionReasonText").isEmpty()) throw fail("出差事由必填");
            if (a == null || e == null || e.isBefore(a)) throw fail("开始时间大于结束时间！");
            submit(r, "2", m("beginTime", fmt(a), "endTime", fmt(e), "appHours", d(r.p, "appHours"),
                    "evectionTravel", r.s("evectionTravel"), "reasonText", r.s("evectionReasonText")));
            return null;
        });
        R(P + "qureyEvecTion", r -> {
            Map<String, Object> a = app(r.s("applyId"), "2");
            return detail(a, "evectionTravel", s(a, "evectionTravel"), "evectionReasonText", s(a, "reasonText"), "appHours", num(d(a, "appHours")));
        });
        R(P + "retreatEvecTion", r -> retreat(r, r.s("applyId"), "2"));
        R(P + "selectEvecTion", r -> month(r, "2"));
        // overtime
        R(P + "addOvertimeRest", r -> {
            LocalDateTime a = dt(r.s("beginTimeString")), e = dt(r.s("endTimeString"));
            if (a == null || e == null || !e.isAfter(a)) throw fail("开始时间必填");
            if (r.s("reasonText").isEmpty()) throw fail("加班事由必填");
            submit(r, "3", m("beginTime", fmt(a), "endTime", fmt(e), "isHolidays", r.s("isHolidays"),
                    "accountingType", r.s("accountingType").isEmpty() ? "0" : r.s("accountingType"), "workTime", r.i("workTime"),
                    "reasonText", r.s("reasonText")));
            return null;
        });
        R(P + "queryOvertimeRest", r -> {
            Map<String, Object> a = app(r.s("applyId"), "3");
            return detail(a, "isHolidays", s(a, "isHolidays"), "accountingType", s(a, "accountingType"), "reasonText", s(a, "reasonText"),
                    "workTime", s(a, "workTime"));
        });
        R(P + "retreatOvertimeRest", r -> retreat(r, r.s("applyId"), "3"));
        R(P + "selectOvertime", r -> month(r, "3"));
        // make-up punch
        R(P + "addBdSignData", r -> {
            makeUp(r, r.s("isInOut"), r.s("signedTimeStr"), r.s("memoText"));
            r.msg = r.s("isInOut").equals("1") ? "签到申请成功" : "签退申请成功";
            return null;
        });
        R(P + "addBdSignDataBatch", r -> {
            List<Object> l = list(r.p, "list");
            if (l.isEmpty()) throw fail("本月不需要补卡");
            for (Object o : l) makeUp(r, s(o, "isInOut"), s(o, "signedTimeStr"), r.s("memoText"));
            r.msg = "批量补卡成功";
            return null;
        });
        R(P + "qureyBdSignData", r -> {
            Map<String, Object> a = app(r.s("signId"), "4");
            Map<String, Object> o = detail(a, "isInOut", s(a, "isInOut"), "signedTime", s(a, "signedTime"), "memoText", s(a, "reasonText"),
                    "attendAddress", "", "attendDate", s(a, "signedTime").substring(0, 10), "latNum", 0, "longNum", 0, "major", "",
                    "minor", "", "uuid", "", "signedType", s(a, "isInOut"), "signedWays", s(a, "signedWays"), "userId", s(a, "userId"));
            return o;
        });
        R(P + "retreatBdSignData", r -> retreat(r, r.s("signId"), "4"));
        // lists and approval
        R(P + "selectApplyList", r -> {
            String me = s(needUser(r.s("userId")), "userId");
            List<Object> types = list(r.p, "applyTypeList");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : sorted(where("applies", a -> s(a, "userId").equals(me)))) {
                String ty = s(a, "type");
                if (!types.isEmpty() && !types.contains((long) Integer.parseInt(ty.equals("5") ? "1" : ty))
                        && !types.contains(ty.equals("5") ? "1" : ty)) continue;
                if (r.s("approvaType").equals("1") != !s(a, "statusC").equals("0")) continue;
                l.add(row(a));
            }
            return page(l, r.i("offset"), r.i("limit") > 0 ? r.i("limit") : 10);
        });
        R(P + "selectApprovalist", r -> {
            List<Object> types = list(r.p, "applyTypeList");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : approvals(s(needUser(r.s("userId")), "userId"), r.s("approvaType"))) {
                String ty = s(a, "type").equals("5") ? "1" : s(a, "type");
                if (types.isEmpty() || types.contains((long) Integer.parseInt(ty)) || types.contains(ty)) l.add(row(a));
            }
            return page(l, r.i("offset"), r.i("limit") > 0 ? r.i("limit") : 10);
        });
        R(P + "check", r -> {
            decide(r.p, true);
            r.msg = "审批成功";
            return null;
        });
        R(P + "noCheck", r -> {
            decide(r.p, false);
            r.msg = "驳回成功";
            return null;
        });
        R(P + "batchCheck", r -> batch(r, true));
        R(P + "batchNoCheck", r -> batch(r, false));
        // messages
        R("/mkq/MkqMessage/query", r -> page(news(s(needUser(r.s("userId")), "userId")), r.i("offset"), 10));
        R("/mkq/MkqMessage/pushMsg", r -> {
            String to = r.s("userId").isEmpty() ? r.s("USER_ID") : r.s("userId");
            needUser(to);
            message(to, r.i("itemType"), r.i("messageType"), m("reason", r.s("reason"), "memoText", r.s("memoText")));
            r.msg = "发送成功";
            return null;
        });
    }

    // ---- applications ----

    /** The application with this id, of one of the given types. */
    static Map<String, Object> app(String id, String... types) {
        Map<String, Object> a = find("applies", "applyId", id);
        if (a == null || !List.of(types).contains(s(a, "type"))) throw fail("申请不存在");
        return a;
    }

    private static Map<String, Object> own(Req r, Map<String, Object> a) {
        if (!s(a, "userId").equals(r.s("userId"))) throw fail("只能操作本人的申请");
        return a;
    }

    /** Stores a new application of the request's userId, pending with its auditUser. */
    private static Map<String, Object> submit(Req r, String type, Map<String, Object> fields) {
        String id = s(needUser(r.s("userId")), "userId");
        String audit = r.s("auditUser");
        if (audit.isEmpty() || user(audit) == null) throw fail("请选择审批人");
        if (audit.equals(id)) throw fail("审批人不能是申请人本人");
        Map<String, Object> a = m("applyId", nextId(), "type", type, "userId", id, "statusC", "0", "applyDate", fmt(now()), "backNum", "");
        a.putAll(fields);
        a.put("audit", l(m("userId", audit, "status", "", "disTime", "", "remark", "")));
        t("applies").add(a);
        r.msg = "申请成功!";
        return a;
    }

    private static Object addVacation(Req r) {
        Map<String, Object> u = needUser(r.s("userId"));
        LocalDate a = date(r.s("beginDate")), e = date(r.s("endDate"));
        int type = r.i("applyType");
        if (type < 1 || type > 15) throw fail("请假类型必选");
        if (a == null || e == null || e.isBefore(a)) throw fail("开始时间大于结束时间");
        double hours = d(r.p, "appHours");
        if (hours <= 0) throw fail("请假至少半天");
        for (Map<String, Object> o : where("applies", o -> s(o, "userId").equals(s(u, "userId")) && s(o, "type").equals("1")
                && (s(o, "statusC").equals("0") || s(o, "statusC").equals("1")) && !b(o, "revoked"))) {
            if (!date(s(o, "beginTime")).isAfter(e) && !date(s(o, "endTime")).isBefore(a)) throw fail("该时间段已有请假申请");
        }
        if (type == 3 && hours / 8 > d(years(u), "remainingDay") - annualUsed(u, true) + annualUsed(u, false)) throw fail("年假剩余天数不足");
        Map<String, Object> app = submit(r, "1", m("applyType", String.valueOf(type), "beginTime", fmt(a) + " 00:00:00",
                "endTime", fmt(e) + " 23:59:59", "appHours", hours, "reasonText", r.s("reasonText")));
        List<String> urls = new ArrayList<>();
        for (Object o : list(r.p, "applyReasonUrlList")) {
            String b64 = String.valueOf(o);
            try {
                byte[] img = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1));
                String path = "upload/leave/" + s(app, "applyId") + "_" + (urls.size() + 1) + ".jpg";
                StubServers.uploads.put("/" + path, img);
                urls.add(path);
            } catch (IllegalArgumentException ex) {
                throw fail("图片格式错误");
            }
        }
        app.put("applyReasonUrl", String.join(",", urls));
        return null;
    }

    /** R34: asks to revoke an approved leave; a type 5 application pointing at it. */
    private static Object revoke(Req r) {
        Map<String, Object> leave = own(r, app(r.s("cancelVacationId"), "1"));
        if (!s(leave, "statusC").equals("1")) throw fail("只有审批通过的请假可以销假");
        if (b(leave, "revoked")) throw fail("该请假已销假");
        for (Map<String, Object> o : t("applies")) {
            if (s(o, "type").equals("5") && s(o, "cancelVacationId").equals(s(leave, "applyId")) && s(o, "statusC").equals("0")) {
                throw fail("该请假已申请销假");
            }
        }
        if (r.s("reasonText").isEmpty()) throw fail("请输入销假原因");
        submit(r, "5", m("cancelVacationId", s(leave, "applyId"), "applyType", s(leave, "applyType"), "beginTime", s(leave, "beginTime"),
                "endTime", s(leave, "endTime"), "appHours", leave.get("appHours"), "reasonText", r.s("reasonText")));
        r.msg = "销假申请成功";
        return null;
    }

    private static void makeUp(Req r, String io, String time, String memo) {
        LocalDateTime t = dt(time);
        if (!io.equals("1") && !io.equals("2")) throw fail("请选择补打类型");
        if (t == null) throw fail("请选择补打时间");
        if (t.isAfter(now())) throw fail("所选时间不能在当前时间之后");
        if (memo.isEmpty()) throw fail("请输入缺卡原因");
        for (Map<String, Object> o : t("applies")) {
            if (s(o, "type").equals("4") && s(o, "userId").equals(r.s("userId")) && s(o, "signedTime").equals(fmt(t))
                    && s(o, "isInOut").equals(io) && !s(o, "statusC").equals("3") && !s(o, "statusC").equals("4")) {
                throw fail("该时间已申请补打");
            }
        }
        submit(r, "4", m("isInOut", io, "signedTime", fmt(t), "beginTime", "", "endTime", "", "reasonText", memo,
                "signedWays", r.s("signedWays").isEmpty() ? "1" : r.s("signedWays")));
    }

    private static Object retreat(Req r, String id, String type) {
        Map<String, Object> a = own(r, app(id, type));
        if (!s(a, "statusC").equals("0")) throw fail("只能撤回待审批的申请");
        a.put("statusC", "4");
        for (Object e : list(a, "audit")) {
            if (s(e, "status").isEmpty()) map(e).putAll(m("status", "4", "disTime", fmt(now()), "remark", "申请人已撤回"));
        }
        r.msg = "撤回成功";
        return null;
    }

    /** Approve or reject by the pending approver; the decision of the last pending approver settles the application. */
    private static void decide(Map<String, Object> p, boolean ok) {
        Map<String, Object> a = find("applies", "applyId", s(p, "businessId"));
        if (a == null) throw fail("申请不存在");
        if (!s(a, "statusC").equals("0")) throw fail("该申请已处理");
        Map<String, Object> mine = null;
        for (Object e : list(a, "audit")) {
            if (s(e, "userId").equals(s(p, "userId")) && s(e, "status").isEmpty()) mine = map(e);
        }
        if (mine == null) throw fail("您不是该申请的待审批人");
        mine.putAll(m("status", ok ? "1" : "3", "disTime", fmt(now()), "remark", s(p, "memoText").isEmpty() ? "无意见" : s(p, "memoText")));
        if (!ok) {
            a.put("statusC", "3");
            return;
        }
        for (Object e : list(a, "audit")) {
            if (s(e, "status").isEmpty()) return;
        }
        a.put("statusC", "1");
        if (s(a, "type").equals("4")) {
            t("signs").add(m("userId", s(a, "userId"), "signedTime", s(a, "signedTime"), "isInOut", s(a, "isInOut"), "signedWays", "1"));
        } else if (s(a, "type").equals("5")) {
            find("applies", "applyId", s(a, "cancelVacationId")).put("revoked", true);
        }
    }

    private static Object batch(Req r, boolean ok) {
        List<?> items = r.body instanceof List ? (List<?>) r.body : list(r.p, "data");
        if (items.isEmpty()) throw fail("请选择您要审批的申请");
        for (Object o : items) decide(map(o), ok);
        r.msg = (ok ? "批量审批成功，共" : "批量驳回成功，共") + items.size() + "条";
        return null;
    }

    /** Applications where this person is an approver: "0" waiting for him, "1" already decided by him. */
    static List<Map<String, Object>> approvals(String userId, String tab) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : sorted(t("applies"))) {
            for (Object e : list(a, "audit")) {
                if (!s(e, "userId").equals(userId)) continue;
                String st = s(e, "status");
                if (tab.equals("1") ? !st.isEmpty() && !st.equals("4") : st.isEmpty() && s(a, "statusC").equals("0")) {
                    l.add(a);
                    break;
                }
            }
        }
        return l;
    }

    /** The approved leave (not revoked) or trip of this person covering that day, if any. */
    static Map<String, Object> covering(String userId, LocalDate d) {
        for (Map<String, Object> a : t("applies")) {
            String ty = s(a, "type");
            if (s(a, "userId").equals(userId) && s(a, "statusC").equals("1") && (ty.equals("1") && !b(a, "revoked") || ty.equals("2"))) {
                LocalDate from = date(s(a, "beginTime")), to = date(s(a, "endTime"));
                if (from != null && to != null && !d.isBefore(from) && !d.isAfter(to)) return a;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> l) {
        List<Map<String, Object>> c = new ArrayList<>(l);
        c.sort((x, y) -> s(y, "applyDate").compareTo(s(x, "applyDate")));
        return c;
    }

    // ---- reply shapes ----

    static List<Object> opt(Map<String, Object> a, boolean news) {
        List<Object> l = new ArrayList<>();
        Map<String, Object> u = user(s(a, "userId"));
        l.add(m("userId", s(a, "userId"), "userName", name(s(a, "userId")), "userImg", u == null ? "" : AccountApi.img(u), "status", "0",
                "disTime", s(a, "applyDate"), "remark", ""));
        for (Object e : list(a, "audit")) {
            Map<String, Object> v = user(s(e, "userId"));
            l.add(m("userId", s(e, "userId"), "userName", name(s(e, "userId")), "userImg", v == null ? "" : AccountApi.img(v),
                    "status", news && s(e, "status").isEmpty() ? "5" : s(e, "status"), "disTime", s(e, "disTime"), "remark", s(e, "remark")));
        }
        if (news) {
            for (Object o : l) map(o).put("showTime", !s(o, "disTime").isEmpty());
        }
        return l;
    }

    private static Map<String, Object> detail(Map<String, Object> a, Object... kv) {
        Map<String, Object> u = user(s(a, "userId"));
        Map<String, Object> o = m("applyId", s(a, "applyId"), "beginTime", s(a, "beginTime"), "endTime", s(a, "endTime"),
                "statusC", s(a, "statusC"), "personId", s(a, "userId"), "orgName", s(u, "orgName"), "applyDate", s(a, "applyDate"));
        o.putAll(m(kv));
        o.put("optUserLists", opt(a, false));
        return o;
    }

    /** R31 / R32: a leave, or a revoke shown with its leave's fields and the revoke reason in memoText. */
    private static Object leaveDetail(Map<String, Object> a) {
        boolean revoke = s(a, "type").equals("5");
        Map<String, Object> leave = revoke ? app(s(a, "cancelVacationId"), "1") : a;
        return detail(a, "applyType", s(leave, "applyType"), "beginTime", s(leave, "beginTime"), "endTime", s(leave, "endTime"),
                "appHours", d(leave, "appHours"), "reasonText", s(leave, "reasonText"), "memoText", revoke ? s(a, "reasonText") : "",
                "applyReasonUrl", s(leave, "applyReasonUrl"), "backNum", s(leave, "backNum"), "leaveApplyId", s(leave, "applyId"),
                "mkqPersonWorkYears", years(user(s(a, "userId"))));
    }

    private static Map<String, Object> row(Map<String, Object> a) {
        String ty = s(a, "type");
        double hours = ty.equals("3") ? d(a, "workTime") / 60 : ty.equals("2") ? d(a, "appHours") * 8 : d(a, "appHours");
        return m("applyId", s(a, "applyId"), "type", ty, "applyType", s(a, "applyType"), "beginTime", s(a, "beginTime"),
                "endTime", s(a, "endTime"), "workTime", num(hours), "memoText", s(a, "reasonText"), "evectionTravel", s(a, "evectionTravel"),
                "isInOut", s(a, "isInOut"), "signedTime", s(a, "signedTime"), "applyDate", s(a, "applyDate"), "statusC", s(a, "statusC"),
                "optUserLists", opt(a, false));
    }

    /** R39 / R43: approved trips or overtime of a month, one wrapper element (timeNum: trip days, overtime minutes). */
    private static Object month(Req r, String type) {
        String me = s(needUser(r.s("userId")), "userId");
        YearMonth ym = Api.month(r.s("queryDate"));
        List<Object> rows = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> a : sorted(where("applies", a -> s(a, "userId").equals(me) && s(a, "type").equals(type)
                && s(a, "statusC").equals("1") && s(a, "beginTime").startsWith(ym.toString())))) {
            total += type.equals("2") ? d(a, "appHours") : d(a, "workTime");
            rows.add(m("applyId", s(a, "applyId"), "beginTime", s(a, "beginTime"), "endTime", s(a, "endTime"),
                    "evectionTravel", s(a, "evectionTravel"), "appHours", num(d(a, "appHours")), "isHolidays", s(a, "isHolidays"),
                    "workTime", s(a, "workTime")));
        }
        if (r.i("offset") > 0) rows.clear();
        return m("count", String.valueOf(rows.size()), "timeNum", num(Math.round(total * 10) / 10.0), "attList", rows);
    }

    /** R28: annual leave entitlement and what is used of it this year (approved, not revoked). */
    static Map<String, Object> years(Map<String, Object> u) {
        double off = d(u, "daysOff"), used = d(u, "useDaysOff") + annualUsed(u, false);
        return m("daysOff", num(off), "useDaysOff", num(used), "remainingDay", num(Math.max(0, off - used)),
                "combinedDay", s(u, "combinedDay"), "remainingLastDay", s(u, "remainingLastDay"));
    }

    private static double annualUsed(Map<String, Object> u, boolean withPending) {
        double days = 0;
        for (Map<String, Object> a : t("applies")) {
            if (s(a, "userId").equals(s(u, "userId")) && s(a, "type").equals("1") && s(a, "applyType").equals("3") && !b(a, "revoked")
                    && (s(a, "statusC").equals("1") || withPending && s(a, "statusC").equals("0"))
                    && s(a, "beginTime").startsWith(String.valueOf(today().getYear()))) {
                days += (s(a, "backNum").isEmpty() ? d(a, "appHours") : d(a, "backNum")) / 8;
            }
        }
        return days;
    }

    private static int workDays(String userId, LocalDate a, LocalDate e) {
        int n = 0;
        for (LocalDate d = a; !d.isAfter(e); d = d.plusDays(1)) {
            if (AttendanceApi.window(userId, d) != null) n++;
        }
        return n;
    }

    // ---- messages ----

    /** Stores a message for one person (sign-in/out 6/7, dept-meal share 8, danger zone 20, pushed ones). */
    static Map<String, Object> message(String userId, int itemType, int messageType, Map<String, Object> fields) {
        Map<String, Object> g = m("id", nextId(), "userId", userId, "itemType", itemType, "messageType", messageType,
                "createDate", fmt(now()), "addUserId", userId);
        g.putAll(fields);
        t("messages").add(g);
        return g;
    }

    private static Map<String, Object> item(String addUserId, int itemType, String createDate, String status) {
        Map<String, Object> u = user(addUserId);
        return m("reason", "", "itemType", itemType, "messageType", 0, "checkStatus", 0, "objectKey", "",
                "addUser", m("userId", addUserId, "userName", u == null ? addUserId : s(u, "fullName"), "userImg", u == null ? "" : AccountApi.img(u),
                        "status", status), "beginTime", "", "endTime", "", "addr", "", "timer", 0, "buTime", "", "accessCount", "",
                "signedTime", "", "inTime", "", "createDate", createDate, "createUser", addUserId, "memoText", "", "optUserLists", l());
    }

    /** R54: stored messages of this person plus one live item per application and visit he takes part in, newest first. */
    private static List<Object> news(String me) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : where("messages", g -> s(g, "userId").equals(me))) {
            Map<String, Object> o = item(s(g, "addUserId"), i(g, "itemType"), s(g, "createDate"), "0");
            for (Map.Entry<String, Object> e : g.entrySet()) {
                if (o.containsKey(e.getKey())) o.put(e.getKey(), e.getValue());
            }
            o.put("_t", s(g, "createDate"));
            l.add(o);
        }
        for (Map<String, Object> a : t("applies")) {
            boolean mine = s(a, "userId").equals(me), approver = false;
            String last = s(a, "applyDate");
            for (Object e : list(a, "audit")) {
                if (s(e, "userId").equals(me) && !s(e, "status").equals("4")) approver = true;
                if (s(e, "disTime").compareTo(last) > 0) last = s(e, "disTime");
            }
            if (!mine && !approver) continue;
            String ty = s(a, "type"), st = s(a, "statusC");
            Map<String, Object> o = item(s(a, "userId"), ty.equals("5") ? 9 : Integer.parseInt(ty), s(a, "applyDate"), "0");
            o.putAll(m("reason", s(a, "reasonText"), "memoText", s(a, "reasonText"), "objectKey", s(a, "applyId"),
                    "messageType", ty.equals("4") ? i(a, "isInOut") : i(a, "applyType"),
                    "checkStatus", st.equals("0") ? 1 : st.equals("1") ? 2 : st.equals("3") ? 3 : 0,
                    "beginTime", s(a, "beginTime"), "endTime", s(a, "endTime"), "addr", s(a, "evectionTravel"), "timer", i(a, "workTime"),
                    "buTime", s(a, "signedTime").length() >= 16 ? s(a, "signedTime").substring(0, 16) : "", "signedTime", s(a, "signedTime"),
                    "optUserLists", opt(a, true), "_t", last));
            l.add(o);
        }
        for (Map<String, Object> v : where("visitors", v -> s(v, "userId").equals(me))) {
            int st = VisitorApi.status(v);
            boolean invite = s(v, "visitType").equals("1");
            Map<String, Object> o = item(invite ? me : s(v, "visitorContactNum"), 5, s(v, "createDate"), st == 0 ? "1" : "0");
            if (!invite) map(o.get("addUser")).put("userName", s(v, "visitorName"));
            o.putAll(m("reason", s(v, "visitReason"), "objectKey", s(v, "visitApplyId"), "beginTime", s(v, "visitStartDate"),
                    "endTime", s(v, "visitEndDate"), "accessCount", String.valueOf(1 + list(v, "visitorList").size()),
                    "checkStatus", st == 0 ? 1 : st == 4 ? 3 : st == 2 ? 0 : 2, "_t", s(v, "createDate")));
            l.add(o);
        }
        l.sort((x, y) -> s(y, "_t").compareTo(s(x, "_t")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : l) {
            o.remove("_t");
            out.add(o);
        }
        return out;
    }
}
