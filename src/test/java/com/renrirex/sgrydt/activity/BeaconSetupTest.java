package com.renrirex.sgrydt.activity;

import static com.renrirex.sgrydt.activity.OtherServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privilin.sdk.locate.PriviLin;
import com.privilin.sdk.locate.PriviLinManager;
import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.PriviLinView;
import com.renrirex.sgrydt.bean.WorkPointBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServers;

/** Writing a point's identity to a beacon, and adding a sign point in developer mode. */
public class BeaconSetupTest extends AppTestCase {

    private static final String WECHAT_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    /** The PriviLin stand-in is one object for the whole run: no scan left over from another test. */
    @Before
    @After
    public void stopScanning() {
        PriviLinManager.getInstance().stopScanService();
    }

    /** A phone with Bluetooth LE switched on. */
    private static BluetoothAdapter bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** A beacon nearby sends its iBeacon advert to every LE scan running. */
    private static void advertise(BluetoothAdapter adapter, String mac, String uuid, int major, int minor) {
        waitFor("an LE scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        ByteBuffer r = ByteBuffer.allocate(30);
        r.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15});
        UUID u = UUID.fromString(uuid);
        r.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
        r.putShort((short) major).putShort((short) minor).put((byte) -59);
        for (BluetoothAdapter.LeScanCallback c : shadowOf(adapter).getLeScanCallbacks()) {
            c.onLeScan(adapter.getRemoteDevice(mac), -60, r.array());
        }
    }

    private static int row(ListView list, String mac) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (mac.equals(((PriviLinView) list.getAdapter().getItem(i)).getMac())) {
                return i;
            }
        }
        return -1;
    }

    private static ActivityController<BeaconSettingListActivity> beaconList(String user) {
        Intent intent = openHomeMenu(startMain(user), R.id.menu_grid, "ibeacon设置");
        return Robolectric.buildActivity(BeaconSettingListActivity.class, intent).setup();
    }

    @Test
    public void beaconGetsTheIdentityOfItsPoint() {
        BluetoothAdapter bt = bluetoothOn();
        ActivityController<BeaconSettingListActivity> scan = beaconList("wangwu");
        advertise(bt, "C4:BE:84:00:00:09", WECHAT_UUID, 1, 1);
        ListView list = scan.get().findViewById(R.id.listView);
        waitFor("the beacon in the list", () -> row(list, "C4:BE:84:00:00:09") >= 0);
        drainStarted();
        list.performItemClick(null, row(list, "C4:BE:84:00:00:09"), 0);
        Intent next = shadowOf(scan.get()).getNextStartedActivity();
        scan.pause();

        BeaconSettingActivity a = Robolectric.buildActivity(BeaconSettingActivity.class, next).setup().get();
        waitFor("the connection", () -> "配置-连接成功".equals(text(a, R.id.title)));
        assertEquals("C4:BE:84:00:00:09", text(a, R.id.tv_mac));
        EditText minor = a.findViewById(R.id.et_minor);
        assertEquals("1", minor.getText().toString());
        View save = a.findViewById(R.id.text_right);
        minor.setText("");
        save.performClick();
        assertEquals("请输入考勤点", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_point)).setText("P003");
        save.performClick();
        assertEquals("请输入Minor", ShadowToast.getTextOfLatestToast());
        minor.setText("7");
        save.performClick();
        waitFor("the configured beacon", () -> "配置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());

        PriviLin beacon = PriviLinManager.getInstance().getCachedBeacons("C4:BE:84:00:00:09").get(0);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0 10003 7 locked 500 ms", beacon.getProximityUUID() + " "
                + beacon.getMajor() + " " + beacon.getMinor() + (beacon.isLocked() == 1 ? " locked " : " open ")
                + beacon.getIntervalMillisecond() + " ms");
        Map<String, Object> device = null;
        for (Map<String, Object> d : (List<Map<String, Object>>) StubServers.state().get("signDevices")) {
            if ("C4:BE:84:00:00:09".equals(d.get("macAddr"))) {
                device = d;
            }
        }
        assertEquals("P003", device.get("pointId"));
        assertEquals("7", device.get("minorQuota"));
    }

    @Test
    public void thirtyTitleTapsOpenAddingASignPointThatScansThenFind() {
        BluetoothAdapter bt = bluetoothOn();
        ActivityController<BeaconSettingListActivity> scan = beaconList("wangwu");
        View title = scan.get().findViewById(R.id.title);
        View add = scan.get().findViewById(R.id.text_right);
        for (int k = 1; k < 30; k++) {
            title.performClick();
        }
        assertNotEquals(View.VISIBLE, add.getVisibility());
        title.performClick();
        assertEquals("进入开发者模式", ShadowToast.getTextOfLatestToast());
        assertEquals("新增", text(scan.get(), R.id.text_right));
        assertEquals(View.VISIBLE, add.getVisibility());
        scan.pause();
        // Developer mode is remembered: the list shows 新增 from the start.
        scan = Robolectric.buildActivity(BeaconSettingListActivity.class, scan.getIntent()).setup();
        drainStarted();
        scan.get().findViewById(R.id.text_right).performClick();
        Intent next = shadowOf(scan.get()).getNextStartedActivity();
        scan.pause();

        AddSignPointActivity a = Robolectric.buildActivity(AddSignPointActivity.class, next).setup().get();
        View save = a.findViewById(R.id.text_right);
        save.performClick();
        assertEquals("请输入考勤点编号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_point)).setText("P009");
        save.performClick();
        assertEquals("请选择uuid", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_uuid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_color_confirm) != null) {
                d.findViewById(R.id.tv_color_confirm).performClick();
            }
        }
        assertEquals(WECHAT_UUID.toLowerCase(), text(a, R.id.tv_uuid));
        save.performClick();
        assertEquals("请输入Major", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_major)).setText("10009");
        save.performClick();
        waitFor("the new point", () -> "考勤点新增成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());

        // an employee near a beacon of the new point can now pick it.
        AddWorkPointActivity points = Robolectric.buildActivity(AddWorkPointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddWorkPointActivity.class)).setup().get();
        advertise(bt, "C4:BE:84:00:00:0A", WECHAT_UUID, 10009, 1);
        ListView found = points.findViewById(R.id.listView);
        waitFor("the new point in the scan", () -> {
            for (int i = 0; i < found.getAdapter().getCount(); i++) {
                if ("P009".equals(((WorkPointBean) found.getAdapter().getItem(i)).getPointId())) {
                    return true;
                }
            }
            return false;
        });
    }
}
