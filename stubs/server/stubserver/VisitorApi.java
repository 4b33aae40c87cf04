// Stand-in for the app's back-end servers: visitor invitations and bookings, their confirmation, the visitor pass QR
// and the rest-room door QR (server-api.md section 6: R55-R61).
// confirmStatus: 0 waiting for the host, 1 agreed, 2 expired, 3 finished, 4 refused (the list icons and the filter
// drawer use these numbers); a passed end time turns 0 into 2 and 1 into 3.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class VisitorApi extends Api {
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private VisitorApi() {
    }

    static void reg() {
        R("/mkq/visitor/apply", VisitorApi::apply);
        R("/mkq/visitor/list", VisitorApi::list);
        R("/mkq/visitor/info", r -> {
            Map<String, Object> v = visit(r.s("visitApplyId"));
            Map<String, Object> o = m();
            o.putAll(v);
            o.put("confirmStatus", status(v));
            return o;
        });
        R("/mkq/visitor/checkOk", r -> {
            Map<String, Object> v = visit(r.s("visitApplyId"));
            if (status(v) != 0) throw fail("该预约已处理");
            v.put("confirmStatus", 1);
            v.put("remindText", r.s("remindText"));
            r.msg = "确认成功!";
            return null;
        });
        R("/mkq/visitor/checkClose", r -> {
            Map<String, Object> v = visit(r.s("visitApplyId"));
            if (status(v) > 1) throw fail("该预约已处理");
            v.put("confirmStatus", 4);
            r.msg = "已拒绝";
            return null;
        });
        R("/mkq/mkqSignDevice/acceptQrCode", r -> {
            Map<String, Object> v = visit(r.s("applyId"));
            if (status(v) != 1) throw fail("该访客预约未确认或已失效");
            return m("qrCode", "VISIT|" + s(v, "visitApplyId") + "|" + s(v, "visitorName") + "|" + s(v, "visitEndDate"));
        });
        R("/mkq/mkqSignDevice/acceptQrCodeTow", r -> {
            String id = s(needUser(r.s("userId")), "userId");
            LocalDateTime t = now();
            return m("qrCode", "DOOR|" + id + "|" + fmt(t), "validTime", fmt(t));
        });
    }

    static int status(Map<String, Object> v) {
        int st = i(v, "confirmStatus");
        LocalDateTime end = dt(s(v, "visitEndDate"));
        if (end != null && end.isBefore(now()) && st <= 1) return st == 0 ? 2 : 3;
        return st;
    }

    private static Map<String, Object> visit(String id) {
        Map<String, Object> v = find("visitors", "visitApplyId", id);
        if (v == null) throw fail("访客申请不存在");
        return v;
    }

    /** R55: the host invites a visitor; the invitation waits for confirmation (R58/R59) like a booking. */
    private static Object apply(Req r) {
        Map<String, Object> u = needUser(r.s("userId"));
        LocalDateTime a = dt(r.s("visitStartDateStr")), e = dt(r.s("visitEndDateStr"));
        if (r.s("visitorName").isEmpty()) throw fail("访客姓名必填");
        if (r.s("visitedContactNum").isEmpty()) throw fail("主访人电话必填");
        if (a == null || e == null || !e.isAfter(a)) throw fail("结束时间必须大于开始时间");
        String id = nextId();
        Map<String, Object> v = m("visitApplyId", id, "userId", s(u, "userId"), "visitType", r.s("visitType").isEmpty() ? "1" : r.s("visitType"));
        for (String k : new String[]{"visitorName", "visitorContactNum", "visitorIdNum", "visitorContactUnit", "visitedUserName",
                "visitedDept", "visitedContactNum", "visitReason", "remindText"}) {
            v.put(k, r.s(k));
        }
        v.putAll(m("visitStartDate", a.format(HM), "visitEndDate", e.format(HM), "confirmStatus", 0, "createDate", fmt(now()),
                "visitorList", Api.list(r.p, "visitorList"), "visitCarList", Api.list(r.p, "visitCarList")));
        t("visitors").add(v);
        r.msg = "申请成功!";
        return m("visitApplyId", id);
    }

    /** R56: the host's visits by status and type; the filter's dates arrive swapped, so either order is taken. */
    private static Object list(Req r) {
        String me = s(needUser(r.s("userId")), "userId");
        List<Object> st = Api.list(r.p, "confirmStatusList"), ty = Api.list(r.p, "visitTypeList");
        LocalDateTime a = dt(r.s("visitEndDateStr")), b = dt(r.s("visitStartDateStr"));
        if (a != null && b != null && b.isBefore(a)) {
            LocalDateTime x = a;
            a = b;
            b = x;
        }
        List<Map<String, Object>> l = where("visitors", v -> s(v, "userId").equals(me));
        l.sort((x, y) -> s(y, "createDate").compareTo(s(x, "createDate")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> v : l) {
            int cs = status(v);
            LocalDateTime start = dt(s(v, "visitStartDate"));
            if (!st.isEmpty() && !st.contains((long) cs) && !st.contains(String.valueOf(cs))) continue;
            if (!ty.isEmpty() && !ty.contains((long) i(v, "visitType")) && !ty.contains(s(v, "visitType"))) continue;
            if (a != null && start != null && start.toLocalDate().isBefore(a.toLocalDate())) continue;
            if (b != null && start != null && start.toLocalDate().isAfter(b.toLocalDate())) continue;
            rows.add(m("visitApplyId", s(v, "visitApplyId"), "visitType", s(v, "visitType"), "visitorName", s(v, "visitorName"),
                    "visitStartDate", s(v, "visitStartDate"), "visitEndDate", s(v, "visitEndDate"), "visitReason", s(v, "visitReason"),
                    "visitorCount", String.valueOf(1 + Api.list(v, "visitorList").size()), "visitorList", Api.list(v, "visitorList"),
                    "confirmStatus", cs));
        }
        return page(rows, r.i("offset"), 10);
    }
}
