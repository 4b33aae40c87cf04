// Stand-in for the app's back-end servers: laundry on the C host - wash records, their tracking (made from the
// record's status and post time), collection points (server-api.md section 8: C21-C25).
// STATUS_C: 0 收纳点收取, 1 进入洗衣房, 2 洗涤完成, 3 进入自提柜, 4 自提完成, 5 寄存超时, 6 返回洗衣房, 7 员工领取完成
// (the app's 8-step timeline: 4 ends the self-pickup path, 5-6-7 the timeout path).
package stubserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WashApi extends Api {
    private static final String[] TEXT = {"衣物已投递至收纳点", "衣物已进入洗衣房", "衣物洗涤完成", "衣物已进入自提柜，请凭取件码领取",
            "自提完成", "衣物寄存超时，请尽快领取", "超时未取，衣物已返回洗衣房", "衣物已领取"};

    private WashApi() {
    }

    static void reg() {
        C("/WSApi/GetWashing", r -> {
            List<Map<String, Object>> l = where("washings", w -> s(w, "PERSON_ID").equals(r.s("loginId")));
            return rows(l, r, 10);
        });
        C("/WSApi/GetAllWashing", r -> {
            if (i(needUser(r.s("loginId")), "wsAuth") == 0) throw fail("无收发点管理权限");
            String q = r.s("filter");
            List<Map<String, Object>> l = where("washings", w -> !q.isEmpty() && (s(w, "PERSON_ID").contains(q)
                    || name(s(w, "PERSON_ID")).contains(q) || s(w, "WASHING_ID").contains(q) || s(w, "CAPTCHA_CODE").equals(q)
                    || s(w, "RFID_CODE").contains(q)));
            return rows(l, r, 30);
        });
        C("/WSApi/GetWashingDetail", r -> {
            Map<String, Object> w = find("washings", "WASHING_ID", r.s("WASHING_ID"));
            if (w == null) throw fail("洗涤记录不存在");
            return m("WASHING_ID", s(w, "WASHING_ID"), "STATUS_C", s(w, "STATUS_C"),
                    "CAPTCHA_CODE", s(w, "STATUS_C").equals("3") || s(w, "STATUS_C").equals("5") ? s(w, "CAPTCHA_CODE") : "null",
                    "TWS_EMP_RFID", m("RFID_CODE", s(w, "RFID_CODE"), "PERSON_ID", s(w, "PERSON_ID"), "FULL_NAME", name(s(w, "PERSON_ID"))),
                    "TWS_TRACKING", track(w));
        });
        C("/WSApi/GetWSPlace", r -> {
            Map<String, Object> u = needUser(r.s("loginId"));
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : t("washPlaces")) {
                if (!list(p, "staff").contains(s(u, "userId")) && i(u, "wsAuth") < 2) continue;
                int[] n = new int[3];
                for (Map<String, Object> w : where("washings", w -> s(w, "PLACE_ID").equals(s(p, "PLACE_ID")))) {
                    String st = s(w, "STATUS_C");
                    if (st.equals("0")) n[0]++;
                    if (st.equals("3")) n[1]++;
                    if (st.equals("5")) n[2]++;
                }
                l.add(m("PLACE_ID", s(p, "PLACE_ID"), "PLACE_NAME", s(p, "PLACE_NAME"), "POST_DEV_STATUS", s(p, "POST_DEV_STATUS"),
                        "RECV_DEV_COUNT0", String.valueOf(n[0]), "RECV_DEV_COUNT1", String.valueOf(n[1]), "RECV_DEV_COUNT2", String.valueOf(n[2])));
            }
            return page(l, r.i("currpage"), r.i("pageSize") > 0 ? r.i("pageSize") : 10);
        });
        C("/WSApi/GetAllWSPlace", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : t("washPlaces")) {
                Map<String, Object> o = m();
                o.putAll(p);
                o.remove("staff");
                o.put("ADDR_MAP", java.util.Base64.getEncoder().encodeToString(StaticFiles.png("/map/" + s(p, "PLACE_ID") + ".png")));
                l.add(o);
            }
            return l;
        });
    }

    private static Object rows(List<Map<String, Object>> l, Req r, int size) {
        l.sort((x, y) -> s(y, "POST_DATE").compareTo(s(x, "POST_DATE")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : page(l, r.i("currpage") + r.i("currPage"), r.i("pageSize") > 0 ? r.i("pageSize") : size)) {
            List<Object> tr = track(w);
            String recv = "", sign = "";
            for (Object t : tr) {
                if (s(t, "WHSH_STATUS").equals("3")) recv = s(t, "TRACK_TIME");
                if (s(t, "WHSH_STATUS").equals("4") || s(t, "WHSH_STATUS").equals("7")) sign = s(t, "TRACK_TIME");
            }
            Map<String, Object> p = find("washPlaces", "PLACE_ID", s(w, "PLACE_ID"));
            String st = s(w, "STATUS_C");
            out.add(m("WASHING_ID", s(w, "WASHING_ID"), "STATUS_C", st, "POST_DATE", s(w, "POST_DATE"),
                    "POST_PLACE", m("PLACE_ID", s(w, "PLACE_ID"), "PLACE_NAME", s(p, "PLACE_NAME")), "RECV_DATE", recv, "SIGN_DATE", sign,
                    "CAPTCHA_CODE", s(w, "CAPTCHA_CODE"), "IS_OVERTIME", st.equals("5") || st.equals("6") ? "1" : "0",
                    "OVER_TIME", recv.isEmpty() ? "" : fmt(dt(recv).plusHours(48)).replace(' ', 'T'),
                    "PERSON_ID", s(w, "PERSON_ID"), "FULL_NAME", name(s(w, "PERSON_ID"))));
        }
        return out;
    }

    /** The tracking steps up to the record's status, six hours apart from its post time. */
    private static List<Object> track(Map<String, Object> w) {
        int st = i(w, "STATUS_C");
        List<Integer> steps = new ArrayList<>();
        for (int k = 0; k <= Math.min(st, 3); k++) steps.add(k);
        if (st == 4) steps.add(4);
        for (int k = 5; k <= st; k++) steps.add(k);
        LocalDateTime t0 = dt(s(w, "POST_DATE"));
        List<Object> l = new ArrayList<>();
        for (int k = 0; k < steps.size(); k++) {
            int step = steps.get(k);
            LocalDateTime t = t0.plusHours(step >= 5 ? 48 + 18 + 6L * (step - 5) : 6L * k);
            l.add(m("WHSH_STATUS", String.valueOf(step), "TRACK_TEXT", TEXT[step], "TRACK_TIME", fmt(t).replace(' ', 'T')));
        }
        return l;
    }
}
