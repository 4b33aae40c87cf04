/*
 * Shows a QR code holding an encrypted JSON payload (owner id, expiry time, count, mode, share
 * user id and a random UUID), and raises window brightness so it scans. onCreate registers with
 * EventBus, wires the views, then initData reads the launching intent's "type" extra. That value
 * picks the title buttons and whether the amount selector shows; for type 0 it also starts the
 * push service, binds the push channel id and checks for an app update. crateQR runs again on
 * refresh taps and on amount changes. The update path goes from a dialog through the
 * install-source and storage permissions to UpdateService; settings and permission results return
 * through request codes 1002 and 1001.
 */
package com.renrirex.sgrydt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.UpdateInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.MineDataSource;
import com.renrirex.sgrydt.service.UpdateService;
import com.renrirex.sgrydt.utils.BitmapUtil;
import com.renrirex.sgrydt.utils.CryptHelper;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.PushUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.AmountView;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class RepastQRActivity extends IBaseToolbarActivity {

    private ImageView lbImageView,ltImageView,rbImageView,rtImageView,img_repastQRcode;
    private TextView tv_refresh,tv_chaoshi;
    /**
     * Stays -1 until initData reads the intent, which falls back to 3; onEventMainThread and
     * onKeyDown both branch on it.
     */
    private int type = -1;
    private Bitmap logMap;
    private Bitmap myMap;
    private AmountView mAmountView;
    /**
     * Sent as PAY_NUM in the payload; it starts at 1 and only the AmountView listener changes it.
     */
    private int number = 1;
    private MineDataSource updateDataSource;
    private UpdateInfo updateInfo;
    private DataSource dataSource;
    /**
     * Starts at 0; it is set to 1 when a bind request starts or succeeds and to 2 on failure.
     * onEventMainThread rebinds only while it is not 1, so a failed bind is retried on the next
     * REGISTER event.
     */
    private int requestType;
    public static final String REGISTER = "registerPush";

    @Subscribe
    public void onEventMainThread(String text){
        // Only the REGISTER string matters, and only on screens opened as type 0 or 2.
        if(REGISTER.equals(text)&&(type == 0 || type ==2 ) && requestType != 1){
            bindPushChannelId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        // Paired with the unregister in onDestroy so the bus does not keep delivering to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        // initView must come first: initData shows mAmountView for type 3, and crateQR writes to
        // img_repastQRcode and tv_chaoshi.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        //提升当前界面亮度，至少为155
        int screenBrightness = getScreenBrightness();
        // Only raises brightness. For example, a system value of 100 becomes 155, so the window
        // gets 155/255, about 0.61; a value of 200 stays 200.
        setWindowBrightness(screenBrightness < 155 ? 155 : screenBrightness);

        logMap = getIntent().getParcelableExtra("logMap");
        // crateQR reads this extra again with a default of -1. Without the extra the field is 3
        // and the amount view shows, but the payload still takes the two-hour branch.
        type =  getIntent().getIntExtra("type", 3);
        Log.d("测试","type==" + type);
        if(type == 0){
            showTitleRightButton();
            showTitleLeftButton();
            setTitleLeftButtonText("退出");
            hideTitleLeftImg();
            setTitleLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the whole process, not just this activity. initData runs after
                    // initTitleBar, so this listener replaces the finish() listener set there.
                    System.exit(0);
                }
            });
            updateDataSource = new MineDataSource();
            checkUpdate();
            initPushServer();
            // Returns early if no channel id is stored yet; a later REGISTER event then triggers
            // the bind through onEventMainThread.
            bindPushChannelId();
        }else if(  type == 1){
            showTitleLeftButton();
        }else if(type == 2){
            SharedPrefUtil.setIdType(this, "0");
            showTitleLeftButton();
        }else if(type == 3){
            showTitleLeftButton();
            mAmountView.setVisibility(View.VISIBLE);
        }
        // Runs last so that logMap and type are already set from the intent.
        crateQR();
    }

    private void initPushServer() {
        // 使用清单中配置的push_key启动推送服务
        PushManager.startWork(getApplicationContext(),
                0,
                PushUtils.getMetaValue(this, "push_key"));
    }

    /**
     * 设置窗口亮度
     * @param brightness
     */
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the current window brightness.
        // 0 to 1 adjusts the brightness from dark to full bright.
        lp.screenBrightness = (float) brightness / (float) 255;
        window.setAttributes(lp);
    }

    /**
     * 查询屏幕亮度
     * @return
     */
    private int getScreenBrightness() {
        // If the setting cannot be read, 255 is kept and the window is set to full brightness.
        int value = 255;
        try {
            ContentResolver cr = getContentResolver();
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {

        }
        return value;
    }
    /**
     * Rebuilds the payload, encrypts it, draws it as a QR code with the bordered avatar in the
     * centre, and updates the expiry label. Each call makes a new UUID, so every refresh yields a
     * different code even when no field changed.
     */
    public void crateQR(){
        String userId =   SharedPrefUtil.getUserId(this);
        // Without a user id nothing is drawn, and the previous code and label stay as they were.
        if(TextUtils.isEmpty(userId)){
            showLongToast("用户账号异常！请与管理员联系");
            return;
        }
        Intent intent = getIntent();
        String paymode;
        long time = new Date().getTime();
        String endTime = "";
        String shareUserid = "";
        try {
            // For type 3 the mode, expiry and share user come from the intent. The expiry arrives
            // as "yyyy-MM-dd HH:mm:ss" and is rewritten with slashes so that both branches send
            // the same format.
            if(intent.getIntExtra("type", -1) == 3){
                paymode = intent.getStringExtra("paymode");
                endTime =intent.getStringExtra("endTime") ;
                shareUserid = intent.getStringExtra("shareUserid");
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // If parsing fails, the generic catch below skips drawing the code, and endTime
                // keeps the raw extra.
                Date beginDate= (Date) sdf.parse(endTime);
                endTime = sdf2.format(beginDate);
            }else{
                paymode = "0";
                 // 2 * 60 * 60 * 1000 = 7,200,000 ms, so the expiry is two hours from now,
                 // formatted with slashes.
                 endTime =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time + 2 * 60 * 60 * 1000));
            }
            if (logMap == null) {
                // Placeholder avatar, used when the launching intent supplied no logMap.
                logMap = BitmapFactory.decodeResource(super.getResources(), R.mipmap.touxiang_zhanwei);
            }

            if (myMap == null) {
                // Built once and reused on every refresh, since logMap does not change afterwards.
                myMap = BitmapUtil.createWhiteSideBitmap(logMap);
            }
            JSONObject object = new JSONObject();
            object.put("OWNER_ID",userId);
            object.put("INVALID_TIME",endTime);
            object.put("PAY_NUM", number);
            object.put("QR_MODE", paymode);
            object.put("USER_ID", shareUserid);
            object.put("UUID", getUUID());
            Log.d("测试",object.toString());
            String cryptText = CryptHelper.encode(object.toString());
            //加密之后转为字符串存入二维码
            String strCryptText = new String(cryptText.getBytes("UTF-8"), "UTF-8");
            img_repastQRcode.setImageBitmap(BitmapUtil.createQRCodeWithLogo(strCryptText, myMap));
        } catch (WriterException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Same type check as above, so the label matches the branch that set endTime.
        if(intent.getIntExtra("type", -1) == 3){

            // In "yyyy/MM/dd HH:mm:ss", characters 11 to 16 are "HH:mm", so index is 5. The prefix
            // "二维码将在" is also 5 characters long, so the span covers characters 5 to 10, exactly
            // the time.
            int index = endTime.substring(11, 16).length();
            String s =endTime.substring(11, 16);
            SpannableString spannableString = new SpannableString("二维码将在"+s+"后失效");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#E85647"));
            spannableString.setSpan(span, 5, 5+index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_chaoshi.setText(spannableString);

        }else{
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                // Adds two hours to a fresh clock reading, separate from the time used for the
                // payload, and shows only HH:mm. The colour span again starts after the
                // 5-character prefix and covers 5 characters.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.HOUR_OF_DAY, 2);
                String expireTime = new SimpleDateFormat("HH:mm").format(cal.getTime());
                SpannableString spannableString = new SpannableString("二维码将在"+expireTime+"后失效");
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#E85647"));
                spannableString.setSpan(span, 5, 5+expireTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_chaoshi.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void initListener() {
        //就餐二维码刷新响应事件
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crateQR();
            }
        });
        // Seeds the control with the current count, and a minimum of 1 stops the count going below
        // one.
        mAmountView.setAmount(number); // 设置初始购买数量
        mAmountView.setMiniNumber(1);
        mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // An amount that stays at 1 while number is already 1 causes no rebuild. Any other
                // value updates number first, so crateQR puts the new count into PAY_NUM.
                if(!(number == 1 && amount==1)){
                    number = amount;
                    crateQR();
                }
            }
        });
    }

    private void initView() {
        initTitleBar();
        ltImageView = (ImageView) findViewById(R.id.image_lt);
        lbImageView = (ImageView) findViewById(R.id.image_lb);
        rtImageView = (ImageView) findViewById(R.id.image_rt);
        rbImageView = (ImageView) findViewById(R.id.image_rb);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        tv_chaoshi = (TextView) findViewById(R.id.tv_chaoshi);
        mAmountView = (AmountView) findViewById(R.id.amount_view);
        img_repastQRcode = (ImageView) findViewById(R.id.img_repastQRcode);

        // Fixed images for the four corner views.
        ltImageView.setImageResource(R.mipmap.yunajiao_zuoshang);
        lbImageView.setImageResource(R.mipmap.yunajiao_zuoxia);
        rtImageView.setImageResource(R.mipmap.yunajiao_youshang);
        rbImageView.setImageResource(R.mipmap.yunajiao_youxia);
    }
    /**
     * 初始化标题栏导航信息
     */
    public void initTitleBar(){
        setTitle("就餐二维码");
        // Default back action. For type 0, initData later replaces this listener with a process
        // exit.
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleRightButtonText("修改密码"); // 设置其它信息
        setTitleRightButtonImg(0); // 不显示标题右图标
        setTitleRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitys(UpdatePasswordActivity.class);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_repast_qr;
    }

    /* 处理窗口中返回键事件
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For types 0 and 2 the back key moves the task to the background and keeps the activity
        // alive; other types finish normally.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ( type ==2 || type == 0)) {// 判断用户是否按下了“返回”键板
            moveTaskToBack(true);// 将本程序变为后台程序,不销毁
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public  String getUUID() {
       // A random UUID, called once per crateQR so each code is distinct.
       return UUID.randomUUID().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 绑定推送id
     */
    private void bindPushChannelId() {
        String channelId = SharedPrefUtil.getChannelId(this);
        String userId =   SharedPrefUtil.getUserId(this);
        Log.d("测试 channelId",String.valueOf(channelId));
        // Both ids are needed. If either is missing, nothing is sent and requestType is left
        // unchanged, so a later REGISTER event can try again.
        if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)){
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("channelId", channelId);
            object.put("userId", userId);
            object.put("deviceType", "3");
            // Set before the request is sent, so a REGISTER event arriving while it is still in
            // flight does not start a second bind.
            requestType = 1;
            dataSource.storageUserInfo(object, new DataSource.StorageInfoCallBack() {
                @Override
                public void onWbsCallSuccess() {
                    Log.d("测试","channelId绑定成功userId="+userId);
                    requestType = 1;
                }

                @Override
                public void onWbsCallFailed(String msg) {
                    // Marking failure lets onEventMainThread retry the bind on the next REGISTER
                    // event.
                    requestType = 2;
                    Log.d("测试","channelId绑定失败userId="+userId);
                    Toast.makeText(RepastQRActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // A failure to build the JSON counts as a failed bind, so a retry stays possible.
            requestType = 2;
            e.printStackTrace();
        }

    }

    /**
     * 检查更新
     */
    private void checkUpdate(){
        try {
            JSONObject object = new JSONObject();
            object.put("platformType", "android");
            // Runs only for type 0; a failed check is silently ignored.
            updateDataSource.checkUpdate(object, new MineDataSource.CheckUpdateCallback() {
                @Override
                public void onSuccess(UpdateInfo update) {
                    try {
                        // Kept in a field because showUpdateDialog, the negative button and
                        // startDownload read the force flag and URL from it.
                        updateInfo = update;
                        String currentVersion = DeviceUtils.getVersionName(RepastQRActivity.this);
                        if(!TextUtils.isEmpty(update.getAppVersion())){
                            //转为数组，
                            String[] arrUpdateV = update.getAppVersion().split("\\.");

                            String[] arrCurrentV = currentVersion.split("\\.");

                            //判断是否需要更新
                            boolean updateFlag = false;
                            // Compares dotted parts from left to right, and missing current parts
                            // count as 0. "1.2.10" against "1.2.9" finds 10 > 9, so an update is
                            // offered. "2.0.1" against "2.0" finds 1 > 0. "1.3" against "1.3.1"
                            // runs out of server parts with all equal, so no update. A non-numeric
                            // part throws into the catch below, and no dialog appears.
                            for (int i = 0; i < arrUpdateV.length; i++) {
                                int vUp = Integer.valueOf(arrUpdateV[i]);
                                int vCur = 0;
                                if(i < arrCurrentV.length){
                                    vCur = Integer.valueOf(arrCurrentV[i]);
                                }

                                if(vUp > vCur){
                                    updateFlag = true;
                                    break;
                                }else if(vUp < vCur){
                                    break;
                                }
                            }
                            if(updateFlag){
                                String title = "发现新版本";
                                String msg = update.getAppDesc();
                                // With no description, the dialog gets no title and a generated
                                // message with the version.
                                if(TextUtils.isEmpty(msg)){
                                    title = "";
                                    msg = "V" + update.getAppVersion() + "版本可更新";
                                }
                                showUpdateDialog(title, msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWbsCallFailed(String msg) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示更新提示框
     * @param title
     * @param msg
     */
    private void showUpdateDialog(String title, String msg) {
        // When the force flag is "Y", the title is overridden, the negative button becomes exit,
        // and the dialog cannot be dismissed with back or an outside tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String cancel = "取消";
        //强制更新，无法取消
        if(updateInfo.getIsForceUpdate().equals("Y")){
            title = "强制更新";
            cancel = "退出";
            builder.setCancelable(false);
        }
        if(!TextUtils.isEmpty(title)){
            builder.setTitle(title);
        }
        builder.setMessage(msg).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Android 8.0 and later must first allow installs from unknown sources. API 23 to
                // 25 only need the runtime storage permission. API 22 and below grant permissions
                // at install time, so the download starts at once.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    requestInstallPermission();
                } else {
                    if (android.os.Build.VERSION.SDK_INT > 22) {
                        requestpermissionForFile();
                    } else {
                        startDownload();
                    }
                }
            }
        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //强制更新，直接退出
                if(updateInfo.getIsForceUpdate().equals("Y")){
                    // A forced update cannot be declined, so refusing it closes this activity.
                    finish();
                }
            }
        }).create().show();
    }

    /**
     * 开启安装未知来源权限（8.0及以上）
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission() {
        // Already allowed: go on to the storage permission. Otherwise a dialog that cannot be
        // dismissed sends the user to settings, and the answer comes back through onActivityResult
        // with request code 1002.
        if (getPackageManager().canRequestPackageInstalls()) {
           requestpermissionForFile();

        }else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(RepastQRActivity.this)
                    .setMessage("安装应用需要打开未知来源权限，请前往设置中开启权限")
                    .setCancelable(false)
                    .setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        public void onClick(DialogInterface dialog, int which) {
                            startInstallPermissionSettingActivity();
                        }
                    });

            AlertDialog alert = alertBuilder.create();
            alert.show();

        }
    }

    /**
     * 启动下载服务
     */
    private void startDownload() {
        //启动下载服务
        Intent intent = new Intent(RepastQRActivity.this, UpdateService.class);
        // UpdateService receives the package URL under this extra key.
        intent.putExtra("EXTRAS_KEY_FILE_URL", updateInfo.getAppUrl());
        startService(intent);
        //强制更新，显示遮罩，不让用户操作
        if(updateInfo.getIsForceUpdate().equals("Y")){
            // For a forced update, a loading overlay blocks the screen while the service
            // downloads.
            LoadingDialog.show(RepastQRActivity.this);
        }
    }


    //动态授权
    private void requestpermissionForFile() {
        int readpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writepermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both permissions are requested when either is missing. The answer arrives in
        // onRequestPermissionsResult under request code 1001.
        if (readpermission != PackageManager.PERMISSION_GRANTED
                || writepermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        } else {
            startDownload();
        }
    }

    /**
     * 打开安装未知应用权限设置界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        startActivityForResult(intent, 1002);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1001) {
            // 请求被中断时结果数组为空，按未授权处理
            if (grantResults.length >= 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
               // Both grants are required, in the order they were requested.
               startDownload();
            } else {
                showShortToast("未授予权限，无法下载安装包");
            }
        } else {
            // Request codes other than 1001 go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the install permission is checked again after returning from
        // settings, and that decides whether to continue.
        if (requestCode == 1002) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if ( getPackageManager().canRequestPackageInstalls()) {
                   requestpermissionForFile();
                 } else {
                    showLongToast("没有开发位置应用安装权限，无法安装");
                }
            }
        }
        // Always forwarded, so the base class still sees codes other than 1002.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
