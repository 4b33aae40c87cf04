package com.renrirex.sgrydt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description: 本地存储（SharedPreferences）工具类，所有数据存放在同一个文件中
 */
public class SharedPrefUtil {

    private static final String FILE_NAME = "sgrydt_share_data";

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PWD = "userPwd";
    private static final String KEY_ID_TYPE = "idType";
    private static final String KEY_CHANNEL_ID = "channelId";
    // 与登录时保存的 "ACCOUNT_ID" 是同一个账户id
    private static final String KEY_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String KEY_SIGN_IN_TIME = "signInTime";
    private static final String KEY_SIGN_OUT_TIME = "signOutTime";
    private static final String KEY_SHARE_HISTORY = "shareHistory";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_LAST_GPS_SEND_TIME = "lastGpsSendTime";

    private SharedPrefUtil() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    //登录账号（工号）
    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID, "");
    }

    public static void putUserId(Context context, String userId) {
        putString(context, KEY_USER_ID, userId);
    }

    //登录密码
    public static String getUserPwd(Context context) {
        return getString(context, KEY_USER_PWD, "");
    }

    public static void putUserPwd(Context context, String userPwd) {
        putString(context, KEY_USER_PWD, userPwd);
    }

    //登录类型 "1"员工 "-1"子账号 "0"
    public static String getIdType(Context context) {
        return getString(context, KEY_ID_TYPE, "");
    }

    public static void setIdType(Context context, String idType) {
        putString(context, KEY_ID_TYPE, idType);
    }

    //百度推送 channelId
    public static String getChannelId(Context context) {
        return getString(context, KEY_CHANNEL_ID, "");
    }

    public static void putChannelId(Context context, String channelId) {
        putString(context, KEY_CHANNEL_ID, channelId);
    }

    //餐饮账户id
    public static String getAccountId(Context context) {
        return getString(context, KEY_ACCOUNT_ID, "");
    }

    public static void putAccountId(Context context, String accountId) {
        putString(context, KEY_ACCOUNT_ID, accountId);
    }

    //当天签到时间 yyyy-MM-dd HH:mm:ss
    public static String getSignInTime(Context context) {
        return getString(context, KEY_SIGN_IN_TIME, "");
    }

    public static void putSignInTime(Context context, String signInTime) {
        putString(context, KEY_SIGN_IN_TIME, signInTime);
    }

    //当天签退时间 yyyy-MM-dd HH:mm:ss
    public static String getSignOutTime(Context context) {
        return getString(context, KEY_SIGN_OUT_TIME, "");
    }

    public static void putSignOutTime(Context context, String signOutTime) {
        putString(context, KEY_SIGN_OUT_TIME, signOutTime);
    }

    //最近选择的分享人（json）
    public static String getShareHistory(Context context) {
        return getString(context, KEY_SHARE_HISTORY, "");
    }

    public static void putShareHistory(Context context, String shareHistory) {
        putString(context, KEY_SHARE_HISTORY, shareHistory);
    }

    //用户信息（json）
    public static void putUserInfo(Context context, String userInfo) {
        putString(context, KEY_USER_INFO, userInfo);
    }

    //上次发送定位的时间
    public static long getLastGpsSendTime(Context context) {
        return getLong(context, KEY_LAST_GPS_SEND_TIME, 0L);
    }

    public static void putLastGpsSendTime(Context context, long time) {
        putLong(context, KEY_LAST_GPS_SEND_TIME, time);
    }
}
