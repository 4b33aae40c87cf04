package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AttendanceUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.view.YearAndMonthPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;

import cn.aigestudio.datepicker.views.SignMonthView;

/** Monthly statistics and the record calendar (MyAttendanceActivity, Mine → 我的考勤). */
public class MyAttendanceActivityTest extends AppTestCase {

    private MyAttendanceActivity open(String user) {
        logIn(user, "123456");
        MyAttendanceActivity a = Robolectric.buildActivity(MyAttendanceActivity.class,
                new Intent().putExtra("openType", 1)).setup().get();
        waitForReplies();
        return a;
    }

    /** Shows the month of this day (the current one or, with the back arrow, the one before). */
    private void showMonthOf(MyAttendanceActivity a, LocalDate day) {
        if (!YearMonth.from(day).equals(YearMonth.now())) {
            a.findViewById(R.id.work_over_time_before).performClick();
            waitForReplies();
        }
    }

    @Test
    public void statisticsShowTheMonthsLateSignInsAndRefuseAFutureMonth() {
        MyAttendanceActivity a = open("zhangsan");
        a.findViewById(R.id.apply_type_0).performClick();
        TextView late = a.findViewById(R.id.lateCount);
        waitFor("the statistics", () -> late.getText().length() > 0);
        // seed: zhangsan signed in at 08:12:31 two working days ago (shift 08:00), his only late day
        LocalDate lateDay = workday(-2);
        showMonthOf(a, lateDay);
        assertEquals("1次,共12分钟", late.getText().toString());

        TextView label = a.findViewById(R.id.work_over_time_date);
        String shown = label.getText().toString();
        YearMonth now = YearMonth.now();
        if (now.getMonthValue() < 12) { // the picker lists this year and earlier ones only
            a.findViewById(R.id.work_over_time_date).performClick();
            Dialog d = dialog();
            ((YearAndMonthPicker) d.findViewById(R.id.main_mdp)).setYearAndMonth("" + now.getYear(), "" + (now.getMonthValue() + 1));
            d.findViewById(R.id.tv_date_confirm).performClick();
            assertEquals("选择时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
            assertEquals(shown, label.getText().toString());
        }
    }

    @Test
    public void aMissingSignInOpensTheMakeUpFormPrefilled() {
        MyAttendanceActivity a = open("zhangsan");
        // seed: no sign-in six working days ago
        LocalDate day = workday(-6);
        showMonthOf(a, day);
        tapDay(find(a.getWindow().getDecorView(), SignMonthView.class), day);

        TextView status = a.findViewById(R.id.status_desc);
        assertEquals("未签到,请补打", status.getText().toString());
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth() + "日班(签到) 未打卡",
                ((TextView) a.findViewById(R.id.time)).getText().toString());
        assertTrue(a.findViewById(R.id.sign_out_parent).isShown());
        status.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PunchCardApplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("isInOut"));
        assertEquals(day.format(DAY) + " 08:00", next.getStringExtra("signedTime"));
        assertFalse(next.hasExtra("applyId"));
    }
}
