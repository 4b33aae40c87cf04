package com.renrirex.iplat4mlibrary.core.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Properties文件处理类
 */
public class ConfigUtil {
    private static final String TAG = "ConfigUtil";

    /**
     * 获取资源中的配置信息
     *
     * @param context
     * @param resourceId
     * @return String
     */
    public static String getConfiguration(Context context, int resourceId) {
        String value = "";
        try {
            value = context.getResources().getText(resourceId).toString();
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
            return value;
        } finally {
            return value;
        }
    }

    /**
     * 从远程properties文件当中读取Property信息, 并放置到EiInfo当中,
     * 只限于msg变量，成功与否标志变量
     *
     * @param messageUri
     * @return EiInfo
     */
    public static EiInfo getProperties(String messageUri) {
        EiInfo info = new EiInfo();
        InputStream inputStream = null;
        Properties properties = new Properties();
        URL url;
        info.setStatus(-1);
        try {
            url = new URL(messageUri);
        } catch (MalformedURLException e) {
            Log.e(TAG, "错误的URL格式\t" + e.getMessage());
            info.setStatus(-1);
            info.setMsg("错误的URL格式!");
            return info;
        }
        try {
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setReadTimeout(2000);
            urlConn.setConnectTimeout(5000);
            urlConn.setDoOutput(true);
            Log.e("URL", "开始连接..." + "\t" + new Date().toGMTString());
            urlConn.connect();
            Log.e("URL", "结束连接..." + "\t" + new Date().toGMTString());
            if (urlConn.getResponseCode() != 200) {
                Log.e(TAG, "网络连接异常" + "\t");
                info.setStatus(-1);
                info.setMsg("网络连接异常!");
                return info;
            }
            inputStream = urlConn.getInputStream();
            Log.e("URL", "结束下载.." + "\t" + new Date().toGMTString());
        } catch (Exception e) {
            Log.e(TAG, "网络连接异常" + "\t" + e.getMessage());
            info.setStatus(-1);
            info.setMsg("网络连接异常!");
            return info;
        }
        try {
            properties.load(inputStream);
            Enumeration<?> names = properties.keys();
            while (names.hasMoreElements()) {
                String key = (String) names.nextElement();
                String value = (String) properties.get(key);
                info.set(key, (String) value);
            }
            info.setStatus(0);
            info.setMsg("读取文件成功!");
            return info;
        } catch (Exception e) {
            Log.e(TAG, "读取Properties文件出错" + "\t" + e.getMessage());
            info.setStatus(-1);
            info.setMsg("读取Properties文件出错!");
            return info;
        }
    }

    /**
     * 版本号比较（逐段比较首字符）
     * @param leftVersion
     * @param rightVersion
     * @return
     *  错误信息：
     *      -1代表传入的左边的版本号为空
     *      -2代表传入的右边的版本号为空
     * 	在返回正常的情况下有以下三种：
     *      1代表leftVersion大于rightVersion
     *      -4代表leftVersion小于rightVersion
     *      -5代表leftVersion等于rightVersion
     */
    public static int versionCompare(String leftVersion, String rightVersion) {
        if(leftVersion == null){
            return -1;
        }else if(rightVersion == null){
            return -2;
        }else {
            String leftVerStr = leftVersion;
            if(leftVersion.charAt(0) == 'v' || leftVersion.charAt(0) == 'V'){
                leftVerStr = leftVersion.substring(1);
            }
            String[] leftStr = leftVerStr.split("\\.");
            String[] rightStr = rightVersion.split("\\.");
            int minLength;
            if (leftStr.length > rightStr.length){
                minLength = rightStr.length;
            } else {
                minLength = leftStr.length;
            }
            for(int i = 0; i < minLength; i++){
                if(leftStr[i].charAt(0) - rightStr[i].charAt(0) > 0){
                    return 1;
                }else if(leftStr[i].charAt(0) - rightStr[i].charAt(0) < 0) {
                    return -4;
                }
            }
            return -5;
        }
    }
    /**
     * 获取iplat4m与app的tag的规范
     *
     * @param cls
     * @return String
     */
    public static String getTag(Class<?> cls) {
        String tag = "";
        if (cls == null) {
            return tag;
        }
        tag = cls.getName();
        return tag;
    }

