/*
 * Runs the login screen. On creation it restores the saved account and password, then asks the
 * update service for the newest app version before any automatic login. A newer version opens an
 * update dialog. Its download path runs through install-source and storage permissions, then a
 * background HTTP download with throttled progress. A Handler then installs the package on the
 * main thread or shows a retry dialog. Otherwise an account longer than ten characters takes the
 * form-based subLogin route to RepastQRActivity. Shorter accounts use the JSON login, then fetch
 * user info and, depending on bindStatus, open MainActivity or a phone-binding screen.
 */
package com.renrirex.sgrydt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.UpdateInfo;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.BaseDataSource;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.LoginDataSource;
import com.renrirex.sgrydt.datasource.MineDataSource;
import com.renrirex.sgrydt.fragment.MineFragment;
import com.renrirex.sgrydt.utils.DangerRegionManager;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.FilePathUtil;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.StatusBarUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//登录
public class LoginActivity extends BaseActivity {

    //登录  脱机登录  提示
    private TextView tv_login, tv_offline, tv_notes;
    //账号/密码
    private EditText ed_username, ed_password;
    /**
     * Created in initData; doLogin posts the JSON credentials through it.
     */
    private LoginDataSource loginDataSource;//登录接口
    /**
     * Holds the JSON login's binding failure code, or empty when none. getUserInfo's success
     * branch reads it to pick gotoMain, bindPhone or checkPhone, so it must be set before
     * getUserInfo runs.
     */
    private String bindStatus = "";//300未绑定手机  400手机号不一致
    /**
     * Captured from the NiceDialog inside convertView, so it stays null until the dialog has been
     * laid out; getUserInfo dismisses it once user info arrives.
     */
    private Dialog bindDialog;//手机号绑定弹框
    /**
     * Serves both the form-based subLogin call and the user info request.
     */
    private DataSource dataSource;
    private MineDataSource updateDataSource;//更新接口
    /**
     * Set by checkUpdate's success callback and read later by the update, download and failure
     * dialogs, so those paths rely on the update check having succeeded first.
     */
    private UpdateInfo updateInfo;//升级信息
    /**
     * Built on the first download failure and reused for later failures.
     */
    private Dialog downloadFailDialog;
    /**
     * These are filled in by showDownloadDialog's convertView. The download thread checks the two
     * views for null because the dialog may not be inflated when the first progress update
     * arrives.
     */
    private Dialog downloadDialog;
    private ProgressBar downloadProgress;
    private TextView progressTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Order matters: initView binds the widgets before initData fills them from preferences
        // and starts the update check, which can end in an automatic login.
        initView();
        initListener();
        initData();
    }

    //view初始化
    private void initView() {
        // Runs before the views are looked up; below API 19 it returns without changing the
        // window.
        initStatusBar();
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_offline = (TextView) findViewById(R.id.tv_offline);
        tv_notes = (TextView) findViewById(R.id.tv_notes);
        ed_username = (EditText) findViewById(R.id.ed_username);
        ed_password = (EditText) findViewById(R.id.ed_password);
        tv_offline.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);//文字加下划线
    }

    //控件事件监听
    private void initListener() {
        //登录
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual login uses whatever is typed, not the saved password, and doLogin picks
                // the route by account length.
                doLogin();
            }
        });
        //脱机登录
        tv_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline entry needs a previously saved account; with none saved the tap is
                // ignored.
                if (!TextUtils.isEmpty(SharedPrefUtil.getUserId(LoginActivity.this))) {
                    goOffLine();
                }
            }
        });
    }

    //脱机登录
    public void goOffLine() {
        Intent intent = new Intent(this, RepastQRActivity.class);
        // Type 2 marks offline entry; subLogin opens the same screen with type 0 after an online
        // login.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    //设置透明状态栏
    private void initStatusBar() {
        //如果手机版本小于4.4 则不支持状态栏
        if (android.os.Build.VERSION.SDK_INT < 19)
            return;
        StatusBarUtil.setTransparentForWindow(this);
    }

    public void initData() {
        // The data sources must exist before checkUpdate or any login path runs, since their
        // callbacks call into them.
        loginDataSource = new LoginDataSource();
        dataSource = new DataSource();
        updateDataSource = new MineDataSource();
        // Prefills the fields before checkUpdate, so initLoginData, reached from checkUpdate's
        // callbacks, can read the account from the username field.
        initAccountInfo();
        //判断更新  跳过更新可登录
        checkUpdate();
    }


    //初始化用户名密码
    private void initAccountInfo() {
        // Either value may be empty on first install; empty values leave the fields untouched.
        String account = SharedPrefUtil.getUserId(this);
        String pwd = SharedPrefUtil.getUserPwd(this);
        if (!TextUtils.isEmpty(account))
            ed_username.setText(account);
        if (!TextUtils.isEmpty(pwd))
            ed_password.setText(pwd);
        // The offline link and its note appear only when an account has been saved and
        // SplashActivity.offlineType is neither 1 nor 3.
        if (!TextUtils.isEmpty(account) && !(SplashActivity.offlineType == 3) && !(SplashActivity.offlineType == 1)) {
            tv_offline.setVisibility(View.VISIBLE);
            tv_notes.setVisibility(View.VISIBLE);
        }
    }

    //登录  自动登录
    private void initLoginData() {
        // The account comes from the prefilled field but the password from preferences, so
        // auto-login happens only when a password was saved earlier.
        String account = ed_username.getText().toString();
        String pwd = SharedPrefUtil.getUserPwd(this);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            // Auto-login only for accounts shorter than 10 characters. A 9-character saved account
            // logs in via doLogin, while an 11-character one waits for a tap because doLogin would
            // send it to subLogin. An account of exactly 10 characters is not auto-logged in
            // either.
            if (account.length() < 10) {
                doLogin();
            }
        }
    }

    //登录
    private void doLogin() {
        // The username is trimmed but the password is sent exactly as typed, spaces included.
        final String userName = ed_username.getText().toString().trim();
        final String passWord = ed_password.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showShortToast("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(passWord)) {
            showShortToast("请输入密码");
            return;
        }
        // A trimmed account of 11 or more characters goes to the form-based subLogin and records
        // id type -1; 10 or fewer continues to the JSON login with id type 1. subLogin returns as
        // soon as its request starts, so the id type is written before its callback runs.
        if (userName.trim().length() > 10) {
            subLogin();
            SharedPrefUtil.setIdType(this, "-1");
            return;
        }
        SharedPrefUtil.setIdType(this, "1");
        try {
            JSONObject loginJson = new JSONObject();
            loginJson.put("userC", userName);
            loginJson.put("userKey", passWord);
            loginJson.put("deviceId", DeviceUtils.getUniqueId(this));
            // The loading dialog shown here stays up through onSuccess into getUserInfo, which
            // shows it again and dismisses it when user info arrives or fails.
            LoadingDialog.show(this);
            loginDataSource.doLogin(loginJson, new LoginDataSource.LoginCallback() {
                // Success clears bindStatus so getUserInfo's result goes straight to gotoMain.
                // Credentials are saved before the user info request because getUserInfo reads the
                // user id back from preferences.
                @Override
                public void onSuccess() {
                    //登录成功
                    bindStatus = "";
                    //保存账号密码到本地
                    onLoginSuccess(userName, passWord);
                    //获取用户信息
                    getUserInfo();
                }

                @Override
                public void onWbsCallFailed(String message) {
                    LoadingDialog.dismiss();
                    // The first connection failure switches BaseDataSource to its alternate API
                    // address and retries once. Since SWITCHAPIURL stays true, a second failure
                    // falls through to the toast. checkUpdate shares this flag, so if it already
                    // switched, login does not retry.
                    if (message.equals("服务器连接失败，请检测网络设置") && !BaseDataSource.SWITCHAPIURL) {
                        BaseDataSource.SWITCHAPIURL = true;
                        doLogin();
                    } else if (message.equals("300") || message.equals("400")) {
                        //先保存用户信息 然后跳转绑定页面
                        bindStatus = message;
                        // Codes 300 and 400 still save the credentials, so getUserInfo can query
                        // by this user id once the dialog's confirm button is pressed.
                        onLoginSuccess(userName, passWord);
                        showBindDialog();
                    } else {
                        showShortToast(message);
                    }

                }
            });
        } catch (JSONException e) {
            // If the JSON cannot be built the request is never sent, and the loading state and
            // bindStatus are reset.
            bindStatus = "";
            LoadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    //登录成功需要保存的信息
    private void onLoginSuccess(String userName, String passWord) {
        // When the account differs from the saved one, the previous account's stored data is
        // cleared before the new id overwrites it.
        if (!SharedPrefUtil.getUserId(this).equals(userName)) {
            MineFragment.clearLoginData(LoginActivity.this);
        }
        SharedPrefUtil.putUserId(this, userName);
        SharedPrefUtil.putUserPwd(this, passWord);
    }

    //脱机新登录
    public void subLogin() {
        // Reads the fields again instead of taking parameters, so the retry after an address
        // switch resends what is currently typed.
        final String userName = ed_username.getText().toString().trim();
        final String passWord = ed_password.getText().toString();
        FormBody.Builder params = new FormBody.Builder();
        try {
            // Sent as form fields under the OWNER_ID and PAY_PSWD keys rather than as JSON.
            params.add("OWNER_ID", userName);
            params.add("PAY_PSWD", passWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.acLogin);
        Log.d("测试 参数", params.toString());
        LoadingDialog.show(this);
        // Posts to the acLogin URL. On success the account is stored and RepastQRActivity opens in
        // type 0 while this activity finishes.
        dataSource.getStringDataPost(dataSource.acLogin, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", jsonObject.toString());
                if (!SharedPrefUtil.getUserId(LoginActivity.this).equals(userName)) {
                    //如果改了账号  需要清除上一账号的数据
                    MineFragment.clearLoginData(LoginActivity.this);
                }
                // If AccountInfo or ACCOUNT_ID is missing, the exception is logged, an empty
                // ACCOUNT_ID is stored, and login still proceeds.
                String accountId = "";
                try {
                    accountId = jsonObject.getJSONObject("AccountInfo").getString("ACCOUNT_ID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharedPrefUtil.putUserId(LoginActivity.this, userName);
                SharedPrefUtil.putUserPwd(LoginActivity.this, passWord);
                SharedPrefUtil.putString(LoginActivity.this, "ACCOUNT_ID", accountId);
                Intent intent = new Intent(LoginActivity.this, RepastQRActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                // finish removes the login screen from the back stack, unlike gotoMain, which
                // leaves it in place.
                finish();
            }

            @Override
            public void onWbsCallFailed(String message) {
                // Same single retry as doLogin but with its own flag SWITCHAPIURLC, so the two
                // login routes switch addresses independently. The loading dialog stays up during
                // the retry, which shows it again.
                if (message.equals("服务器连接失败，请检测网络设置") && !BaseDataSource.SWITCHAPIURLC) {
                    BaseDataSource.SWITCHAPIURLC = true;
                    subLogin();
                } else {
                    LoadingDialog.dismiss();
                    showShortToast(message);
                }
            }
        });
    }

    //获取用户信息
    private void getUserInfo() {
        // Queries by the saved user id, so callers must have stored credentials through
        // onLoginSuccess first.
        JSONObject param = new JSONObject();
        try {
            param.put("userId", SharedPrefUtil.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this);
        // Shared state is updated directly in the callback, but all dialog and navigation work is
        // posted through runOnUiThread.
        dataSource.getUpdateInfo(param, new DataSource.UserInfoCallback() {
            @Override
            public void onWbsCallSuccess(final UserInfo userInfo) {
                // The result is kept three ways: the static UserInfo holder, the danger region
                // monitor's device list, and a JSON string in preferences.
                UserInfo.setUserInfo(userInfo);
                //设置危险区域监测
                DangerRegionManager.getInstance(getApplicationContext()).setDangerRangeDeviceList(userInfo.getWorkPointDrangerList());
                String userInfoStr = JsonUtils.Object2String(userInfo);
                SharedPrefUtil.putUserInfo(LoginActivity.this, userInfoStr);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // Closes the binding prompt whose confirm button started this request.
                        if (bindDialog != null && bindDialog.isShowing()) {
                            bindDialog.dismiss();
                        }
                        // Routing by bindStatus: empty goes to MainActivity and 300 starts
                        // first-time binding. 400 starts first-time binding when the server has no
                        // phone number, otherwise phone verification.
                        if (TextUtils.isEmpty(bindStatus)) {
                            //手机号一致  无需绑定
                            gotoMain();
                        } else if (bindStatus.equals("300")) {
                            //没绑过手机号
                            bindPhone();
                        } else if (bindStatus.equals("400")) {
                            //手机号不一致
                            if (TextUtils.isEmpty(userInfo.getPhoneNum())) {
                                //后台未绑定手机号 跳转第一次绑定
                                bindPhone();
                            } else {
                                //后台已绑定手机号   跳转验证手机号
                                checkPhone();
                            }
                        }

                    }
                });
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                showShortToast(message);
                // Failure resets bindStatus so a later successful login is not routed to binding.
                bindStatus = "";
            }
        });
    }

    //绑定手机号
    private void bindPhone() {
        // Both binding screens use request code 1000, and onActivityResult sends either one to the
        // main screen on RESULT_OK.
        startActivityForResult(new Intent(LoginActivity.this, BindPhoneActivity.class).putExtra("bindType", "首次绑定手机"), 1000);
    }

    //检测手机号是否一致
    private void checkPhone() {
        startActivityForResult(new Intent(LoginActivity.this, CheckPhoneNumberActivity.class).putExtra("bindType", "重新绑定手机"), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 returns from a binding screen; 1002 returns from the unknown-sources
        // settings page. A cancelled binding leaves the user on the login screen.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            //绑定手机号成功后跳转首页
            gotoMain();
        } else if (requestCode == 1002 && Build.VERSION.SDK_INT >= 26) {
            // Checked again because the user may return from settings without enabling installs.
            if (getPackageManager().canRequestPackageInstalls()) {
                requestpermissionForFile();
            } else {
                showLongToast("没有开发位置应用安装权限，无法安装");
            }
        }
    }

    //onKeyDown  监听某个键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //后退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed: instead of the default finish, MineFragment broadcasts a finish
            // request, and returning true stops further key handling.
            MineFragment.sendFinishBroadcast(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //跳转首页
    private void gotoMain() {
        // Reuses the launch intent, so any extras this activity was started with are forwarded to
        // MainActivity; this activity is not finished.
        Intent intent = getIntent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    //执行绑定流程
    public void showBindDialog() {
        // Closes a prompt still on screen so repeated 300/400 answers do not stack dialogs.
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
        // Code 300 gets the not-yet-bound text; any other value, here 400, gets the
        // mismatched-device text.
        final String message = bindStatus.equals("300") ? "您还未绑定手机号，请先绑定手机号。"
                : "您登录的手机设备号与绑定的手机设备号不一致，是否重新绑定手机？";
        NiceDialog.init().setLayoutId(R.layout.dialog_common_alert_with_cancel)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        // bindDialog is assigned only here, once the library inflates the layout.
                        bindDialog = dialog.getDialog();
                        TextView tv_message = holder.getView(R.id.tv_message);
                        TextView tv_dialog_sure = holder.getView(R.id.btn);
                        TextView cancelBtn = holder.getView(R.id.cancelBtn);
                        tv_dialog_sure.setText("确定");
                        cancelBtn.setText("取消");
                        tv_message.setText(message);
                        tv_dialog_sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm does not open a binding screen directly; it fetches user
                                // info, whose callback dismisses this dialog and uses bindStatus
                                // to pick the screen.
                                getUserInfo();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel clears bindStatus; the credentials saved by
                                // onLoginSuccess stay in preferences.
                                bindDialog.dismiss();
                                bindStatus = "";
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .show(getSupportFragmentManager());
    }

    //判断更新
    private void checkUpdate() {
        // The loading dialog shown here is dismissed by either callback. Apart from a retry or an
        // available update, each callback path ends in initLoginData.
        try {
            LoadingDialog.show(this);
            JSONObject param = new JSONObject();
            param.put("platformType", "android");
            updateDataSource.checkUpdate(param, new MineDataSource.CheckUpdateCallback() {
                @Override
                public void onSuccess(UpdateInfo info) {
                    LoadingDialog.dismiss();
                    try {
                        updateInfo = info;
                        String version = DeviceUtils.getVersionName(LoginActivity.this);
                        if (!TextUtils.isEmpty(info.getAppVersion())) {
                            // Versions are compared part by part as integers, with missing local
                            // parts counted as 0. Server 1.2.10 against local 1.2.9 reaches index
                            // 2, where 10 > 9, so an update is offered. Server 1.3 against local
                            // 1.3.1 differs in neither of its two parts, so none is offered.
                            String[] newVersion = info.getAppVersion().split("\\.");
                            String[] localVersion = version.split("\\.");
                            boolean isUpdate = false;
                            for (int index = 0; index < newVersion.length; index++) {
                                // A non-numeric part makes Integer.valueOf throw; the catch below
                                // logs it and continues to login.
                                int newV = Integer.valueOf(newVersion[index]);
                                int localV = 0;
                                if (index < localVersion.length) {
                                    localV = Integer.valueOf(localVersion[index]);
                                }
                                if (newV > localV) {
                                    isUpdate = true;
                                    break;
                                } else if (newV < localV) {
                                    break;
                                }
                            }
                            if (isUpdate) {
                                String title = "发现新版本";
                                String content = info.getAppDesc();
                                // Without a description, the dialog has no title and shows a
                                // generated line naming the new version.
                                if (TextUtils.isEmpty(content)) {
                                    title = "";
                                    content = "V" + info.getAppVersion() + "版本可更新";
                                }
                                showUpdateDialog(title, content);
                            } else {
                                initLoginData();
                            }
                        } else {
                            initLoginData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        initLoginData();
                    }
                }

                @Override
                public void onWbsCallFailed(String message) {
                    LoadingDialog.dismiss();
                    // Shares the SWITCHAPIURL flag with doLogin, so a switch made here also
                    // applies to the later login.
                    if (message.equals("服务器连接失败，请检测网络设置") && !BaseDataSource.SWITCHAPIURL) {
                        BaseDataSource.SWITCHAPIURL = true;
                        checkUpdate();
                    } else {
                        initLoginData();

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for read and write storage together under request code 1001; if both are already
     * granted, the download starts at once.
     */
    private void requestpermissionForFile() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        } else {
            startDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1001) {
            // Both results must be granted; an empty result array from an interrupted request
            // counts as denied.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                showShortToast("未授予权限，无法下载安装包");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //升级弹窗
    private void showUpdateDialog(String title, String desc) {
        String buttonText = "取消";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A forced update ("Y") changes the title and negative button and makes the dialog
        // non-cancelable, so it can only be left through its buttons.
        if (updateInfo.getIsForceUpdate().equals("Y")) {
            title = "强制更新";
            buttonText = "退出";
            builder.setCancelable(false);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(desc).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Permission path by API level: 26 and up first checks the unknown-sources
                // setting, 23 to 25 ask for storage at runtime, and 22 or lower start the download
                // directly.
                if (Build.VERSION.SDK_INT >= 26) {
                    requestInstallPermission();
                } else if (Build.VERSION.SDK_INT > 22) {
                    requestpermissionForFile();
                } else {
                    startDownload();
                }
            }
        }).setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining a forced update broadcasts finish; declining an optional one continues
                // to login.
                if (updateInfo.getIsForceUpdate().equals("Y")) {
                    MineFragment.sendFinishBroadcast(LoginActivity.this);
                } else {
                    initLoginData();
                }
            }
        }).create().show();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission() {
        // If installs are already allowed, continue to the storage check. Otherwise the
        // non-cancelable prompt sends the user to settings, and onActivityResult with 1002 resumes
        // the flow.
        if (getPackageManager().canRequestPackageInstalls()) {
            // 已经打开了未知源权限，可以开始安装了
            requestpermissionForFile();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("安装应用需要打开未知来源权限，请前往设置中开启权限")
                    .setCancelable(false)
                    .setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        public void onClick(DialogInterface dialog, int which) {
                            // 此方法需要API>=26才能使用
                            startInstallPermissionSettingActivity();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + getPackageName());
        // Opens the unknown-sources page for this package only, with request code 1002.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 1002);
    }

    //开始下载操作
    private void startDownload() {
        // The progress dialog is requested before the background download starts, which is why
        // progress updates check its views for null.
        showDownloadDialog();
        startDownload(updateInfo.getAppUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //失败弹框
    public void showFailDialog() {
        // The first failure builds the dialog; later ones reuse the captured dialog and show it
        // again.
        if (downloadFailDialog == null) {
            NiceDialog.init().setLayoutId(R.layout.dialog_open_gps)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            downloadFailDialog = dialog.getDialog();
                            downloadFailDialog.setCancelable(false);
                            TextView text2 = (TextView) holder.getView(R.id.text2);
                            TextView tv_close = (TextView) holder.getView(R.id.tv_cancel);
                            TextView tv_confirm = (TextView) holder.getView(R.id.tv_confirm);
                            text2.setText("下载失败，请重试");
                            // Without update info the retry button is hidden and only an
                            // exit-labelled close remains.
                            if (updateInfo == null) {
                                tv_confirm.setVisibility(View.GONE);
                                tv_close.setText("退出");
                            } else {
                                if (updateInfo.getIsForceUpdate().equals("Y")) {
                                    tv_confirm.setText("重新下载");
                                    tv_close.setText("退出");
                                } else {
                                    tv_confirm.setText("重新下载");
                                    tv_close.setText("取消");
                                }
                            }
                            tv_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing also dismisses the progress dialog. A forced update
                                    // then broadcasts finish, while an optional one leaves the
                                    // login screen showing.
                                    downloadFailDialog.dismiss();
                                    downloadDialog.dismiss();
                                    if (updateInfo.getIsForceUpdate().equals("Y")) {
                                        MineFragment.sendFinishBroadcast(LoginActivity.this);
                                    }
                                }
                            });
                            tv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadFailDialog.dismiss();
                                    // Retry restarts the download from the same URL; the progress
                                    // dialog from the first attempt is still open and receives the
                                    // new progress.
                                    startDownload(updateInfo.getAppUrl());
                                }
                            });
                        }
                    })
                    .setOutCancel(false)
                    .show(getSupportFragmentManager());
        } else {
            if (downloadFailDialog.isShowing()) {
                downloadFailDialog.dismiss();
            }
            downloadFailDialog.show();
        }
    }

    //下载弹窗
    public void showDownloadDialog() {
        // Each call creates a new dialog and replaces the stored dialog and view references.
        NiceDialog.init().setLayoutId(R.layout.dialog_download_progress)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        downloadDialog = dialog.getDialog();
                        downloadDialog.setCancelable(false);
                        downloadProgress = holder.getView(R.id.n_progress);
                        progressTv = holder.getView(R.id.n_text);
                    }
                })
                .setOutCancel(false)
                .show(getSupportFragmentManager());
    }


    //保存文件路径
    File downloadFile;
    /**
     * Created on the main thread, so the download thread's messages run here. Message 1 installs
     * the package and 2 shows the failure dialog.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    installApp();
                    // The finish broadcast follows the installer intent whether or not the
                    // installer could start.
                    MineFragment.sendFinishBroadcast(LoginActivity.this);
                    break;
                case 2:
                    showFailDialog();
                    break;
            }
        }

    };

    //启动下载
    private void startDownload(final String path) {
        // The file name is the URL's last path segment; a URL ending in /files/app.apk saves
        // app.apk under FilePathUtil's directory, replacing any earlier copy.
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        downloadFile = new File(FilePathUtil.getInstance().getFilePath(), fileName);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        // A fresh single-thread executor runs this one download. Calling shutdown right after
        // submitting lets the task finish, after which the thread ends.
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    int downloadSize = 0;
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    // The 30-second connect and read timeouts end a stalled download through the
                    // exception path, which reports failure.
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setRequestMethod("GET");
                    // Only HTTP 200 counts as success; any other status reports failure without
                    // writing a file.
                    if (conn.getResponseCode() == 200) {
                        // Content length is -1 when the server omits it; then progress is never
                        // posted, but the file is still written.
                        int length = conn.getContentLength();
                        is = conn.getInputStream();
                        if (is != null) {
                            fos = new FileOutputStream(downloadFile);
                            byte[] buf = new byte[1024];
                            int ch;
                            long lastTime = new Date().getTime();
                            long current;
                            while ((ch = is.read(buf)) >= 0) {
                                fos.write(buf, 0, ch);
                                downloadSize += ch;
                                current = new Date().getTime();
                                //限制刷新频率   1.5秒刷新一次
                                if (current - lastTime >= 1500 && length > 0) {
                                    lastTime = current;
                                    final int progress = (int) (downloadSize * 100f / length);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (downloadProgress != null)
                                                downloadProgress.setProgress(progress);
                                            if (progressTv != null)
                                                progressTv.setText(progress + "%");
                                        }
                                    });
                                }
                            }
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        // Success is reported only after the stream ends and the file is flushed
                        // and closed.
                        downloadHandler.sendEmptyMessage(1);
                    } else {
                        downloadHandler.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    downloadHandler.sendEmptyMessage(2);
                } finally {
                    try {
                        // Closes again on every path; closing fos a second time after success has
                        // no further effect.
                        if (fos != null) fos.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (is != null) is.close();
                    } catch (Exception ignored) {
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        });
        singleThreadPool.shutdown();

    }


    //下载成功  安装App
    private void installApp() {
        // Does nothing if no file was downloaded.
        if (downloadFile == null || !downloadFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri apkUri;
        // Below API 24 a plain file URI is used. From 24 on, the file is shared through
        // FileProvider under this authority, and the read grant flag lets the installer open it.
        if (Build.VERSION.SDK_INT < 24) {
            apkUri = Uri.fromFile(downloadFile);
        } else {
            apkUri = FileProvider.getUriForFile(this, "com.renrirex.sgrydt.provider", downloadFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        try {
            // A missing installer activity is caught and logged; the Handler's finish broadcast
            // still follows.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
