package com.renrirex.iplat4mlibrary.core.uitls;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.login.AppConfig;
import com.renrirex.iplat4mlibrary.login.LaunchManager;
import com.renrirex.iplat4mlibrary.update.UpdateManager;

/**
 * <pre>
 * 模块名      : iPlat4m组件
 * 功能描述: 获取登录用户信息并初始化服务代理，记录插件启动状态
 * </pre>
 * 
 */
public class StartUpHelper {
    private static String TAG = StartUpHelper.class.getName();
    private static Activity activity;
    private static EiServiceAgent agent;
    private static AppConfig appConfig;
    private UpdateManager updateManager;// 更新管理
    public static UserSession userSession;// 用户信息
    private static boolean isDebugMode;// debug模式，不调用iplat4m的
    private static final String IPLAT4M_MAINTABACTIVITY = "com.renrirex.iplat4mandroid.core.uitls.view.MainTabActivity";// 启动iplat4m主页的activity

    /**
     * 返回更新管理
     * 
     * @return
     */
    public UpdateManager getUpdateManager() {
        return updateManager;
    }

    private StartUpHelper(Activity activity2) {
        activity = activity2;
        appConfig = new AppConfig(activity);
    }

    public static void setDebugMode(boolean debugMode) {
        StartUpHelper.isDebugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return isDebugMode;
    }

    /**
     * 初始化iPlat4m的信息
     * 
     * @param activity
     * @param debugMode
     * @return
     */
    public static StartUpHelper getStartUpHelper(Activity activity, boolean debugMode) {
        Log.v("StartUpHelper的debug模式", "进入debug模式");
        StartUpHelper iplat4mHelper = new StartUpHelper(activity);
        Constants.DEVICE_ID = TeleUtils.getDeviceIdOrUUID(activity); // 获取设备ID
        Constants.AGENT_APP_CODE = activity.getApplicationInfo().packageName;
        Constants.NETWORK_TYPE = NetWorkUtil.getNetworkType(activity); // 网络类型
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        Constants.WIDTH = dm.widthPixels * density + "";
        Constants.HEIGHT = dm.heightPixels * density + "";
        setDebugMode(debugMode);
        if (getDebugMode()) {
            Log.v("StartUpHelper的debug模式", "判断debugMode标志位");
            // 若为debug模式,不执行登录流程
            userSession = null;
        }
        if (agent == null) {
            Log.v("StartUpHelper的debug模式", "初始化serviceAgent");
            initServiceAgent();
            userSession = UserSession.getUserSession();
            userSession.setUserId(activity.getIntent().getCharSequenceExtra("debugModeUserId").toString()); // iPlat4M用户id
            userSession.setEncryptKey("0123456789abcdef");
            userSession.setEncryptVector("0123456789abcdef");
        }
        return iplat4mHelper;
    }

    /**
     * 初始化iplat4m的各种信息,返回iplat4mHelper
     * 
     * @param activity
     * @return
     */
    public static StartUpHelper getStartUpHelper(Activity activity) {
        Log.v(TAG, "getIplat4mHelper()");
        StartUpHelper helper = new StartUpHelper(activity);
        setActivity(activity);
        Constants.DEVICE_ID = TeleUtils.getDeviceIdOrUUID(activity); // 获取设备ID
        Constants.AGENT_APP_CODE = activity.getApplicationInfo().packageName;
        Constants.NETWORK_TYPE = NetWorkUtil.getNetworkType(activity); // 网络类型
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        Constants.WIDTH = dm.widthPixels * density + "";
        Constants.HEIGHT = dm.heightPixels * density + "";

        if (userSession == null) {
            Log.v(TAG, "getIplat4mHelper() : mUserSession == null --> initUserSession()");
            initUserSession();
        }
        if (agent == null) {
            Log.v(TAG, "getIplat4mHelper() : agent==null --> initServiceAgent()");
            initServiceAgent();
        }
        return helper;
    }

    private static void setActivity(Activity activity2) {
        activity = activity2;
    }

    private static Activity getActivity() {
        return getActivity();
    }

