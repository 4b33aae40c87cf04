package com.renrirex.iplat4mlibrary.core.uitls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.listener.AppCurStatusListener;
import com.renrirex.iplat4mlibrary.login.HelperConfig;
import com.renrirex.iplat4mlibrary.login.Iplat4mLaunchManager;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;
import com.renrirex.iplat4mlibrary.presenter.impl.AppAccessAuthPresenterImpl;
import com.renrirex.iplat4mlibrary.presenter.impl.AppStatusPresenterImpl;
import com.renrirex.iplat4mlibrary.update.Iplat4mUpdateManager;
import com.renrirex.iplat4mlibrary.view.AppAccessAuthView;
import com.renrirex.iplat4mlibrary.view.AppStatusView;

/**
 * @ClassName: Iplat4mHelper
 * @Description: iplatMlibrary主入口类
 */
public class Iplat4mHelper implements AppStatusView, AppAccessAuthView {

    private static EiServiceAgent mEiServiceAgent;
    private static UserSession mUserSession = null;
    private static HelperConfig mHelperConfig;
    private static Context mContext;
    private static ConnectivityManager mConnMgr;
    private static String TAG = "Iplat4mHelper";

    //设置服务地址URL
    private static String mLoginServiceDef = "";
    private static String mAgentServiceDef = "";
    private static String mCheckServiceDef = "";
    private static boolean mIsDebugMode = false;

    private AppAccessAuthPresenterImpl appAccessAuthPresenter = new AppAccessAuthPresenterImpl(this);
    private AppStatusPresenterImpl appStatusPresenter = new AppStatusPresenterImpl(this);

    /**
     * 初始化Helper类
     */
    private Iplat4mHelper(HelperConfig helperConfig) {
        mHelperConfig = helperConfig;
    }

    /**
     * 设置checkServiceDef
     */
    public static void setCheckServiceDef(String checkService){
        mCheckServiceDef = checkService;
    }

    public static Context getContext(){
        return mContext;
    }

    public static void setContext(Context cxt){
        mContext = cxt;
    }

    public static ConnectivityManager getConnMgr(){
        return mConnMgr;
    }

    public static void setConnMgr(ConnectivityManager connMgr){
        mConnMgr = connMgr;
    }

    /**
     *设置Debug模式
     */
    public static void setDebugMode(boolean isDebugMode){
        mIsDebugMode = isDebugMode;
    }

    /**
     *获取Debug模式
     */
    public static boolean getDebugMode(){
        return mIsDebugMode;
    }

    /**
     *获取LoginServiceDef
     */
    public static String getLoginServiceDef(){
        return mLoginServiceDef;
    }

    /**
     *设置LoginServiceDef
     */
    public static void setLoginServiceDef(String loginService){
        mLoginServiceDef = loginService;
    }

    /**
     *获取AgentServiceDef
     */
    public static String getAgentServiceDef(){
        return mAgentServiceDef;
    }

    /**
     *设置AgentServiceDef
     */
    public static void setAgentServiceDef(String eventSubmitService){
        mAgentServiceDef = eventSubmitService;
    }

    /**
     * 以Debug模式获取Helper对象
     */
    public static Iplat4mHelper getIplat4mHelper(HelperConfig helperConfig, boolean debugMode) {
        // 如果appConfig为空则使用默认的Config
        Log.v("StartUpHelper的debug模式","进入debug模式");
        if (helperConfig == null) {
            helperConfig = new HelperConfig();
            helperConfig.setAgentService(getAgentServiceDef());
            helperConfig.setLoginService(getLoginServiceDef());
        }
        //使用配置信息生成Helper(在AppConfig为空的情况下生成的Helper需要调用getDefaultAgent进行获取默认的事件代理)
        Iplat4mHelper iplat4mHelper = new Iplat4mHelper(helperConfig);
        Iplat4mHelper.setDebugMode(debugMode);
        if (getDebugMode()){
            //如果Debug模式，则删除UserSession
            Log.v("StartUpHelper的debug模式","判断debugMode标志位");
            mUserSession = null;
        }
        if (mEiServiceAgent == null){
            Log.v("StartUpHelper的debug模式","初始化serviceAgent");
            initServiceAgent();
            mUserSession = UserSession.getUserSession();
            mUserSession.setUserId(mHelperConfig.getDebugModeUserId());
            mUserSession.setEncryptKey("0123456789abcdef");
            mUserSession.setEncryptVector("0123456789abcdef");
        }
        return iplat4mHelper;
    }

    /**
     * 开始安装iplat4m,并配置默认信息
     */
    public static void install(Context context) {
        Log.v(TAG, "install()");
        mContext = context;
        //初始化Constants常量
        initConstantsInfo(context);
    }

    /**
     * 初始化Helper设置平台地址
     * @param hostAddress
     */
    public static void setHostAddress(String hostAddress){
        if (!TextUtils.isEmpty(hostAddress)){
            mLoginServiceDef = hostAddress + "/iPlatMBS/LoginService";
            mAgentServiceDef = hostAddress + "/iPlatMBS/AgentService";
            mCheckServiceDef = hostAddress + "/iPlatMBS-B/ServiceCheckServlet";
            Constants.IPLAT4M_APKURL = hostAddress + "/iPlatMBS/d?os=aphone&appcode=" + Constants.IPLAT4M;
        }
    }


