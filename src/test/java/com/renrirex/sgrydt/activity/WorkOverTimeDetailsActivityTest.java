package com.renrirex.sgrydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.fragment.MyApplyFragmentHome;
import com.renrirex.sgrydt.fragment.MyApplyFragmentSelect;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Overtime detail (approve, reject, withdraw), the form reached through its "修改", and my overtime.
 * No screen of the app starts a new overtime request: the form starts from the seed's returned one (1011), and the detail's
 * first one is put on the server as it would hold it.
 */
public class WorkOverTimeDetailsActivityTest extends ApplyTestCase {

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** zhangsan's overtime of {@code minutes} from {@code begin}, waiting for lisi. */
    static void overtime(String id, String isHolidays, LocalDateTime begin, int minutes) {
        Map<String, Object> audit = new LinkedHashMap<>();
        audit.put("userId", "lisi");
        List<Object> audits = new ArrayList<>();
        audits.add(audit);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("applyId", id);
        a.put("type", "3");
        a.put("userId", "zhangsan");
        a.put("statusC", "0");
        a.put("applyDate", LocalDateTime.now().withNano(0).format(DT));
        a.put("beginTime", begin.format(DT));
        a.put("endTime", begin.plusMinutes(minutes).format(DT));
        a.put("isHolidays", isHolidays);
        a.put("accountingType", "0");
        a.put("workTime", minutes);
        a.put("reasonText", "设备检修");
        a.put("audit", audits);
        applies().add(a);
    }

    static WorkOverTimeDetailsActivity detail(String user, boolean type, boolean decidedTab, String id, String title) {
        logIn(user, "123456");
        MyApplyActivity list = start(MyApplyActivity.class, myApply(type));
        if (decidedTab) {
            list.findViewById(R.id.rl_rightbtn).performClick();
        }
        WorkOverTimeDetailsActivity d = open(list, decidedTab ? fragment(list, MyApplyFragmentSelect.class)
                : fragment(list, MyApplyFragmentHome.class), id, WorkOverTimeDetailsActivity.class);
        waitFor(title, () -> title.equals(d.title_text.getText().toString()));
        waitForReplies();
        return d;
    }

    @Test
    public void returnedOvertimeIsModifiedApprovedAndTotalled() {
        LocalDateTime begin = YearMonth.now().minusMonths(3).atDay(1).atTime(18, 0);
        overtime("8001", "1", begin, 150);
        WorkOverTimeDetailsActivity approver = detail("lisi", false, false, "8001", "加班审批");
        assertEquals("休息加班", text(approver, R.id.tv_isholidays));
        assertEquals("2小时30分钟", text(approver, R.id.tv_totalTime));
        approver.findViewById(R.id.tv_approved_no).performClick();
        assertEquals("确定驳回这条加班申请？", confirm());
        waitToast("驳回成功");
        assertEquals("3", apply("8001").get("statusC"));

        WorkOverTimeDetailsActivity d = detail("zhangsan", true, true, "8001", "加班详情");
        assertEquals("修改", d.title_right_text.getText().toString());
        d.findViewById(R.id.rl_title_right_button).performClick();
        WorkOverTimeActivity form = next(d, WorkOverTimeActivity.class);
        assertEquals("休息加班", text(form, R.id.tv_isholidays));
        assertEquals("2小时30分钟", text(form, R.id.ed_totalTime));
        form.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        form.findViewById(R.id.tv_submit).performClick();
        waitFor("the new request", () -> "申请成功!".equals(toast()));
        assertTrue(d.isFinishing());
        Map<String, Object> o = newest();
        String id = (String) o.get("applyId");
        assertEquals("1", o.get("isHolidays"));
        assertEquals(begin.format(DT), o.get("beginTime"));
        assertEquals(150, ((Number) o.get("workTime")).intValue());

        WorkOverTimeDetailsActivity again = detail("lisi", false, false, id, "加班审批");
        again.findViewById(R.id.tv_approved_ok).performClick();
        waitToast("审批成功");
        assertEquals("1", apply(id).get("statusC"));

        logIn("zhangsan", "123456");
        MyWorkOverTimeActivity mine = start(MyWorkOverTimeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWorkOverTimeActivity.class));
        monthLoaded(mine.findViewById(R.id.listView), () -> text(mine, R.id.work_over_time_num));
        mine.findViewById(R.id.work_over_time_date).performClick();
        month(YearMonth.from(begin));
        waitFor("that month", () -> text(mine, R.id.work_over_time_num).equals("1次"));
        assertEquals("150分钟", text(mine, R.id.work_over_time_days));
    }

    @Test
    public void overtimeFormChecksTimesTypeReasonThenWithdraw() {
        LocalDateTime begin = LocalDateTime.parse((String) apply("1011").get("beginTime"), DT);
        WorkOverTimeDetailsActivity d = detail("zhangsan", true, true, "1011", "加班详情");
        d.findViewById(R.id.rl_title_right_button).performClick();
        WorkOverTimeActivity form = next(d, WorkOverTimeActivity.class);
        assertEquals("延时加班", text(form, R.id.tv_isholidays));
        form.findViewById(R.id.tv_endDate).performClick();
        date(begin.toLocalDate(), 17, 0);
        assertEquals("开始时间大于结束时间！", toast());
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("开始时间大于结束时间！", toast());
        form.findViewById(R.id.tv_endDate).performClick();
        date(begin.toLocalDate(), 18, 0);
        assertEquals("开始时间不能等于结束时间！", toast());
        form.findViewById(R.id.tv_endDate).performClick();
        date(begin.toLocalDate().plusDays(1), 19, 0);
        assertEquals("1天1小时0分钟", text(form, R.id.ed_totalTime));
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("审批人必须选择", toast());
        form.findViewById(R.id.rl_holiday).performClick();
        pickWheel(2);
        assertEquals("节日加班", text(form, R.id.tv_isholidays));
        form.findViewById(R.id.tv_leaderuser).performClick();
        pickWheel(0);
        ((EditText) form.findViewById(R.id.ed_reason)).setText("");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("加班事由必填", toast());
        ((EditText) form.findViewById(R.id.ed_reason)).setText("抢修");
        form.findViewById(R.id.tv_submit).performClick();
        waitFor("the new request", () -> "申请成功!".equals(toast()));
        String id = (String) newest().get("applyId");
        assertEquals("2", newest().get("isHolidays"));
        assertEquals(1500, ((Number) newest().get("workTime")).intValue());

        WorkOverTimeDetailsActivity mine = detail("zhangsan", true, false, id, "加班详情");
        mine.findViewById(R.id.rl_cancel).performClick();
        waitToast("撤回成功");
        assertEquals("4", apply(id).get("statusC"));
    }
}
