package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.OtherServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.DepartmentUser;
import com.renrirex.sgrydt.bean.ShiftsRateInfo;
import com.renrirex.sgrydt.fragment.DepartmentDynamicFragment;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.renrirex.sgrydt.view.TotalPerson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Attendance statistics, the department drill-down, leader personnel and team maps.
 * The day looked at is two working days back (the seed's signExceptions day -2): zhouba (后勤部) did
 * not sign in, wangwu (办公室, a leader) is on a trip, the other five signed in by the clock.
 */
public class AttendanceStatisticsTest extends AppTestCase {

    private static final String MAPS = "http://maps.example:7017/sg_rydw/index.html";

    /** Two working days (Mon-Fri) back, as the seed counts them. */
    private static LocalDate twoWorkdaysBack() {
        LocalDate d = LocalDate.now();
        for (int k = 0; k < 2; k++) {
            do {
                d = d.minusDays(1);
            } while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
        }
        return d;
    }

    /** Home 考勤统计 for the user, stepped back day by day to the given day. */
    private static FactoryPersonnelDistributionActivity statistics(String user, LocalDate day) {
        Intent intent = openHomeMenu(startMain(user), R.id.grid_work_menu, "考勤统计");
        FactoryPersonnelDistributionActivity a =
                Robolectric.buildActivity(FactoryPersonnelDistributionActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor("today's statistics", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (long k = ChronoUnit.DAYS.between(day, LocalDate.now()); k > 0; k--) {
            Object shown = list.getAdapter();
            a.findViewById(R.id.punch_card_before).performClick();
            waitFor("the day before", () -> list.getAdapter() != shown);
        }
        assertEquals(day.toString(), text(a, R.id.punch_card_date));
        drainStarted();
        return a;
    }

    private static String row(ListView list, int i) {
        TotalPerson.DistrListBean b = (TotalPerson.DistrListBean) list.getAdapter().getItem(i);
        return b.getDeptName() + " " + b.getActualNum() + "/" + b.getCountNum();
    }

    /** Picks the day in the screen's date dialog (opened from its date label) and confirms. */
    private static void pickDay(View dateLabel, String day) {
        shadowOf(Looper.getMainLooper()).idle();
        dateLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyDatePicker picker = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.main_mdp) != null) {
                picker = d.findViewById(R.id.main_mdp);
            }
        }
        picker.setDay(day);
        picker.findViewById(R.id.tv_date_confirm).performClick();
    }

    /** What a DepartmentDynamicFragment's list shows: the names, or the empty page. */
    private static String shown(FragmentActivity a, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DepartmentDynamicFragment && f.getView() != null
                    && f.getArguments().getInt("dynamicType") == type) {
                ListView list = f.getView().findViewById(R.id.listView);
                if (list == null || list.getParent() == null) {
                    return "暂无数据";
                }
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    DepartmentUser u = (DepartmentUser) list.getAdapter().getItem(i);
                    b.append(u.getUserName()).append(' ').append(u.getApplyType()).append(';');
                }
                return b.toString();
            }
        }
        return null;
    }

    @Test
    public void statisticsOfADayWithShiftRatesAndMap() {
        LocalDate day = twoWorkdaysBack();
        FactoryPersonnelDistributionActivity a = statistics("lisi", day);
        assertEquals("未签到          1", text(a, R.id.tv_zhengshigong));
        assertEquals("自动签到      5", text(a, R.id.tv_xieyigong));
        assertEquals("手动签到      0", text(a, R.id.tv_laowugong));
        assertEquals("签到率          83.33%", text(a, R.id.tv_aspect));
        ListView list = a.findViewById(R.id.listView);
        assertEquals("生产部 4/4", row(list, 0));
        assertEquals("办公室 1/2", row(list, 1));
        assertEquals("后勤部 0/1", row(list, 2));

        a.findViewById(R.id.layout_chart).performClick();
        ShiftsSignInfoActivity rates = Robolectric.buildActivity(ShiftsSignInfoActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(day.toString(), text(rates, R.id.tv_date));
        ListView shifts = rates.findViewById(R.id.listView);
        waitFor("the shift rates", () -> shifts.getAdapter().getCount() == 3);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            ShiftsRateInfo s = (ShiftsRateInfo) shifts.getAdapter().getItem(i);
            b.append(s.getShiftName()).append(' ').append(s.getActualNum()).append('/').append(s.getYqdNum()).append(';');
        }
        assertEquals("白班 3/4;中班 1/1;晚班 1/1;", b.toString());

        a.findViewById(R.id.text_right).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, map).setup().get();
        assertEquals("员工总体分布", text(web, R.id.title_text));
        assertEquals(MAPS + "?page=5&userid=lisi&date=" + day,
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void statisticsStopAtToday() {
        FactoryPersonnelDistributionActivity a = statistics("wangwu", LocalDate.now());
        View after = a.findViewById(R.id.punch_card_after);
        assertFalse(after.isClickable());

        pickDay(a.findViewById(R.id.punch_card_date), LocalDate.now().plusDays(1).toString());
        assertEquals("选择时间超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals(LocalDate.now().toString(), text(a, R.id.punch_card_date));

        ListView list = a.findViewById(R.id.listView);
        Object shown = list.getAdapter();
        pickDay(a.findViewById(R.id.punch_card_date), LocalDate.now().minusDays(1).toString());
        waitFor("yesterday's statistics", () -> list.getAdapter() != shown);
        assertEquals(LocalDate.now().minusDays(1).toString(), text(a, R.id.punch_card_date));
        assertTrue(after.isClickable());
    }

    @Test
    public void onlyDepartmentsInPowerOpen() {
        // lisi manages a team (app_admin): only his own department, 生产部, is open to him.
        FactoryPersonnelDistributionActivity a = statistics("lisi", LocalDate.now());
        ListView list = a.findViewById(R.id.listView);
        list.performItemClick(null, 1, 1);
        assertEquals("您没有查看该部门出勤信息的权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DepartmentDynamicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("生产部", next.getStringExtra("department"));
        assertEquals(LocalDate.now().toString(), next.getStringExtra("date"));
    }

    @Test
    public void departmentDrillDownShowsItsFourLists() {
        LocalDate day = twoWorkdaysBack();
        FactoryPersonnelDistributionActivity stats = statistics("wangwu", day);
        ((ListView) stats.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        DepartmentDynamicActivity a = Robolectric.buildActivity(DepartmentDynamicActivity.class,
                shadowOf(stats).getNextStartedActivity()).setup().get();
        assertEquals("办公室", text(a, R.id.title));
        // zhengshi signed in before his 08:00 shift; wangwu's trip keeps him off 应签到.
        waitFor("the four lists", () -> String.valueOf(shown(a, 0)).matches("郑十 已签到 07:\\d\\d;")
                && "暂无数据".equals(shown(a, 1)) && "王五 出差;".equals(shown(a, 2))
                && "暂无数据".equals(shown(a, 3)));
        assertEquals("1", text(a, R.id.tv_yqdNum));
        assertEquals("1", text(a, R.id.tv_actualNum));
        assertEquals("100.00%", text(a, R.id.tv_aspect));
        assertEquals("1人\n已签到", text(a, R.id.btn_sign));
        assertEquals("0人\n未签到", text(a, R.id.btn_unsign));
        assertEquals("1人\n出差", text(a, R.id.btn_business));
        assertEquals("0人\n请假", text(a, R.id.btn_leave));
    }

    @Test
    public void leaderPersonnelOfADay() {
        Intent intent = openHomeMenu(startMain("lisi"), R.id.grid_work_menu, "领导人员");
        LeaderDynamicActivity a = Robolectric.buildActivity(LeaderDynamicActivity.class, intent).setup().get();
        assertEquals("中层管理人员", text(a, R.id.title));
        waitFor("today's lists", () -> "暂无数据".equals(shown(a, 2)) && "暂无数据".equals(shown(a, 3)));

        LocalDate day = twoWorkdaysBack();
        pickDay(a.findViewById(R.id.punch_card_date), day.toString());
        waitFor("the day's leaders", () -> "王五 出差;".equals(shown(a, 2)) && "暂无数据".equals(shown(a, 3))
                && "1人\n出差".equals(text(a, R.id.btn_business)));
        assertEquals(day.toString(), text(a, R.id.punch_card_date));
        assertEquals("1", text(a, R.id.tv_yqdNum));
        assertEquals("1", text(a, R.id.tv_actualNum));
        assertEquals("0人\n请假", text(a, R.id.btn_leave));
    }

    @Test
    public void teamEntriesOpenTheirMapPages() {
        Intent intent = openHomeMenu(startMain("lisi"), R.id.grid_work_menu, "我的团队");
        PersonnelDynamicActivity a = Robolectric.buildActivity(PersonnelDynamicActivity.class, intent).setup().get();
        int[] entries = {R.id.ll_shishifenbu_layout, R.id.ll_renyuanredian_layout, R.id.ll_gerenguiji_layout};
        String[] titles = {"人员实时分布图", "人员热点分布", "个人当班轨迹"};
        String[] pages = {"1", "3", "4"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(entries[i]).performClick();
            Intent map = shadowOf(a).getNextStartedActivity();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, map).setup().get();
            assertEquals(titles[i], text(web, R.id.title_text));
            assertEquals(MAPS + "?page=" + pages[i] + "&userid=lisi",
                    shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        a.findViewById(R.id.ll_fenchangrenyuan_yaout).performClick();
        assertEquals(FactoryPersonnelDistributionActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
