package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.AttendanceUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServers;

/** My attendance points (MyAttendanceSiteActivity, Mine → 我的考勤点) and adding one by beacon scan (AddWorkPointActivity). */
public class MyAttendanceSiteActivityTest extends AppTestCase {

    @SuppressWarnings("unchecked")
    private static List<Object> points(String user) {
        for (Map<String, Object> u : (List<Map<String, Object>>) StubServers.state().get("users")) {
            if (user.equals(u.get("userId"))) return (List<Object>) u.get("points");
        }
        return null;
    }

    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void pointsAreListedAndDeletedKeepingOneToTwo() {
        logIn("lisi", "123456");
        MyAttendanceSiteActivity a = Robolectric.buildActivity(MyAttendanceSiteActivity.class).setup().get();
        waitForReplies();
        ListView list = a.findViewById(R.id.listView);
        waitFor("the two rows", () -> list.getChildCount() == 2);
        assertEquals("厂区东路1号一号车间", row(list, 0, R.id.tv_attendance_site));
        assertEquals("厂区中路8号办公楼大厅", row(list, 1, R.id.tv_attendance_site));
        a.findViewById(R.id.rl_title_right_button).performClick();
        assertEquals("您已经有2个考勤点,不允许再添加", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        Dialog confirm = dialog();
        assertEquals("确定要删除这个考勤点吗？", ((TextView) confirm.findViewById(R.id.text2)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitForReplies();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("P002"), points("lisi"));
        waitFor("the one row left", () -> list.getChildCount() == 1);
        assertEquals("厂区中路8号办公楼大厅", row(list, 0, R.id.tv_attendance_site));

        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        assertEquals("您绑定的考勤点不能少于1个", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("P002"), points("lisi"));
    }

    /** An iBeacon advert (AD type 0xFF, Apple 0x004C, type 0x02 0x15, uuid, major, minor, power). */
    private static byte[] advert(String uuid, int major) {
        UUID u = UUID.fromString(uuid);
        return ByteBuffer.allocate(27).put(new byte[]{26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) 1).put((byte) -59).array();
    }

    @Test
    public void aPointIsAddedFromTheBeaconsAround() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        logIn("zhangsan", "123456");
        ActivityController<AddWorkPointActivity> c = Robolectric.buildActivity(AddWorkPointActivity.class).setup();
        AddWorkPointActivity a = c.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        BluetoothAdapter.LeScanCallback scan = shadowOf(bluetooth).getLeScanCallbacks().iterator().next();
        // the office beacon (P002), a danger-zone beacon of the same uuid (D001) and one of a foreign uuid
        scan.onLeScan(bluetooth.getRemoteDevice("C4:BE:84:00:00:02"), -60, advert("fda50693-a4e2-4fb1-afcf-c6eb07647825", 10002));
        scan.onLeScan(bluetooth.getRemoteDevice("C4:BE:84:00:00:09"), -60, advert("fda50693-a4e2-4fb1-afcf-c6eb07647825", 20001));
        scan.onLeScan(bluetooth.getRemoteDevice("C4:BE:84:00:00:0A"), -60, advert("11111111-2222-3333-4444-555555555555", 10001));
        ListView list = a.findViewById(R.id.listView);
        waitFor("the points found", () -> list.getAdapter().getCount() > 0);
        waitForReplies();
        assertEquals(1, list.getAdapter().getCount());
        waitFor("the row", () -> list.getChildCount() == 1);
        assertEquals("厂区中路8号办公楼大厅", row(list, 0, R.id.tv_attendance_site));

        a.findViewById(R.id.rl_title_right_button).performClick(); // no row chosen: nothing happens
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("P001"), points("zhangsan"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        a.findViewById(R.id.rl_title_right_button).performClick();
        waitForReplies();
        assertEquals("新增考勤点成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(List.of("P001", "P002"), points("zhangsan"));
        c.pause().stop().destroy();
    }
}