    private static void initUserSession() {
        Log.v(TAG, "getIplat4mHelper() : initUserSession()");
        userSession = null;
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null && bundle.getParcelable("UserSession") != null) { // 取自登录信息缓存
            Log.v(TAG, "initUserSession() : bundle != null && bundle.getParcelable(KeyConstant.USERSESSION) != null");
            userSession = (UserSession) bundle.getParcelable("UserSession");
        }
        else
        { // 取自登录信息备份库
            try {
                SharedPreferences sharedPreferences = activity.createPackageContext(Constants.IPLAT4M,
                        Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(
                        "iplat4mandroid_userSession", Context.MODE_MULTI_PROCESS);
                if (!"".equalsIgnoreCase(sharedPreferences.getString("userId", ""))
                        && sharedPreferences.getString("userId", "") != null) {
                    Log.v(TAG, "initUserSession() : sharedPreferences.getString('userId', '') != '' ");
                    String userId = sharedPreferences.getString("userId", "");
                    String passWord = sharedPreferences.getString("password", "");
                    String userName = sharedPreferences.getString("userName", "");
                    String userTokenId = sharedPreferences.getString("userTokenId", "");
                    String encryptKey = sharedPreferences.getString("encryptKey", "");
                    String encryptVector = sharedPreferences.getString("encryptVector", "");
                    userSession = UserSession.getUserSession();
                    userSession.setUserId(userId);
                    userSession.setPassWord(passWord);
                    userSession.setUserName(userName);
                    userSession.setUserTokenId(userTokenId);
                    userSession.setEncryptKey(encryptKey);
                    userSession.setEncryptVector(encryptVector);
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.v(TAG, e.toString());
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                Log.v(TAG, e.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, e.toString());
            }
        }

    }

    @SuppressWarnings("unused")
    public UserSession getUserSession() {
        return userSession;
    }

    private static void initServiceAgent() {
        Log.v(TAG, "initServiceAgent()");
        agent = null;
        if (userSession != null) { // 正常流程
            agent = new EiServiceAgent();
            agent.httpAgent.setUsertokenid(userSession.getUserTokenId());
            agent.httpAgent.setEncryptKey(userSession.getEncryptKey());
            agent.httpAgent.setEncryptVector(userSession.getEncryptVector());

            if (appConfig.getConfig("ServiceMode").trim().length() > 0) {
                String agentService = appConfig.getConfig("MbsHttpURLStringMBS");
                agent.httpAgent.setAgentService(agentService);
                String loginService = appConfig.getConfig("MbsHttpsURLStringMBS");
                agent.httpAgent.setLoginService(loginService);
            }
            else
            {
                String agentService = appConfig.getConfig("MbsHttpURLString");
                agent.httpAgent.setAgentService(agentService);
                String loginService = appConfig.getConfig("MbsHttpsURLString");
                agent.httpAgent.setLoginService(loginService);
            }

        }
        else if (appConfig.getConfig("AgentType").trim().length() > 0) // 无用户信息时使用配置的默认代理
        {
            Log.v("StartUpHelper的debug模式", "appConfig.getDefaultAgent");
            agent = appConfig.getDefaultAgent();
        }
    }

    @SuppressWarnings("unused")
    public static void setServiceAgentNull() {
        agent = null;
    }

    @SuppressWarnings("unused")
    public EiServiceAgent getServiceAgent() {
        return agent;
    }

    /**
     * 开始启动流程
     * 
     * @return
     */
    public int start() {
        Log.v(TAG, "start()");
        if (userSession == null && activity.getIntent().getCharSequenceExtra("AgentType") == null) {
            // 未登录
            Log.v(TAG, "start() : mUserSession == null --> LaunchManager.launch()");
            // 跳转到登录页面
            new LaunchManager(activity).launch();
            return -1;
        }
        else
        {
            // 获取到用户信息且开始检查更新
            Log.v(TAG, "start() : mUserSession != null");
            if (!isDebugMode) {
                updateManager = new UpdateManager(activity);
                int checkUpdateResult = updateManager.update();
                if (checkUpdateResult == 0) {
                    return -2;
                }
            }
        }
        return 0;
    }

    /**
     * 开始启动流程，不检测更新
     * 
     * @return
     */
    public int start_noCheckUpdate() {
        Log.v(TAG, "start_noCheckUpdate()");
        if (userSession == null && activity.getIntent().getCharSequenceExtra("AgentType") == null) {
            // 未登录
            Log.v(TAG, "start() : mUserSession == null --> LaunchManager.launch()");
            // 跳转到登录页面
            new LaunchManager(activity).launch();
            return -1;
        }
        return 0;
    }

    public void setUserSession() {
        if (userSession == null) {
            userSession = UserSession.getUserSession();
        }
    }

    /**
     * 重新启动iPlat4M
     * 
     * @param context
     */
    public static boolean restartIPLAT4M(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : manager.getRunningAppProcesses()) {
            if (runningAppProcess.processName.equalsIgnoreCase(Constants.IPLAT4M)) {
                Log.v(TAG, "iPlat4M is running");
                Activity iPlat4MActivity = (Activity) context;
                iPlat4MActivity.getPackageManager();
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(Constants.IPLAT4M);
                intent.setClassName(Constants.IPLAT4M, IPLAT4M_MAINTABACTIVITY);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                iPlat4MActivity.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
