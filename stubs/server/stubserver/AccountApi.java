// Stand-in for the app's back-end servers: login, user profile, password, phone binding, update check
// (server-api.md section 1: R1-R9, C1).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi extends Api {
    private AccountApi() {
    }

    static void reg() {
        R("/netLoginNew", AccountApi::login);
        R("/netLogin", AccountApi::login);
        R("/mkq/sysUser/queryUser", r -> userInfo(needUser(r.s("userId"))));
        R("/mkq/sysUser/storageInfo", r -> {
            // a catering sub-account (RepastQR type 0) registers under its OWNER_ID
            Map<String, Object> sub = user(r.s("userId")) == null ? find("subAccounts", "OWNER_ID", r.s("userId")) : null;
            (sub != null ? sub : needUser(r.s("userId"))).put("channelId", r.s("channelId"));
            r.msg = "绑定成功";
            return null;
        });
        R("/mkq/sysUser/info", r -> mineInfo(needUser(r.s("userId"))));
        R("/version/checkUpdate", r -> {
            r.msg = "";
            return db.get("update");
        });
        R("/updatePwd", AccountApi::updatePwd);
        R("/mkq/mkqSendMessage/getValidCode", AccountApi::sendCode);
        R("/mkq/mkqSendMessage/bindMobileCode", r -> {
            Map<String, Object> u = checkCode(r);
            u.put("phoneNum", r.s("mobile"));
            u.put("deviceId", r.s("mobileDeviceCode"));
            r.msg = "绑定成功";
            return null;
        });
        R("/mkq/mkqSendMessage/validOldMobile", r -> {
            if (!s(checkCode(r), "phoneNum").equals(r.s("mobile"))) throw fail("与原绑定手机号不一致");
            r.msg = "验证成功";
            return null;
        });
        C("/appapi/AcLogin", r -> {
            Map<String, Object> a = find("subAccounts", "OWNER_ID", r.s("OWNER_ID"));
            if (a == null || !s(a, "PAY_PSWD").equals(r.s("PAY_PSWD"))) throw fail("账号或密码错误");
            if (s(a, "STATUS_C").equals("0")) throw fail("账号已停用");
            r.msg = "登录成功";
            return m("AccountInfo", MealApi.subAccount(a));
        });
    }

    /** R1: password, then phone bound ("300"), then device ("400"; an empty stored device accepts any). */
    private static Object login(Req r) {
        Map<String, Object> u = user(r.s("userC"));
        if (u == null || !s(u, "password").equals(r.s("userKey"))) throw fail("用户名或密码错误");
        if (s(u, "phoneNum").isEmpty()) throw fail("300");
        String dev = s(u, "deviceId");
        if (!dev.isEmpty() && !dev.equals(r.s("deviceId"))) throw fail("400");
        r.msg = "登录成功";
        return m("userId", s(u, "userId"), "fullName", s(u, "fullName"));
    }

    static Map<String, Object> userInfo(Map<String, Object> u) {
        String id = s(u, "userId");
        int pendingForMe = ApplyApi.approvals(id, "0").size();
        int myPending = where("applies", a -> s(a, "userId").equals(id) && s(a, "statusC").equals("0")).size();
        int visitors = where("visitors", v -> s(v, "userId").equals(id) && VisitorApi.status(v) == 0).size();
        Map<String, Object> o = m("empCode", id, "fullName", s(u, "fullName"), "orgName", s(u, "orgName"),
                "phoneNum", s(u, "phoneNum"), "phoneUrl", img(u), "message", "",
                "applyNum", String.valueOf(myPending), "approvalNum", String.valueOf(pendingForMe),
                "visitorsNum", String.valueOf(visitors), "taskNum", String.valueOf(pendingForMe + visitors),
                "isAttendance", s(u, "isAttendance").isEmpty() ? "0" : s(u, "isAttendance"),
                "passModifyFlag", b(u, "passModifyFlag") ? "Y" : "N", "isFirst", b(u, "isFirst") ? "Y" : "N",
                "kqType", s(u, "kqType").isEmpty() ? "A" : s(u, "kqType"), "ldBtnPower", b(u, "ldBtnPower"),
                "mianKq", b(u, "mianKq"), "qqFlag", !b(u, "mianKq") && AttendanceApi.missing(id) > 0);
        List<Object> roles = new ArrayList<>();
        for (Object role : list(u, "roles")) roles.add(m("roleId", role));
        o.put("roleList", roles);
        o.put("photoList", list(db, "banners"));
        List<Object> devices = new ArrayList<>();
        Map<String, Object> seen = new LinkedHashMap<>();
        for (Object p : list(u, "points")) {
            for (Map<String, Object> d : where("signDevices", d -> s(d, "pointId").equals(p))) {
                String key = s(d, "uuid") + "/" + s(d, "majorQuota");
                if (seen.put(key, key) == null) devices.add(m("uuid", s(d, "uuid"), "majorQuota", s(d, "majorQuota")));
            }
        }
        o.put("signDeviceList", devices);
        List<Object> danger = new ArrayList<>();
        for (Map<String, Object> p : where("workPoints", p -> i(p, "drangerRange") > 0)) danger.add(AttendanceApi.point(p));
        o.put("workPointDrangerList", danger);
        return o;
    }

    /** R4: this month's attendance rate, overtime minutes, this year's leave hours, meal balance. */
    private static Object mineInfo(Map<String, Object> u) {
        String id = s(u, "userId");
        List<Map<String, Object>> days = AttendanceApi.days(id, java.time.YearMonth.now());
        int work = 0, came = 0;
        for (Map<String, Object> d : days) {
            if (s(d, "inType").equals("9")) continue;
            work++;
            if (!s(d, "beginTime").isEmpty() || s(d, "inType").equals("7") || s(d, "inType").equals("10")) came++;
        }
        double overtime = 0, leave = 0;
        for (Map<String, Object> a : where("applies", a -> s(a, "userId").equals(id) && s(a, "statusC").equals("1"))) {
            if (s(a, "type").equals("3") && s(a, "beginTime").startsWith(java.time.YearMonth.now().toString())) overtime += d(a, "workTime");
            if (s(a, "type").equals("1") && s(a, "beginTime").startsWith(String.valueOf(today().getYear())) && !b(a, "revoked")) {
                leave += s(a, "backNum").isEmpty() ? d(a, "appHours") : d(a, "backNum");
            }
        }
        return m("fullName", s(u, "fullName"), "orgName", s(u, "orgName"), "empCode", id, "phoneUrl", img(u),
                "phoneNum", s(u, "phoneNum"), "attendance", work == 0 ? "100%" : (came * 100 / work) + "%",
                "workTimes", String.valueOf((int) overtime), "leaveTimes", String.valueOf((int) leave),
                "tableMoney", num(MealApi.balance(id)));
    }

    static String img(Map<String, Object> u) {
        return s(u, "phoneUrl").isEmpty() ? "avatar/" + s(u, "userId") + ".png" : s(u, "phoneUrl");
    }

    private static Object updatePwd(Req r) {
        Map<String, Object> u = needUser(r.s("userId"));
        if (!s(u, "password").equals(r.s("oldUserKey"))) throw fail("原密码错误");
        String p = r.s("userKey");
        if (p.length() < 6 || p.length() >= 20) throw fail("密码长度必须大于等于6位,小于20位");
        if (p.equals(s(u, "password"))) throw fail("新密码不能与原密码相同");
        u.put("password", p);
        u.put("isFirst", "N");
        u.put("passModifyFlag", "N");
        r.msg = "密码修改成功";
        return null;
    }

    private static Object sendCode(Req r) {
        needUser(r.s("userId"));
        if (!r.s("mobile").matches("1\\d{10}")) throw fail("请输入正确的手机号");
        String id = nextId();
        t("validCodes").add(m("id", id, "userId", r.s("userId"), "mobile", r.s("mobile"), "code", s(db, "smsCode"),
                "tempType", r.s("tempType"), "time", fmt(now())));
        r.msg = "验证码已发送";
        return m("id", id);
    }

    private static Map<String, Object> checkCode(Req r) {
        Map<String, Object> u = needUser(r.s("userId"));
        Map<String, Object> c = find("validCodes", "id", r.s("id"));
        if (c == null || !s(c, "userId").equals(r.s("userId")) || !s(c, "mobile").equals(r.s("mobile"))) throw fail("请先获取验证码");
        if (!s(c, "code").equals(r.s("content"))) throw fail("验证码错误");
        t("validCodes").remove(c);
        return u;
    }
}
