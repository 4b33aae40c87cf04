/*
 * Runs the app's startup sequence. On API 23 and above it checks six runtime permissions and
 * requests any that are missing. It then configures the Iplat4m library and either shows a
 * one-time, ROM-specific tips dialog or goes straight to the login check. The login check reads
 * the stored user id and password and either fetches user info from the server or opens the login
 * screen. Both destinations open after a 2-second delay and finish the splash, carrying the
 * notification-click flag from the launching intent.
 */
package com.renrirex.sgrydt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.login.HelperConfig;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.BaseDataSource;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.MineFragment;
import com.renrirex.sgrydt.utils.Iplat4mBaseMgr;
import com.renrirex.sgrydt.utils.OSUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Request code that ties the request made in requestpermission to its result in
     * onRequestPermissionsResult; results with any other code are passed to the superclass.
     */
    private static final int PERMISSIONS_REQUEST = 1000;

    /**
     * Read once from the launching intent and forwarded unchanged to LoginActivity or
     * MainActivity.
     */
    private boolean onNotificationClicked;
    private DataSource dataSource;
    public static int offlineType;
    /**
     * Created lazily by showTipsDialog and reused on later calls.
     */
    private TipsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        dataSource = new DataSource();
        onNotificationClicked = getIntent().getBooleanExtra("onNotificationClicked", false);
        checkPermissions();
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // API 23 (Android 6.0) and above grant these permissions at runtime; on older releases
        // they are granted at install, so initialization starts at once.
        if (Build.VERSION.SDK_INT > 22) {//6.0
            requestpermission();
        } else {
            //直接登录
            initIplat();
        }
    }

    private void requestpermission() {
        // Initialization proceeds only when all six permissions are already granted. If any one is
        // missing, the whole set is requested again and the flow resumes in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED) {
            //直接登录
            initIplat();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST) {
            boolean grantSuc = true;
            // A single denied entry fails the whole set. An empty result array leaves grantSuc
            // true, so it is treated as granted.
            for (int grantResult : grantResults) {
                if (grantResult != PERMISSION_GRANTED) {
                    grantSuc = false;
                }
            }
            // On denial the startup flow stops here; openAppDetails finishes the activity
            // whichever button is pressed.
            if (grantSuc) {
                //直接登录
                initIplat();
            } else {
                //权限被拒
                openAppDetails();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initIplat() {
        // The app code and host address come from string resources. This setup runs before the
        // first-guide check, so it happens on every launch whether or not the tips dialog is
        // shown.
        Iplat4mHelper.install(getApplicationContext());
        Iplat4mHelper.setIplat4mCode(getString(R.string.iplat4m_app_code));
        Iplat4mHelper.setHostAddress(getString(R.string.host_address));
        // "firstGuide" defaults to true, so a fresh install shows the tips dialog first;
        // confirming it stores false, and later launches go straight to login().
        boolean firstGuide = SharedPrefUtil.getBoolean(this, "firstGuide", true);
        if (firstGuide) {
            showTips();
        } else {
            login();
        }
    }

    /**
     * 检查是否需要登录
     */
    private void login() {
        String userId = SharedPrefUtil.getUserId(this);
        String userPwd = SharedPrefUtil.getUserPwd(this);
        // A missing user id or a non-empty stored password opens the login screen; only a stored
        // id with an empty password fetches user info. For example, id "u1" with password "" calls
        // requstData, while id "u1" with password "x" calls gotoLogin.
        if (TextUtils.isEmpty(userId) || !TextUtils.isEmpty(userPwd)) {
            gotoLogin();
        } else {
            requstData();
        }
    }


    /**
     * 登录agent框架
     */
    private void initServiceAgent() {
        EiServiceAgent eiServiceAgent = Iplat4mBaseMgr.getInstance().getmEiServiceAgent();
        if (eiServiceAgent != null) {
            return;
        }
        HelperConfig config = new HelperConfig();
        config.setAgentType("AgentType");
        Iplat4mHelper iplat4mHelper = Iplat4mHelper.getIplat4mHelper(config);
        iplat4mHelper.start(this);//传入所在activity的Context
        UserSession userSession = UserSession.getRealTimeUserSession();
        if (userSession != null && userSession.getUserId() != null) {//基座已有登录用户
            String agentID = userSession.getUserId();
            if (!TextUtils.isEmpty(agentID)) {//判断agent是否以用户登录过
                String userId = SharedPrefUtil.getUserId(this);
                if (!TextUtils.isEmpty(userId) && !userId.equals(agentID)) {//不一致
                    MineFragment.clearLoginData(this);//清除数据
                    showToast("默认账号与基座账号不一致，请重新登录！");
                    offlineType = 1;
                } else if (!TextUtils.isEmpty(userId) && userId.equals(agentID)) {//a已登录
                    offlineType = 2;
                    MineFragment.clearLoginData(this);//清除数据
                    SharedPrefUtil.putUserId(this, agentID);
                    SharedPrefUtil.putUserPwd(this, "");
                } else {//a未登录
                    offlineType = 3;
                    MineFragment.clearLoginData(this);//清除数据
                    SharedPrefUtil.putUserId(this, agentID);
                    SharedPrefUtil.putUserPwd(this, "");
                }
            }
        }
        final EiServiceAgent eiServiceAgent1 = iplat4mHelper.getServiceAgent();
        Iplat4mBaseMgr.getInstance().setmEiServiceAgent(eiServiceAgent1);
    }

    private void gotoLogin() {
        // The 2000 ms delay keeps the splash visible. finish() removes it from the back stack, so
        // Back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("onNotificationClicked", onNotificationClicked);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    private void gotoMain() {
        // Same delayed hand-off as gotoLogin, but to the main screen, and reached only after a
        // successful user-info fetch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("onNotificationClicked", onNotificationClicked);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    /**
     * 初始化数据
     */
    private void requstData() {
        JSONObject object = new JSONObject();
        try {
            // The request body carries only the stored user id; a JSONException here is just
            // printed and the request is still sent.
            object.put("userId", SharedPrefUtil.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this);
        dataSource.getUpdateInfo(object, new DataSource.UserInfoCallback() {
            @Override
            public void onWbsCallSuccess(UserInfo data) {
                // The fetched user info is stored through UserInfo.setUserInfo before the main
                // screen opens.
                UserInfo.setUserInfo(data);
                LoadingDialog.dismiss();
                gotoMain();
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                // On this exact connection-failure message, the static SWITCHAPIURL flag is set
                // and the request is sent once more. Because the flag then stays true, a second
                // identical failure falls through to the toast and the login screen. Any other
                // failure message goes straight to login.
                if (msg.equals("服务器连接失败，请检测网络设置") && !BaseDataSource.SWITCHAPIURL) {
                    BaseDataSource.SWITCHAPIURL = true;
                    requstData();
                } else {
                    showToast(msg);
                    gotoLogin();
                }
            }
        });
    }

    private void showTips() {
        OSUtils.RomType romType = OSUtils.getSystem();
        String brand = android.os.Build.BRAND;
        // Default tip text, kept for any ROM type the switch does not change.
        int tipsResourceId = R.string.tips_other;
        switch (romType) {
            case MIUI:
                tipsResourceId = R.string.tips_xiaomi;
                break;
            case EMUI:
                tipsResourceId = R.string.tips_huawei;
                break;
            case UNFIND:
                // For an unrecognized ROM, Build.BRAND decides: "HONOR" or "HUAWEI" picks the
                // Huawei tips, "Android" picks the Xiaomi tips, and any other brand keeps the
                // default.
                if ("HONOR".equals(brand) || "HUAWEI".equals(brand)) {
                    tipsResourceId = R.string.tips_huawei;
                    break;
                } else if ("Android".equals(brand)) {
                    tipsResourceId = R.string.tips_xiaomi;
                }
                break;
        }
        showTipsDialog(getString(tipsResourceId));
    }

    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("为了不影响app的使用，请授予应用所需的所有权限");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens the system app-details page for this package so the user can grant
                // permissions by hand. The splash finishes, so returning from settings does not
                // resume this flow.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * toast显示消息
     *
     * @param message 消息
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showTipsDialog(String text) {
        // The dialog and its text are set only on first creation; later calls show the same
        // instance with its original text.
        if (dialog == null) {
            dialog = new TipsDialog(this);
            dialog.setContent(text);
            dialog.setListener(new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirmButtonClicked() {
                    dialog.dismiss();
                    // Storing false makes initIplat skip the tips on later launches; login() then
                    // continues the startup flow from here.
                    SharedPrefUtil.putBoolean(SplashActivity.this, "firstGuide", false);
                    login();
                }
            });
        }
        dialog.show();
    }
}
