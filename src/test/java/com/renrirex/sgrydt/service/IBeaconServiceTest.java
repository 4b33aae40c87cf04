package com.renrirex.sgrydt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.utils.DangerRegionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** The beacon service: entering a danger region (seed point D001) warns the user and reports the alarm. */
public class IBeaconServiceTest extends AppTestCase {
    public static final String UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    /** Location and Bluetooth on, as Home and the beacon scan need them; a fresh DangerRegionManager for this app. */
    public static void deviceOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(DangerRegionManager.class, "instance", null);
    }

    /** Creates the service MainActivity started (Robolectric only records startService). */
    public static <T extends Service> T started(Activity main, Class<T> type) {
        for (Intent intent; (intent = shadowOf(main).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** One iBeacon advert (uuid, major, minor 1) heard by the running LE scan. */
    public static void advertise(String uuid, int major, String mac) {
        String hex = "0201061AFF4C000215" + uuid.replace("-", "") + String.format("%04X0001C5", major);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(bytes), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The rows of a server table (tables the seed lacks appear with their first row). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> rows(String table) {
        Object rows = StubServers.state().get(table);
        return rows == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) rows);
    }

    private static List<Map<String, Object>> alarms() {
        List<Map<String, Object>> l = rows("deviceLogs");
        l.removeIf(g -> !"danger".equals(g.get("kind")));
        return l;
    }

    @Test
    public void enteringDangerRegionWarnsAndReportsAlarm() {
        deviceOn();
        started(startMain("zhangsan"), IBeaconService.class);
        advertise(UUID, 20001, "C4:BE:84:00:00:09");

        waitFor("the danger alarm", () -> !alarms().isEmpty());
        Map<String, Object> alarm = alarms().get(0);
        assertEquals("zhangsan", alarm.get("userId"));
        assertEquals("D001", alarm.get("pointId"));
        assertEquals(UUID, alarm.get("uuid"));

        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("高压配电房", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您已进入高压危险区域，请注意安全", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // the alarm vibrates
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // heard again within 30 minutes: no second warning, no second alarm
        advertise(UUID, 20001, "C4:BE:84:00:00:09");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals(1, alarms().size());
    }
}