    /**
     * 从本地存储读取当前平台服务信息
     *
     * @param context
     * @return
     */
    public static String getCurrentServiceURL(Context context) {
        String URL = "";
        SharedPreferences spf = context.getSharedPreferences("CURRENT_SERVICE_CONFIG", 0);
        URL = spf.getString("URL", "");
        return URL;
    }

    /**
     * 获取登录地址
     *
     * @param context
     * @param resourceId
     * @return String
     */
    public static String getCurrentLoginService(Context context, int resourceId) {
        String LoginService = "";
        // 优先使用当前SharedPreferences当中的配置信息
        String serviceURL = getCurrentServiceURL(context);
        if (serviceURL.trim().length() != 0) {
            // 如果有存放当前服务信息
            LoginService = "http://" + serviceURL + "/iPlatMBS/LoginService";
        } else {
            // 读取保存默认服务信息
            LoginService = getConfiguration(context, resourceId);
        }
        return LoginService;
    }

    /**
     * 获取事件地址
     *
     * @param context
     * @param resourceId
     * @return String
     */
    public static String getCurrentAgentService(Context context, int resourceId) {
        String AgentService = "";
        // 优先使用当前SharedPreferences当中的配置信息
        String serviceURL = getCurrentServiceURL(context);
        if (serviceURL.trim().length() != 0) {
            // 如果有存放当前服务信息
            AgentService = "http://" + serviceURL + "/iPlatMBS/AgentService";
        } else {
            // 读取保存默认服务信息
            AgentService = getConfiguration(context, resourceId);
        }
        return AgentService;
    }

    /**
     * 获取检测升级地址
     *
     * @param activity
     * @param resourceId
     * @return String
     */
    public static String getCurrentCheckService(Activity activity, int resourceId) {
        String CheckService = "";
        // 优先使用当前SharedPreferences当中的配置信息
        String serviceURL = getCurrentServiceURL(activity);
        if (serviceURL.trim().length() != 0) {
            // 如果有存放当前服务信息
            CheckService = "http://" + serviceURL + "/iPlatMBS-B/ServiceCheckServlet";
        } else {
            // 读取保存默认服务信息
            CheckService = getConfiguration(activity, resourceId);
        }
        return CheckService;
    }

    /**
     * 获取登录地址
     *
     * @param context
     * @param defLoginService
     * @return String
     */
    public static String getCurrentLoginService(Context context, String defLoginService) {
        String LoginService = "";
        // 优先使用当前SharedPreferences当中的配置信息
        String serviceURL = getCurrentServiceURL(context);
        if (serviceURL.trim().length() != 0) {
            // 如果有存放当前服务信息
            LoginService = "http://" + serviceURL + "/iPlatMBS/LoginService";
        } else {
            // 使用默认服务信息
            LoginService = defLoginService;
        }
        return LoginService;
    }

    /**
     * 获取事件地址
     *
     * @param context
     * @param defAgentService
     * @return String
     */
    public static String getCurrentAgentService(Context context, String defAgentService) {
        String AgentService = "";
        // 优先使用当前SharedPreferences当中的配置信息
        String serviceURL = getCurrentServiceURL(context);
        if (serviceURL.trim().length() != 0) {
            // 如果有存放当前服务信息
            AgentService = "http://" + serviceURL + "/iPlatMBS/AgentService";
        } else {
            // 使用默认服务信息
            AgentService = defAgentService;
        }
        return AgentService;
    }

    /**
     * 获取检测升级地址
     *
     * @param context
     * @param defCheckService
     * @return String
     */
    public static String getCurrentCheckService(Context context, String defCheckService) {
        String CheckService = "";
        // 优先使用当前SharedPreferences当中的配置信息
        String serviceURL = getCurrentServiceURL(context);
        if (serviceURL.trim().length() != 0) {
            // 如果有存放当前服务信息
            CheckService = "http://" + serviceURL + "/iPlatMBS-B/ServiceCheckServlet";
        } else {
            // 使用默认服务信息
            CheckService = defCheckService;
        }
        return CheckService;
    }
}
