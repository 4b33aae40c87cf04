// Stand-in for the app's back-end servers: catering on the C host - account and sub-accounts, delivery areas,
// menus (made per canteen/meal/date from the seed's menu templates), orders, department-meal sharing, bills
// (server-api.md section 7: C2-C20 and the declared GetNotice, NewGetCookBookByCanTeen, GetOrders, GetPayList).
// Orders start "0" (待扣); on their meal date they are charged ("1", a bill row O); a cancel makes them "Z"
// (refund row T if charged). Balances are the sums of the bill rows. A free-choice order costs the rule's set PRICE.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MealApi extends Api {
    private MealApi() {
    }

    static void reg() {
        C("/appapi/getacinfo", r -> {
            Map<String, Object> u = user(r.s("loginId"));
            if (u == null) {
                Map<String, Object> a = find("subAccounts", "OWNER_ID", r.s("loginId"));
                if (a == null) throw fail("用户不存在");
                return m("AccountInfo", subAccount(a), "IsWSAuth", 0);
            }
            List<Object> subs = new ArrayList<>();
            for (Map<String, Object> a : where("subAccounts", a -> s(a, "RELATION_ID").equals(s(u, "accountId")))) subs.add(subAccount(a));
            Map<String, Object> o = m("AccountInfo", m("ACCOUNT_ID", s(u, "accountId"), "OWNER_ID", s(u, "userId"), "NICK_NAME", s(u, "fullName"),
                    "CURR_AMOUNT", balance(s(u, "userId")), "STATUS_C", "1", "SubAccounts", subs), "IsWSAuth", i(u, "wsAuth"));
            Map<String, Object> p = point(s(u, "defaultPoint"));
            if (p != null) o.put("WorkPoint", p);
            return o;
        });
        C("/appapi/EdtSubAc", r -> {
            Map<String, Object> a = sub(r.s("ACCOUNT_ID"));
            if (r.s("PAY_PSWD").length() < 6 || r.s("PAY_PSWD").length() >= 20) throw fail("密码长度必须大于等于6位,小于20位");
            a.put("PAY_PSWD", r.s("PAY_PSWD"));
            r.msg = "密码修改成功";
            return null;
        });
        C("/appapi/AddSubAc", r -> {
            Map<String, Object> parent = find("users", "accountId", r.s("RELATION_ID"));
            if (parent == null) throw fail("主账户不存在");
            if (r.s("NICK_NAME").isEmpty()) throw fail("姓名不能为空");
            if (r.s("REF_NAME").isEmpty()) throw fail("关系不能为空");
            if (!r.s("BIND_MOBILE").matches("1\\d{10}")) throw fail("请输入正确电话号码");
            if (find("subAccounts", "OWNER_ID", r.s("BIND_MOBILE")) != null) throw fail("该手机号已绑定子账户");
            t("subAccounts").add(m("ACCOUNT_ID", r.s("RELATION_ID") + "-" + nextId(), "OWNER_ID", r.s("BIND_MOBILE"),
                    "RELATION_ID", r.s("RELATION_ID"), "NICK_NAME", r.s("NICK_NAME"), "REF_NAME", r.s("REF_NAME"),
                    "BIND_MOBILE", r.s("BIND_MOBILE"), "PAY_PSWD", s(db, "subAccountPassword"), "STATUS_C", "1",
                    "CREATE_USER", s(parent, "userId"), "CREATE_TIME", fmt(now()).replace(' ', 'T')));
            r.msg = "账号添加成功";
            return null;
        });
        C("/appapi/DelSubAc", r -> {
            t("subAccounts").remove(sub(r.s("ACCOUNT_ID")));
            r.msg = "删除成功";
            return null;
        });
        C("/appapi/GetAreas", r -> db.get("areas"));
        C("/appapi/GetDinnerTypes", r -> db.get("dinnerTypes"));
        C("/appapi/SetProfile", r -> {
            needUser(r.s("USER_ID"));
            if (point(r.s("DATA_KEY")) == null) throw fail("送餐点不存在");
            user(r.s("USER_ID")).put("defaultPoint", r.s("DATA_KEY"));
            r.msg = "修改成功";
            return null;
        });
        C("/appapi/GetCookBookByCanTeen", r -> menu("S", r));
        C("/appapi/NewGetCookBookByCanTeen", r -> menu("S", r));
        C("/appapi/GetZXCookBookByCanTeen", r -> menu("F", r));
        C("/appapi/GetZXRule", r -> db.get("zxRule"));
        C("/appapi/OrderPost", r -> order(r, false));
        C("/appapi/ZXOrderPost", r -> order(r, true));
        C("/appapi/NewGetOrders", MealApi::orders);
        C("/appapi/GetOrders", MealApi::orders);
        C("/appapi/OrderCancel", MealApi::cancel);
        C("/appapi/NewOrderCancel", MealApi::cancel);
        C("/appapi/GetOrgShareUsers", r -> {
            Map<String, Object> me = needUser(r.s("loginId"));
            String f = r.s("filter");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> u : t("users")) {
                if (u != me && s(u, "orgName").equals(s(me, "orgName")) && (s(u, "fullName").contains(f) || s(u, "userId").contains(f))) {
                    l.add(m("PERSON_ID", s(u, "userId"), "FULL_NAME", s(u, "fullName"), "PERFORMANCE_POSI", s(u, "position")));
                }
            }
            return page(l, r.i("currPage"), r.i("pageSize") > 0 ? r.i("pageSize") : 30);
        });
        C("/appapi/SendShareMsg", r -> {
            needUser(r.s("USER_ID"));
            String from = r.s("CREATE_USER");
            ApplyApi.message(r.s("USER_ID"), 8, 0, m("addUserId", from, "createUser", from, "reason", r.s("REASON"),
                    "memoText", r.s("MEMO_TEXT"), "objectKey", r.s("OBJECT_Key"), "beginTime", fmt(now()),
                    "endTime", fmt(today()) + " 23:59:59"));
            r.msg = "分享成功！";
            return null;
        });
        C("/appapi/getPayListByYM", r -> pays(r, ym(r.s("YM"))));
        C("/appapi/GetPayList", r -> pays(r, ""));
        C("/appapi/GetPayTotal", r -> {
            String me = s(needUser(r.s("loginId")), "userId"), ym = ym(r.s("YM"));
            double recv = 0, pay = 0, child = 0;
            for (Map<String, Object> p : bills(me)) {
                if (!s(p, "PAY_TIME").startsWith(ym)) continue;
                double v = d(p, "PAY_AMOUNT");
                if (!s(p, "loginId").equals(me)) child += v < 0 ? -v : 0;
                else if (v > 0) recv += v;
                else pay -= v;
            }
            return m("RecvMoney", num(round(recv)), "PayMoney", num(round(pay)), "ChildPayMoney", num(round(child)));
        });
        C("/appapi/GetNotice", r -> db.get("notices"));
    }

    static Map<String, Object> subAccount(Map<String, Object> a) {
        Map<String, Object> o = m("TYPE_CODE", "S", "CLASS_CODE", "1", "CURR_PAY_NO", "", "CURRENCY_C", "CNY", "DAY_LIMIT", 100,
                "ONCE_LIMIT", 50, "BIND_EMAIL", null, "MEMO_TEXT", null, "UPDATE_USER", null, "UPDATE_TIME", null);
        o.putAll(a);
        o.put("CURR_AMOUNT", (int) balance(s(a, "OWNER_ID")));
        return o;
    }

    private static Map<String, Object> sub(String id) {
        Map<String, Object> a = find("subAccounts", "ACCOUNT_ID", id);
        if (a == null) throw fail("子账户不存在");
        return a;
    }

    /** The delivery point with its area, or null. */
    private static Map<String, Object> point(String id) {
        for (Map<String, Object> a : t("areas")) {
            for (Object p : list(a, "WorkPoints")) {
                if (s(p, "POINT_ID").equals(id)) {
                    Map<String, Object> o = m("Area", m("AREA_ID", s(a, "AREA_ID"), "AREA_NAME", s(a, "AREA_NAME")));
                    o.putAll(map(p));
                    return o;
                }
            }
        }
        return null;
    }

    private static String ym(String v) {
        return v.length() >= 6 ? v.substring(0, 4) + "-" + v.substring(v.length() - 2) : "";
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- menus ----

    private static Object menu(String kind, Req r) {
        LocalDate d = date(r.s("dinnerDate"));
        if (d == null) throw fail("请选择订餐时间");
        if (find("canteens", "CANTEEN_ID", r.s("canteenId")) == null) throw fail("食堂不存在");
        List<Object> l = new ArrayList<>();
        List<Map<String, Object>> tpl = t(kind.equals("S") ? "setMenus" : "freeMenus");
        for (int k = 0; k < tpl.size(); k++) {
            Map<String, Object> c = cookbook(kind + "_" + r.s("canteenId") + "_" + r.s("dinnerType") + "_" + fmt(d) + "_" + k);
            if (c != null) l.add(c);
        }
        return l;
    }

    /** Cookbook entry from its id "S|F_canteen_dinnerType_yyyy-MM-dd_index"; null if there is none. */
    static Map<String, Object> cookbook(String id) {
        String[] p = id.split("_");
        if (p.length != 5 || date(p[3]) == null) return null;
        List<Map<String, Object>> tpl = t(p[0].equals("S") ? "setMenus" : "freeMenus");
        int k = p[4].matches("\\d+") ? Integer.parseInt(p[4]) : -1;
        Map<String, Object> dt = find("dinnerTypes", "DinnerType", p[2]);
        if (k < 0 || k >= tpl.size() || dt == null || find("canteens", "CANTEEN_ID", p[1]) == null) return null;
        Map<String, Object> m = tpl.get(k);
        if (!s(m, "types").contains(p[2])) return null;
        LocalDate d = date(p[3]);
        int sold = 0;
        for (Map<String, Object> o : t("orders")) {
            if (s(o, "status").equals("Z")) continue;
            for (Object it : list(o, "items")) {
                if (s(it, "COOKBOOK_ID").equals(id)) sold += i(it, "ORDER_NUM");
            }
        }
        return m("COOKBOOK_ID", id, "MEAL_NAME", s(m, "MEAL_NAME"), "MEAL_TYPE_NAME", s(m, "MEAL_TYPE_NAME"), "SELL_PRICE", d(m, "SELL_PRICE"),
                "SELL_DATE", fmt(d), "DINNER_TYPE", p[2], "DINNER_TYPE_NAME", s(dt, "DinnerName"), "CANTEEN_ID", p[1],
                "TOTAL_NUM", i(m, "TOTAL_NUM"), "REMAIN_NUM", Math.max(0, i(m, "TOTAL_NUM") - sold),
                "PRESELL_BEGIN_TIME", fmt(d.minusDays(7)) + " 00:00:00", "PRESELL_END_TIME", fmt(d.minusDays(1)) + " 15:00:00",
                "MEMO_TEXT", s(m, "MEMO_TEXT"), "CREATE_USER", "admin", "CREATE_TIME", fmt(d.minusDays(7)) + " 00:00:00");
    }

    // ---- orders ----

    /** C12 (one order per row) / C13 (one free-choice order of all rows). */
    private static Object order(Req r, boolean free) {
        List<?> rows = r.body instanceof List ? (List<?>) r.body : new ArrayList<>();
        if (rows.isEmpty()) throw fail(free ? "请先选择菜品" : "请先选择套餐");
        List<Map<String, Object>> made = new ArrayList<>();
        double total = 0;
        String person = null;
        for (Object o : rows) {
            Map<String, Object> c = cookbook(s(o, "COOKBOOK_ID"));
            if (c == null) throw fail("菜品不存在");
            if (point(s(o, "POINT_ID")) == null) throw fail("请先选择一级送餐点");
            person = s(needUser(s(o, "PERSON_ID")), "userId");
            int n = i(o, "ORDER_NUM");
            if (n <= 0) throw fail("订餐数量错误");
            if (n > i(c, "REMAIN_NUM")) throw fail(s(c, "MEAL_NAME") + "余量不足");
            if (now().isAfter(dt(s(c, "PRESELL_END_TIME")))) throw fail("已超过订餐截止时间");
            total += n * d(c, "SELL_PRICE");
            Map<String, Object> it = m("COOKBOOK_ID", s(c, "COOKBOOK_ID"), "ORDER_NUM", n);
            if (!free || made.isEmpty()) {
                made.add(m("MEAL_ORDER_ID", "MO" + nextId(), "PERSON_ID", person, "ORDER_TIME", fmt(now()).replace(' ', 'T'),
                        "POINT_ID", s(o, "POINT_ID"), "status", "0", "COOKBOOK_TYPE", free ? "2" : "1", "MEMO_TEXT", "",
                        "items", l(it)));
            } else {
                list(made.get(0), "items").add(it);
            }
        }
        if (free) total = d(db.get("zxRule"), "PRICE");
        if (total > balance(person)) throw fail("余额不足");
        t("orders").addAll(made);
        r.msg = "订单提交成功";
        return null;
    }

    /** Charges the waiting orders whose meal day has come. */
    private static void settle() {
        for (Map<String, Object> o : t("orders")) {
            Map<String, Object> c = cookbook(s(list(o, "items").get(0), "COOKBOOK_ID"));
            if (!s(o, "status").equals("0") || c == null || date(s(c, "SELL_DATE")).isAfter(today())) continue;
            o.put("status", "1");
            t("payRecords").add(m("loginId", s(o, "PERSON_ID"), "TYPE_CODE", "O", "PAY_TIME", s(c, "SELL_DATE") + "T06:00:00",
                    "PAY_AMOUNT", -amount(o), "PAY_MSG", "订餐扣款 " + s(c, "MEAL_NAME"), "PAY_NAME", name(s(o, "PERSON_ID"))));
        }
    }

    private static double amount(Map<String, Object> o) {
        if (s(o, "COOKBOOK_TYPE").equals("2")) return d(db.get("zxRule"), "PRICE");
        double v = 0;
        for (Object it : list(o, "items")) {
            Map<String, Object> c = cookbook(s(it, "COOKBOOK_ID"));
            if (c != null) v += d(c, "SELL_PRICE") * i(it, "ORDER_NUM");
        }
        return round(v);
    }

    private static Object orders(Req r) {
        settle();
        String me = r.s("loginId"), st = r.s("status");
        List<Map<String, Object>> l = where("orders", o -> s(o, "PERSON_ID").equals(me) && (st.isEmpty() || s(o, "status").equals(st)));
        l.sort((x, y) -> s(y, "ORDER_TIME").compareTo(s(x, "ORDER_TIME")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> o : page(l, r.i("currpage") + r.i("currPage"), r.i("pageSize") > 0 ? r.i("pageSize") : 10)) {
            List<Object> items = new ArrayList<>();
            int n = 0;
            Map<String, Object> first = null;
            for (Object it : list(o, "items")) {
                Map<String, Object> c = cookbook(s(it, "COOKBOOK_ID"));
                if (c == null) continue;
                if (first == null) first = c;
                n += i(it, "ORDER_NUM");
                items.add(m("CookBook", c, "SUM_AMOUNT", round(d(c, "SELL_PRICE") * i(it, "ORDER_NUM")), "ORDER_NUM", i(it, "ORDER_NUM")));
            }
            Map<String, Object> p = point(s(o, "POINT_ID"));
            rows.add(m("MEAL_ORDER_ID", s(o, "MEAL_ORDER_ID"), "ORDER_TIME", s(o, "ORDER_TIME"), "SUM_AMOUNT", amount(o), "ORDER_NUM", n,
                    "MEMO_TEXT", s(o, "MEMO_TEXT"), "STATUS", s(o, "status"), "COOKBOOK_TYPE", s(o, "COOKBOOK_TYPE"),
                    "WorkPoint", p == null ? m("POINT_NAME", "") : p, "DINNER_TYPE_NAME", s(first, "DINNER_TYPE_NAME"),
                    "SELL_DATE", s(first, "SELL_DATE"), "CookBook", first == null ? m() : first, "ListItems", items));
        }
        return m("PageList", rows, "TotalCount", l.size());
    }

    /** C15 / C16: a meal can be cancelled for a later day, or for tomorrow before 15:00 today. */
    private static Object cancel(Req r) {
        settle();
        Map<String, Object> o = find("orders", "MEAL_ORDER_ID", r.s("MEAL_ORDER_ID"));
        if (o == null) throw fail("订单不存在");
        if (s(o, "status").equals("Z")) throw fail("订单已作废");
        if (r.s("MEMO_TEXT").isEmpty()) throw fail("请输入取消原因");
        LocalDate d = date(s(cookbook(s(list(o, "items").get(0), "COOKBOOK_ID")), "SELL_DATE"));
        LocalDateTime now = now();
        if (!d.isAfter(now.toLocalDate().plusDays(1)) && !(d.equals(now.toLocalDate().plusDays(1)) && now.getHour() < 15)) {
            throw fail("已超过取消时间");
        }
        if (s(o, "status").equals("1")) {
            t("payRecords").add(m("loginId", s(o, "PERSON_ID"), "TYPE_CODE", "T", "PAY_TIME", fmt(now).replace(' ', 'T'),
                    "PAY_AMOUNT", amount(o), "PAY_MSG", "订单取消退款", "PAY_NAME", name(s(o, "PERSON_ID"))));
        }
        o.put("status", "Z");
        o.put("MEMO_TEXT", r.s("MEMO_TEXT"));
        r.msg = "订单取消成功";
        return null;
    }

    // ---- bills ----

    /** Bill rows of a person and of his sub-accounts. */
    private static List<Map<String, Object>> bills(String userId) {
        Map<String, Object> u = user(userId);
        List<String> owners = new ArrayList<>(List.of(userId));
        for (Map<String, Object> a : where("subAccounts", a -> u != null && s(a, "RELATION_ID").equals(s(u, "accountId")))) {
            owners.add(s(a, "OWNER_ID"));
        }
        return where("payRecords", p -> owners.contains(s(p, "loginId")));
    }

    static double balance(String loginId) {
        settle();
        double v = 0;
        for (Map<String, Object> p : where("payRecords", p -> s(p, "loginId").equals(loginId))) v += d(p, "PAY_AMOUNT");
        return round(v);
    }

    private static Object pays(Req r, String ym) {
        settle();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> p : bills(s(needUser(r.s("loginId")), "userId"))) {
            if (s(p, "PAY_TIME").startsWith(ym)) l.add(p);
        }
        l.sort((x, y) -> s(y, "PAY_TIME").compareTo(s(x, "PAY_TIME")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> p : page(l, r.i("currpage") + r.i("currPage"), r.i("pageSize") > 0 ? r.i("pageSize") : 20)) {
            rows.add(m("TYPE_CODE", s(p, "TYPE_CODE"), "PAY_TIME", s(p, "PAY_TIME"), "PAY_AMOUNT", d(p, "PAY_AMOUNT"),
                    "PAY_MSG", s(p, "PAY_MSG"), "PAY_NAME", s(p, "PAY_NAME")));
        }
        return m("PageList", rows, "TotalCount", l.size());
    }
}