    /**
     *设置iplat4m code
     */
    public static void setIplat4mCode(String iplat4mCode){
        Log.v(TAG, "setIplat4mCode()");
        if (!TextUtils.isEmpty(iplat4mCode)){
            Constants.IPLAT4M = iplat4mCode;
        }
    }

    /**
     *设置iplat4m APK地址
     */
    public static void setIplat4mAPKUrl(String apkUrl){
        Log.v(TAG, "setIplat4mAPKUrl()");
        if (!TextUtils.isEmpty(apkUrl)){
            Constants.IPLAT4M_APKURL = apkUrl;
        }
    }


    /**
     * 初始化业务所用到的参数常量
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    private static void initConstantsInfo(Context context) {
        //获取设备DeviceId
        Constants.DEVICE_ID = TeleUtils.getDeviceIdOrUUID(context);
        // AGENT_APP_CODE
        Constants.AGENT_APP_CODE = context.getApplicationInfo().packageName;
        //获取网络类型
        Constants.NETWORK_TYPE = NetWorkUtil.getNetworkType(context);

        //CoonectivityManager
        ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Iplat4mHelper.setConnMgr(con);

        //获取mac地址
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        //mac地址为null的情况
        if (info.getMacAddress() == null) {
            Constants.PARAMETER_MAC = "";
            Log.i("MAC地址", "MAC地址为空");
        } else {
            Constants.PARAMETER_MAC = info.getMacAddress();
        }
        //获取手机宽高
        // 显示屏对象
        WindowManager manager = (WindowManager) context
                .getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // 获取窗口的显示指标并赋值显示矩阵
        display.getMetrics(metrics);
        float density = metrics.density; // 获取像素比例

        Constants.WIDTH_PIXEL = metrics.widthPixels;
        Constants.HEIGHT_PIXEL = metrics.heightPixels;

        Constants.WIDTH = "" + metrics.widthPixels * density;
        Constants.HEIGHT = "" + metrics.heightPixels * density;
    }

    /**
     * 获取Helper对象
     *
     * @return Iplat4mHelper
     */
    public static Iplat4mHelper getIplat4mHelper() {
        HelperConfig helperConfig = new HelperConfig();
        helperConfig.setAgentService(getAgentServiceDef());
        helperConfig.setLoginService(getLoginServiceDef());
        return new Iplat4mHelper(helperConfig);
    }

    /**
     * 获取Helper对象
     *
     * @param configuration
     * @return Iplat4mHelper
     */
    public static Iplat4mHelper getIplat4mHelper(HelperConfig configuration) {
        // 如果appConfig为空则使用默认的Config
        if (configuration == null) {
            configuration = new HelperConfig();
            configuration.setAgentService(getAgentServiceDef());
            configuration.setLoginService(getLoginServiceDef());
        }
        //使用配置信息生成Helper(在AppConfig为空的情况下生成的Helper需要调用getDefaultAgent进行获取默认的事件代理)
        return new Iplat4mHelper(configuration);
    }

