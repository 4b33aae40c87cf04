package com.renrirex.sgrydt.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import com.renrirex.iplat4mlibrary.core.uitls.TeleUtils;

import java.util.List;

/**
 * description: 设备、应用状态工具类
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * 设备唯一标识（与iPlat4M框架使用同一个设备id）
     */
    public static String getUniqueId(Context context) {
        return TeleUtils.getDeviceIdOrUUID(context);
    }

    /**
     * 当前应用版本名
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Exception StackTrace:", e.getMessage());
        }
        return null;
    }

    /**
     * 定位服务（GPS或网络定位）是否打开
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 应用是否在后台
     */
    public static boolean isBackground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses(context);
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * 应用进程是否存活
     */
    public static boolean isAppAlive(Context context, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses(context);
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        if (activityManager != null) {
            processes = activityManager.getRunningAppProcesses();
        }
        return processes == null ? new java.util.ArrayList<ActivityManager.RunningAppProcessInfo>() : processes;
    }
}
