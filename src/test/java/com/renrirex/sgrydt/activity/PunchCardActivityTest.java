package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.service.IBeaconServiceTest.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.service.IBeaconService;
import com.renrirex.sgrydt.service.IBeaconServiceTest;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Clocking in from Home → 考勤 at a sign beacon of one's own point (seed: zhangsan at P001, major 10001). */
public class PunchCardActivityTest extends AppTestCase {

    /** Home → 考勤 with location and Bluetooth on and the beacon service running; the adverts are heard first. */
    private static PunchCardActivity openPunchCard(int... majors) {
        IBeaconServiceTest.deviceOn();
        MainActivity main = startMain("zhangsan");
        IBeaconServiceTest.started(main, IBeaconService.class);
        for (int major : majors) {
            IBeaconServiceTest.advertise(IBeaconServiceTest.UUID, major, "C4:BE:84:00:00:01");
        }
        Intent intent = openHomeMenu(main, R.id.grid_work_menu, "考勤");
        assertEquals(PunchCardActivity.class.getName(), intent.getComponent().getClassName());
        PunchCardActivity punch = Robolectric.buildActivity(PunchCardActivity.class, intent).setup().get();
        waitForReplies();
        return punch;
    }

    private static List<Map<String, Object>> signsToday() {
        List<Map<String, Object>> signs = rows("signs");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        signs.removeIf(g -> !"zhangsan".equals(g.get("userId")) || !String.valueOf(g.get("signedTime")).startsWith(today));
        return signs;
    }

    @Test
    public void clockInAtSignBeacon() {
        PunchCardActivity punch = openPunchCard(10001);
        Map<String, Object> heard = rows("deviceLogs").get(0);
        assertEquals(asList("beacon", "zhangsan", IBeaconServiceTest.UUID, 10001L),
                asList(heard.get("kind"), heard.get("userId"), heard.get("uuid"), heard.get("majorQuota")));
        assertEquals("厂区东路1号一号车间", ((TextView) punch.findViewById(R.id.punch_card_in_address)).getText().toString());
        int before = signsToday().size();

        punch.findViewById(R.id.punch_card_sign_in).performClick();
        waitForReplies();

        List<Map<String, Object>> signs = signsToday();
        assertEquals(before + 1, signs.size());
        Map<String, Object> sign = signs.get(signs.size() - 1);
        assertEquals("1", sign.get("isInOut"));
        assertEquals("P001", sign.get("pointId"));
        String time = String.valueOf(sign.get("signedTime"));
        assertEquals(time, ((TextView) punch.findViewById(R.id.punch_card_in)).getText().toString());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("您的上班签到时间", ((TextView) shown.findViewById(R.id.dialog_style)).getText().toString());
        assertEquals(time, ((TextView) shown.findViewById(R.id.dialog_time)).getText().toString());
        assertEquals(time, SharedPrefUtil.getSignInTime(RuntimeEnvironment.getApplication()));
        // today's state under the time (signed out already when the seed's shift has ended)
        String remark = ((TextView) punch.findViewById(R.id.punch_card_in_remark)).getText().toString();
        assertTrue(remark, remark.equals("已签到") || remark.equals("已签退"));

        // opened again, the screen loads today's first sign-in
        String first = signs.stream().filter(g -> "1".equals(g.get("isInOut"))).map(g -> String.valueOf(g.get("signedTime")))
                .min(String::compareTo).get();
        PunchCardActivity again = Robolectric.buildActivity(PunchCardActivity.class, punch.getIntent()).setup().get();
        waitForReplies();
        assertEquals(first, ((TextView) again.findViewById(R.id.punch_card_in)).getText().toString());
    }

    @Test
    public void attendanceNeedsLocationThenBluetooth() {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = startMain("zhangsan");

        assertNull(openHomeMenu(main, R.id.grid_work_menu, "考勤"));
        assertEquals("定位服务未开启，请打开GPS", ((TextView) AttendanceUi.dialog().findViewById(R.id.text2)).getText().toString());

        shadowOf(locations).setLocationEnabled(true);
        assertNull(openHomeMenu(main, R.id.grid_work_menu, "考勤"));
        assertEquals("您的蓝牙没有打开，要使用考勤功能请打开蓝牙",
                ((TextView) AttendanceUi.dialog().findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void noSignBeaconIsRefused() {
        // only the danger point's beacon is in range: it is no sign device
        PunchCardActivity punch = openPunchCard(20001);
        int before = signsToday().size();

        punch.findViewById(R.id.punch_card_sign_in).performClick();
        waitForReplies();

        assertEquals("未检测到考勤设备", ShadowToast.getTextOfLatestToast());
        assertEquals(before, signsToday().size());
        assertTrue(SharedPrefUtil.getSignInTime(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