    /**
     * 初始化并且获取UserSession
     *
     * @param activity
     */
    private static void initUserSession(Activity activity) {
        Log.v(TAG, "getIplat4mHelper() : initUserSession()");
        mUserSession = null;
        //从有iplat4m的应用中取UserSession
        try {
            SharedPreferences instance = mContext.createPackageContext(Constants.IPLAT4M, Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences("iplat4mandroid_userSession",
                    Context.MODE_MULTI_PROCESS);
            if (!"".equalsIgnoreCase(instance.getString("userId", ""))
                    && !(instance.getString("userId", "") == null)) {
                Log.v(TAG, "initUserSession() : sharedPreferences.getString('userId', '') != '' ");
                String userId = instance.getString("userId", "");
                String passWord = instance.getString("password", "");
                String userName = instance.getString("userName", "");
                String userTokenId = instance.getString("userTokenId", "");
                String encryptKey = instance.getString("encryptKey", "");
                String encryptVector = instance.getString("encryptVector", "");
                mUserSession = UserSession.getUserSession();
                mUserSession.setUserId(userId);
                mUserSession.setPassWord(passWord);
                mUserSession.setUserName(userName);
                mUserSession.setUserTokenId(userTokenId);
                mUserSession.setEncryptKey(encryptKey);
                mUserSession.setEncryptVector(encryptVector);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.v(TAG, e.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.v(TAG, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, e.toString());
        }
    }

    /**
     * 获取checkServiceDef
     */
    public static String getCheckServiceDef(){
        return mCheckServiceDef;
    }

    /**
     * 获取当前的UserSession
     *
     * @return UserSession
     */
    public UserSession getUserSession() {
        return mUserSession;
    }

    /**
     * 初始化ServiceAgent
     */
    private static void initServiceAgent() {
        Log.v(TAG, "initServiceAgent()");
        mEiServiceAgent = null;
        if (mUserSession != null) {
            mEiServiceAgent = new EiServiceAgent();
            mEiServiceAgent.httpAgent.setUsertokenid(mUserSession.getUserTokenId());
            mEiServiceAgent.httpAgent.setEncryptKey(mUserSession.getEncryptKey());
            mEiServiceAgent.httpAgent.setEncryptVector(mUserSession.getEncryptVector());
            if (mHelperConfig.getServiceMode().trim().length() > 0) {
                //如果采用MBS服务模式，使用MBS登录模块和事件模块
                mEiServiceAgent.httpAgent.setAgentService(mHelperConfig.getAgentServiceMBS());
                mEiServiceAgent.httpAgent.setLoginService(mHelperConfig.getLoginServiceMBS());
            } else {
                //在未指定MBS服务模式的情况下，使用传统的事件模块与登录模块
                mEiServiceAgent.httpAgent.setAgentService(mHelperConfig.getAgentService());
                mEiServiceAgent.httpAgent.setLoginService(mHelperConfig.getLoginService());
            }
        } else {
            if (mHelperConfig.getAgentType().trim().length() > 0) {
                //获取默认的服务信息
                Log.v(TAG, "StartUpHelper的debug模式 appConfig.getDefaultAgent");
                mEiServiceAgent = mHelperConfig.getDefaultAgent();
            }
        }
    }

    /**
     * 清除EiServiceAgent
     */
    public static void setServiceAgentNull(){
        mEiServiceAgent = null;
    }

    /**
     * 获取事件进行代理
     *
     * @return EiServiceAgent
     */
    public EiServiceAgent getServiceAgent() {
        return mEiServiceAgent;
    }

    /**
     * 初始化iplat4m代理引擎，使用配置默认的服务信息
     *
     * @return int
     */
    public int start() {
        Log.v(TAG, "start()");
        //初始化使用配置默认的服务信息
        mEiServiceAgent = new EiServiceAgent();
        mEiServiceAgent.httpAgent.setAgentService(mHelperConfig.getAgentService());
        mEiServiceAgent.httpAgent.setLoginService(mHelperConfig.getLoginService());

        return 0;
    }

    public int start(Activity activity) {
        Log.v(TAG, "start()");
        //获取userSession
        initUserSession(activity);
        //初始化使用配置默认的服务信息
        initServiceAgent();

        if (TextUtils.isEmpty(mHelperConfig.getAgentType())){
            //获取App授权访问信息
            appAccessAuthPresenter.getAppAccessAuthInfo(activity.getPackageName());
        }

        if (mUserSession == null && TextUtils.isEmpty(mHelperConfig.getAgentType())) {
            //使用登录管理者,引导进行登录
            Log.v(TAG, "start() : mUserSession == null --> LaunchManager.launch()");
            new Iplat4mLaunchManager(activity, mHelperConfig).launch();
            return -1;
        } else {
            Log.v(TAG, "start() : mUserSession != null");
            //使用更新管理者,进行更新管理
            if (mIsDebugMode == false){
                Iplat4mUpdateManager updateManager =
                        new Iplat4mUpdateManager(activity, mHelperConfig);
                if (updateManager.update() == 0) {
                    return -2;
                }
            }
        }
        return 0;
    }

    /**
     * 单独进行更新Iplat4m
     *
     * @param activity
     * @return
     */
    public int updateIplat4m(Activity activity) {
        Log.v(TAG, "start()");
        //初始化使用配置默认的服务信息
        mEiServiceAgent = new EiServiceAgent();
        mEiServiceAgent.httpAgent.setAgentService(mHelperConfig.getAgentService());
        mEiServiceAgent.httpAgent.setLoginService(mHelperConfig.getLoginService());

        if (mIsDebugMode == false){
            //使用更新管理者,进行更新管理
            Iplat4mUpdateManager updateManager =
                    new Iplat4mUpdateManager(mContext, mHelperConfig);
            if (updateManager.update() == 0) {
                return -2;
            }
        }
        return 0;
    }


    public void setUserSession(){
        if (mUserSession == null){
            mUserSession = UserSession.getUserSession();
        }
    }

    public static void setServiceAgentUrl(String loginService, String agentService){
        mLoginServiceDef = loginService;
        mAgentServiceDef = agentService;
    }

    //获取唯一标识符信息
    public String getDeviceId() {
        if (mUserSession != null) {
            return TeleUtils.getDeviceIdOrUUID(mContext);
        } else {
            return "";
        }
    }

    @Override
    public void openOrDownloadAPP(int isInstall, AppStatus appStatus) {
        switch (isInstall) {
            case 1:
                // 已经安装此App，通知界面目前的状态
                AppCurStatusListener appCurStatusListener = (AppCurStatusListener)mContext;
                appCurStatusListener.notifyOnServing();
                break;
            case 0:
                if (appStatus.getAppInfo() == null){
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openApp(AppInfo entity) {
        if (entity == null){
            // app不存在此应用(被删除或重新分配等原因)
            //通知界面目前的状态
            AppCurStatusListener appCurStatusListener = (AppCurStatusListener)mContext;
            appCurStatusListener.notifyNotAuth();
        }else {
            appStatusPresenter.getAppStatus(entity);
        }
    }
}
