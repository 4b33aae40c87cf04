package com.renrirex.sgrydt.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renrirex.sgrydt.datasource.TrajectoryDataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 定位上报服务。GPS和网络定位都注册，定位结果按间隔上传（/mkq/mkqPersonNewGps/insertOrUpdateRest）。
 * 上次上传时间存在SharedPrefUtil里，退出登录时清零，所以重新登录后的第一个定位就会上传。
 * 服务器返回当班的起止时间（yyyy-MM-dd HH:mm:ss），只在这个时段内上报；时段未知或已是前一天的时段时照常上报，以取得新的时段。
 */
public class GpsService extends Service implements LocationListener {

    private static final String TAG = GpsService.class.getSimpleName();
    /**
     * 上报间隔
     */
    private static final long SEND_INTERVAL = 5 * 60 * 1000;

    private LocationManager locationManager;
    private TrajectoryDataSource dataSource;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String beginTime = ""; //当班开始时间
    private String endTime = "";   //当班结束时间

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataSource = new TrajectoryDataSource();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestLocationUpdates();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(provider, SEND_INTERVAL, 0, this);
            } catch (SecurityException | IllegalArgumentException e) {
                // 没有这个定位方式，或只授予了粗略定位（GPS需要精确定位权限）
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        String userId = SharedPrefUtil.getUserId(this);
        if (TextUtils.isEmpty(userId) || now - SharedPrefUtil.getLastGpsSendTime(this) < SEND_INTERVAL || !isWorkTime(now)) {
            return;
        }
        SharedPrefUtil.putLastGpsSendTime(this, now);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("longNum", location.getLongitude());
            jsonObject.put("latNum", location.getLatitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataSource.sendGpsData(jsonObject, new TrajectoryDataSource.GpsSendCallback() {
            @Override
            public void onSuccess(String begin, String end) {
                beginTime = begin;
                endTime = end;
            }

            @Override
            public void onWbsCallFailed(String errorMsg) {
                Log.d(TAG, "" + errorMsg);
            }
        });
    }

    private boolean isWorkTime(long now) {
        try {
            long begin = format.parse(beginTime).getTime();
            long end = format.parse(endTime).getTime();
            if (endTime.substring(0, 10).compareTo(format.format(new Date(now)).substring(0, 10)) < 0) {
                return true;
            }
            return now >= begin && now <= end;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
