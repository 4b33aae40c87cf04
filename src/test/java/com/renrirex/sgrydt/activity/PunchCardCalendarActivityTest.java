package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AttendanceUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.aigestudio.datepicker.views.SignMonthView;
import stubserver.StubServers;

/** The make-up calendar and batch make-up (PunchCardCalendarActivity, Home work grid 补打). */
public class PunchCardCalendarActivityTest extends AppTestCase {

    private PunchCardCalendarActivity open(String user) {
        MainActivity main = startMain(user);
        PunchCardCalendarActivity a = Robolectric.buildActivity(PunchCardCalendarActivity.class, openHomeMenu(main, R.id.grid_work_menu, "补打")).setup().get();
        waitForReplies();
        return a;
    }

    private static String text(PunchCardCalendarActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(PunchCardCalendarActivity a, int id) {
        a.findViewById(id).performClick();
        waitForReplies();
    }

    @Test
    public void calendarKeepsToPastMonthsAndATappedDayFillsTheForm() {
        PunchCardCalendarActivity a = open("zhangsan");
        assertFalse(a.findViewById(R.id.text_right).isShown()); // no 批量补打 without the batch role
        View next = a.findViewById(R.id.work_over_time_after);
        assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(a, R.id.work_over_time_date));
        assertFalse(next.isClickable());
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择补打类型", ShadowToast.getTextOfLatestToast());

        // seed: zhangsan did not sign out four working days ago (shift ends 17:00)
        LocalDate day = workday(-4);
        boolean earlier = !YearMonth.from(day).equals(YearMonth.now());
        if (earlier) {
            click(a, R.id.work_over_time_before);
            assertTrue(next.isClickable());
        }
        tapDay(find(a.getWindow().getDecorView(), SignMonthView.class), day);
        assertEquals("未签退,请补打", text(a, R.id.out_status_desc));
        assertEquals("签退", text(a, R.id.punch_card_apply_in_style));
        assertEquals(day.format(DAY) + " 17:00", text(a, R.id.punch_card_apply_in_time));

        // another month: the shown day's rows go away, both of them
        click(a, earlier ? R.id.work_over_time_after : R.id.work_over_time_before);
        assertEquals(!earlier, next.isClickable());
        assertFalse(a.findViewById(R.id.sign_parent).isShown());
        assertFalse(a.findViewById(R.id.sign_out_parent).isShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batchMakeUpSendsEveryMissingPunchOfTheShownMonth() {
        // lisi (role app_bdsigndatabatch) punched neither in nor out on the first two working days of last month
        List<String> days = new ArrayList<>();
        for (LocalDate d = YearMonth.now().minusMonths(1).atDay(1); days.size() < 2; d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) days.add(d.format(DAY));
        }
        ((List<Map<String, Object>>) StubServers.state().get("signs")).removeIf(g -> "lisi".equals(g.get("userId"))
                && days.contains(g.get("signedTime").toString().substring(0, 10)));

        PunchCardCalendarActivity a = open("lisi");
        assertEquals("批量补打", text(a, R.id.text_right));
        click(a, R.id.work_over_time_before);
        click(a, R.id.work_over_time_before);
        a.findViewById(R.id.text_right).performClick();
        assertEquals("提示本月不需要补卡", ShadowToast.getTextOfLatestToast());

        click(a, R.id.work_over_time_after);
        a.findViewById(R.id.text_right).performClick();
        Dialog batch = dialog();
        assertEquals("批量提交" + YearMonth.now().minusMonths(1).getMonthValue() + "月补卡",
                ((TextView) batch.findViewById(R.id.title)).getText().toString());
        batch.findViewById(R.id.commitBtn).performClick();
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        batch.findViewById(R.id.tv_approver).performClick();
        waitForReplies();
        pickWheel(0);
        assertEquals("王五", ((TextView) batch.findViewById(R.id.tv_approver)).getText().toString());
        batch.findViewById(R.id.commitBtn).performClick();
        waitForReplies();
        assertEquals("批量补卡成功", ShadowToast.getTextOfLatestToast());

        List<String> sent = new ArrayList<>();
        for (Map<String, Object> x : (List<Map<String, Object>>) StubServers.state().get("applies")) {
            if ("4".equals(x.get("type")) && "lisi".equals(x.get("userId"))) {
                assertEquals("批量补卡", x.get("reasonText"));
                sent.add(x.get("signedTime") + " " + x.get("isInOut"));
            }
        }
        Collections.sort(sent);
        assertEquals(List.of(days.get(0) + " 08:00:00 1", days.get(0) + " 17:00:00 2",
                days.get(1) + " 08:00:00 1", days.get(1) + " 17:00:00 2"), sent);
    }
}
