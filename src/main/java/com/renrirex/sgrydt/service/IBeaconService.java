package com.renrirex.sgrydt.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renrirex.ibeaconlib.IBeaconManager;
import com.renrirex.ibeaconlib.entity.BeaconRegion;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.DangerRangeDevice;
import com.renrirex.sgrydt.bean.SignDevice;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.TrajectoryDataSource;
import com.renrirex.sgrydt.utils.DangerRegionManager;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: iBeacon扫描服务。IBeaconManager在这里初始化（HomeFragment取实例时不判空），
 * 考勤区域取自UserInfo的signDeviceList，危险区域取自DangerRegionManager，uuid一律小写。
 * 进入区域时上传人员位置，进入危险区域时提醒并上传告警；定时检查已离开的区域。
 */
public class IBeaconService extends Service {

    private static final String NOTIFICATION_ID = "sgrydt_danger_id";
    private static final String NOTIFICATION_NAME = "sgrydt_danger_name";
    /**
     * 检查间隔；一个区域55秒（IBeaconManager.BEACON_EXIT_MILLIS）收不到信号才算离开。
     * 每次检查也重新读取区域（登录、首页刷新会更新UserInfo和危险区域），蓝牙打开后补开扫描。
     */
    private static final long UPDATE_INTERVAL = 5000;

    private IBeaconManager beaconManager;
    private TrajectoryDataSource dataSource;
    private Handler handler = new Handler();

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            initRegions();
            if (!beaconManager.isScanning()) {
                beaconManager.startBeaconScan();
            }
            beaconManager.updateBeacons();
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    /**
     * 旧版扫描回调不在主线程，请求和提醒都转到主线程执行
     */
    private IBeaconManager.RegionMonitorListener monitorListener = new IBeaconManager.RegionMonitorListener() {
        @Override
        public void onEnteredRegion(final BeaconRegion enteredRegion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataSource.sendIBeaconData(beaconJson(enteredRegion), null);
                }
            });
        }

        @Override
        public void onEnteredDangerRegion(final BeaconRegion beaconRegion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DangerRangeDevice device = findDangerDevice(beaconRegion);
                    // 同一危险区域30分钟内只提醒一次，告警也只在提醒时上传
                    if (device != null && DangerRegionManager.getInstance(IBeaconService.this).onEnterRegion(device)) {
                        JSONObject jsonObject = beaconJson(beaconRegion);
                        try {
                            jsonObject.put("pointId", device.getPointId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataSource.sendDangerData(jsonObject, null);
                    }
                }
            });
        }

        @Override
        public void onExitedRegion(List<BeaconRegion> exitedRegion) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataSource = new TrajectoryDataSource();
        beaconManager = IBeaconManager.init(this);
        beaconManager.setMonitorListener(monitorListener);
        initRegions();
        beaconManager.startBeaconScan();
        handler.postDelayed(updateRunnable, UPDATE_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        beaconManager.stopBeaconScan();
        super.onDestroy();
    }

    private void initRegions() {
        List<String> uuids = new ArrayList<>();
        List<SignDevice> signDeviceList = UserInfo.getInstance().getSignDeviceList();
        if (signDeviceList != null) {
            for (SignDevice signDevice : signDeviceList) {
                if (TextUtils.isEmpty(signDevice.getUuid()) || TextUtils.isEmpty(signDevice.getMajorQuota())) continue;
                String uuid = signDevice.getUuid().toLowerCase();
                if (!uuids.contains(uuid)) uuids.add(uuid);
                beaconManager.addRegion(new BeaconRegion(uuid, Integer.valueOf(signDevice.getMajorQuota()), 0));
            }
        }
        for (DangerRangeDevice device : DangerRegionManager.getInstance(this).getDangerRangeDeviceList()) {
            if (TextUtils.isEmpty(device.getUuid()) || TextUtils.isEmpty(device.getMajor())) continue;
            String uuid = device.getUuid().toLowerCase();
            if (!uuids.contains(uuid)) uuids.add(uuid);
            beaconManager.addDangerRegion(new BeaconRegion(uuid, Integer.valueOf(device.getMajor()), 0));
        }
        beaconManager.setUuids(uuids);
    }

    private DangerRangeDevice findDangerDevice(BeaconRegion region) {
        for (DangerRangeDevice device : DangerRegionManager.getInstance(this).getDangerRangeDeviceList()) {
            if (region.getUuid().equalsIgnoreCase(device.getUuid()) && !TextUtils.isEmpty(device.getMajor())
                    && Integer.valueOf(device.getMajor()) == region.getMajor()) {
                return device;
            }
        }
        return null;
    }

    /**
     * {userId, uuid（按服务器保存的大写）, majorQuota}
     */
    private JSONObject beaconJson(BeaconRegion region) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPrefUtil.getUserId(this));
            jsonObject.put("uuid", region.getUuid().toUpperCase());
            jsonObject.put("majorQuota", region.getMajor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 危险区域提醒
     *
     * @param notificationId 通知id（DangerRegionManager取当前毫秒数）
     * @param title          危险点名称
     * @param content        预警信息
     */
    public static void showDangerNotification(Context context, int notificationId, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_ID);
        builder.setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher);
        manager.notify(notificationId, builder.build());
    }
}
