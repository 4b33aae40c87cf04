package com.renrirex.sgrydt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.BillActivity;
import com.renrirex.sgrydt.activity.CheckPhoneNumberActivity;
import com.renrirex.sgrydt.activity.DownloadQrcodeActivity;
import com.renrirex.sgrydt.activity.HelpActivity;
import com.renrirex.sgrydt.activity.LoginActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.activity.MyApplyActivity;
import com.renrirex.sgrydt.activity.MyAttendanceActivity;
import com.renrirex.sgrydt.activity.MyAttendanceSiteActivity;
import com.renrirex.sgrydt.activity.MyBusinessTripActivity;
import com.renrirex.sgrydt.activity.MyQrcodeActivity;
import com.renrirex.sgrydt.activity.MyShiftsActivity;
import com.renrirex.sgrydt.activity.MyWorkOverTimeActivity;
import com.renrirex.sgrydt.activity.PersonShiftUpdateActivity;
import com.renrirex.sgrydt.activity.UpdatePasswordActivity;
import com.renrirex.sgrydt.activity.WhiteListActivity;
import com.renrirex.sgrydt.activity.WorkGuideActivity;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** The Mine tab's profile summary and menu hub. */
public class MineFragmentTest extends AppTestCase {

    static View openMine(MainActivity main) {
        main.findViewById(R.id.foot_bar_mine).performClick();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("MineFragment");
        TextView name = mine.getView().findViewById(R.id.name);
        waitFor("the profile", () -> name.getText().length() > 0);
        return mine.getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Overtime minutes are shown in hours, leave hours in days (8 h), one decimal. */
    @SuppressWarnings("unchecked")
    @Test
    public void profileShowsOvertimeHoursAndLeaveDays() {
        String today = LocalDate.now().toString();
        for (Object o : (List<Object>) StubServers.state().get("applies")) {
            Map<String, Object> a = (Map<String, Object>) o;
            if ("1004".equals(a.get("applyId"))) {
                a.put("beginTime", today + " 18:00:00");
                a.put("workTime", 30);
            } else if ("1001".equals(a.get("applyId"))) {
                a.put("beginTime", today + " 00:00:00");
                a.put("appHours", 4);
            }
        }
        MainActivity main = startMain("zhangsan");
        View mine = openMine(main);
        assertEquals("张三", text(mine, R.id.name));
        assertEquals("生产部", text(mine, R.id.department));
        assertEquals("(zhangsan)", text(mine, R.id.user_id));
        assertEquals("0.5小时", text(mine, R.id.workTimes));
        assertEquals("0.5天", text(mine, R.id.leaveTimes));
        assertEquals("V2.2.4", text(mine, R.id.tv_version));
    }

    @Test
    public void everyEntryOpensItsScreen() {
        MainActivity main = startMain("lisi");
        View mine = openMine(main);
        Object[][] entries = {
                {R.id.rl_my_attendance, MyAttendanceActivity.class}, {R.id.rl_work_overtime, MyWorkOverTimeActivity.class},
                {R.id.rl_my_business_trip, MyBusinessTripActivity.class}, {R.id.rl_my_shifts, MyShiftsActivity.class},
                {R.id.rl_update_shifts, PersonShiftUpdateActivity.class}, {R.id.rl_my_point, MyAttendanceSiteActivity.class},
                {R.id.rl_bszn_layout, WorkGuideActivity.class}, {R.id.rl_caozuozhinan_layout, HelpActivity.class},
                {R.id.rl_baimingdan_layout, WhiteListActivity.class}, {R.id.rl_download_layout, DownloadQrcodeActivity.class},
                {R.id.tv_filter, DownloadQrcodeActivity.class}, {R.id.rl_pwd_layout, UpdatePasswordActivity.class},
                {R.id.layout_toermweima, MyQrcodeActivity.class}, {R.id.rl_bind_phone, CheckPhoneNumberActivity.class},
                {R.id.layout_leave, MyApplyActivity.class}, {R.id.attendance_layout, MyAttendanceActivity.class},
                {R.id.layout_money, BillActivity.class}};
        for (Object[] e : entries) {
            mine.findViewById((Integer) e[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            assertNotNull(main.getPackageManager().resolveActivity(next, 0));
            if (e[1] == MyQrcodeActivity.class) {
                assertNotNull(next.getParcelableExtra("mineInfo"));
            } else if (e[1] == MyApplyActivity.class) {
                assertEquals("leave", next.getStringExtra("applyType"));
            } else if (e[1] == UpdatePasswordActivity.class) {
                assertEquals("Login", next.getStringExtra("modifyType"));
            }
        }

        mine.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", SharedPrefUtil.getUserId(main));
    }
}
