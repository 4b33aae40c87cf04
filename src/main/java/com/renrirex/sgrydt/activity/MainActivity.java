/*
 * Hosts a five-tab bottom bar that swaps fragments by tag, starts the beacon and GPS services, and
 * registers for push. It also runs an in-app update flow on every resume. The selected tab lives
 * in the static currIndex, which the radio group listener, the restore logic and showFragment all
 * read. The update flow works like this: checkUpdate stores the server's UpdateInfo and compares
 * dotted version numbers. Accepting the update passes through the install-source and storage
 * permission checks that apply to the SDK level, then downloads on a worker thread. The worker
 * reports to downloadHandler, which either launches the installer or shows a retry dialog.
 */
package com.renrirex.sgrydt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.UpdateInfo;
import com.renrirex.sgrydt.datasource.MineDataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.fragment.MineFragment;
import com.renrirex.sgrydt.fragment.NewsFragment;
import com.renrirex.sgrydt.fragment.ServiceFragment;
import com.renrirex.sgrydt.fragment.WashFragment;
import com.renrirex.sgrydt.receiver.SGPushMessageReceiver;
import com.renrirex.sgrydt.service.GpsService;
import com.renrirex.sgrydt.service.IBeaconService;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.DisplayUtil;
import com.renrirex.sgrydt.utils.FilePathUtil;
import com.renrirex.sgrydt.utils.PushUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{

    private RadioGroup group;
    /**
     * Bundle key from which the selected tab index is read back when the activity is recreated.
     */
    private static final String CURR_INDEX = "currIndex";
    /**
     * Tags are indexed like currIndex and must follow the same order as instantFragment's switch
     * and the radio ids in initView. Only the tag string is used for lookups, so position 3's tag
     * need not match the class it holds.
     */
    private ArrayList<String> fragmentTags;
    private FragmentManager fragmentManager;
    /**
     * Static, so the selected index is shared by every instance of this activity. Valid values are
     * 0 to 4, one for each entry in fragmentTags.
     */
    private static int currIndex;
    private TextView counterView, homeDot;
    private MineDataSource dataSource;
    /**
     * dialog is the location prompt, downloadFailDialog the retry prompt (both built once and then
     * reused), and downloadDialog the progress dialog, rebuilt on each download.
     */
    private Dialog dialog, downloadDialog, downloadFailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // initTabs must run before initView, because initView calls showFragment, which needs
        // fragmentManager and fragmentTags.
        initTabs(savedInstanceState);
        initView();
        startService();
        // dataSource is created here and used by checkUpdate in onResume, which the lifecycle
        // always runs after onCreate.
        initData();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from location settings re-checks the setting and
        // prompts again if it is still off. The update check also repeats on each resume.
        super.onResume();
        //检查更新
        checkUpdate();
        //如果没开启位置，提示开启位置
        if(!DeviceUtils.isLocationOpen(this)){
            showGPSDialog();
        }
    }

    public void showGPSDialog(){
        // The dialog reference is captured inside convertView, so it stays null until the library
        // has inflated the layout. Later calls reuse that instance instead of building a new one.
        if(dialog==null){
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_open_gps)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog niceDialog) {
                            dialog = niceDialog.getDialog();
                            TextView cancel = (TextView) holder.getView(R.id.tv_cancel);
                            TextView confirm = (TextView) holder.getView(R.id.tv_confirm);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    openGPS();
                                }
                            });
                        }
                    })
                    .setOutCancel(false)
                    .show(getSupportFragmentManager());
        }else{
            // A visible dialog is dismissed and then shown again, so only the single stored
            // instance is ever on screen.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
        }
    }

    public void openGPS(){
        // Opens the system location settings. When the user returns, onResume checks the location
        // state again.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    private void startService() {
        startService(new Intent(this, IBeaconService.class));
        startService(new Intent(this, GpsService.class));
        // Push registration reads its key from the manifest meta-data entry named "push_key".
        initPushServer();
    }

    private void initPushServer(){
        PushManager.startWork(getApplicationContext(), 0,
                PushUtils.getMetaValue(this, "push_key"));
    }

    private void initTabs(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        fragmentTags = new ArrayList<>(
                Arrays.asList("HomeFragment", "WashFragment", "ServiceFragment", "MessageFragment", "MineFragment"));

        // Starts at tab 0 on a fresh launch. On recreation, Bundle.getInt returns 0 if the key is
        // absent, so the fallback is still the first tab.
        currIndex = 0;
        if (savedInstanceState != null) {
            currIndex = savedInstanceState.getInt(CURR_INDEX);
            // Fragments restored by the fragment manager come back attached, so the one at the
            // saved index is hidden first and showFragment then re-shows a single tab.
            hideSavedFragment();
        }
    }

    private void initView() {
        group = (RadioGroup) findViewById(R.id.group);
        counterView = (TextView) findViewById(R.id.count);
        homeDot = (TextView) findViewById(R.id.homeDot);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves currIndex unchanged, so showFragment just redisplays the
                // current tab.
                switch (checkedId) {
                    case R.id.foot_bar_home:
                        currIndex = 0;
                        break;
                    case R.id.foot_bar_door:
                        currIndex = 1;
                        break;
                    case R.id.foot_bar_service:
                        currIndex = 2;
                        break;
                    case R.id.foot_bar_message:
                        currIndex = 3;
                        break;
                    case R.id.foot_bar_mine:
                        currIndex = 4;
                        break;
                }
                showFragment();
            }
        });
        // Initial display for currIndex, which is 0 or the restored index.
        showFragment();
        // Each of the five tabs gets one fifth of the screen width. The message badge's right
        // margin is 1.5 widths, which is the centre of the fourth tab, minus 23dp. For example, on
        // a 1080 px screen the width is 216, and if dip2px(23) gives 69 the margin is 324 − 69 =
        // 255 px.
        float width = DisplayUtil.getScreenWidth(this)/5f;
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) counterView.getLayoutParams();
        para.rightMargin = (int) ((width*1.5f) - DisplayUtil.dip2px(this, 23f));
        counterView.setLayoutParams(para);
        para = (FrameLayout.LayoutParams) homeDot.getLayoutParams();
        // The home dot sits half a tab width plus 7dp from the left, just right of the home tab's
        // centre. On a 216 px tab with 21 px for 7dp, that is 108 + 21 = 129 px.
        para.leftMargin = (int) (width/2 + DisplayUtil.dip2px(this, 7f));
        homeDot.setLayoutParams(para);
    }

    private void initData(){
        dataSource = new MineDataSource();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //重新展示时，如果推送被点击
        if(SGPushMessageReceiver.onNotificationClicked){
            openNews();
        }
    }

    public void openNews(){
        // The flag is cleared first so a later restart does not reopen the tab. Checking the
        // message radio button fires the group listener, which sets currIndex to 3 and calls
        // showFragment.
        SGPushMessageReceiver.onNotificationClicked = false;
        ((RadioButton)findViewById(R.id.foot_bar_message)).setChecked(true);
    }

    @Subscribe
    public void onEventMainThread(String key){
        if("opennews".equals(key) && "1".equals(SharedPrefUtil.getIdType(this))){
            openNews();
        }
    }

    public void showHomeDot() {
        // VISIBLE and GONE toggle the badge; GONE also removes it from layout.
        homeDot.setVisibility(View.VISIBLE);
    }

    public void hideHomeDot() {
        homeDot.setVisibility(View.GONE);
    }

    /**
     * 展示当前Fragment，并且隐藏其他Fragment
     */
    private void showFragment() {
        // Looks up the target by tag and creates it only on first use. Later switches reuse the
        // same instance, which keeps its state.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(currIndex));
        if (fragment == null) {
            fragment = instantFragment(currIndex);
        }
        // Every added fragment, the target included, is hidden first, so exactly one tab is
        // visible after the commit.
        for (int i = 0; i < fragmentTags.size(); i++) {
            Fragment f = fragmentManager.findFragmentByTag(fragmentTags.get(i));
            if (f != null && f.isAdded()) {
                ft.hide(f);
            }
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            // Adding with the tag is what lets later findFragmentByTag calls find this instance.
            ft.add(R.id.fragment_container, fragment, fragmentTags.get(currIndex));
        }
        // commitAllowingStateLoss lets a switch triggered from onRestart or an event go through
        // even after state was saved, instead of throwing.
        ft.commitAllowingStateLoss();
        // Running the pending transaction now makes the add visible to the next tag lookup and
        // applies it before the window flag changes.
        fragmentManager.executePendingTransactions();
        onFragmentChanged();
    }

    private void onFragmentChanged(){
        // Only tab 1 sets FLAG_SECURE, which blocks screenshots and screen recording of the
        // window. Switching to any other tab clears it.
        if(currIndex!=1){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
    /**
     * 获取Fragment
     * @param index tab索引
     */
    private Fragment instantFragment(int index) {
        // Indices must match the order of fragmentTags. Anything outside 0 to 4 returns null.
        switch (index) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return WashFragment.newInstance();
            case 2:
                return ServiceFragment.newInstance();
            case 3:
                return NewsFragment.newInstance();
            case 4:
                return MineFragment.newInstance();
            default:
                return null;
        }
    }

    private void hideSavedFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(currIndex));
        if (fragment != null) {
            // A plain commit is used here because this runs during onCreate, before any state is
            // saved.
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back moves the whole task to the background instead of finishing, so this activity and
        // its fragments stay alive. All other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the latest server response, which the dialogs and the download read for the force flag
     * and the URL. It stays null until the first successful check.
     */
    private UpdateInfo updateInfo;
    private void checkUpdate() {
        try {
            JSONObject object = new JSONObject();
            object.put("platformType", "android");
            dataSource.checkUpdate(object, new MineDataSource.CheckUpdateCallback() {
                @Override
                public void onSuccess(UpdateInfo info) {
                    try {
                        updateInfo = info;
                        // Compares the server and installed versions part by part, treating
                        // missing installed parts as 0. Server "1.10.2" against installed "1.9":
                        // the first parts are equal and 10 > 9, so an update is needed. "1.2.1"
                        // against "1.2" compares 1 with 0, which also means update. "2.0" against
                        // "2.0.1" ends with every part equal, so no update.
                        String version = DeviceUtils.getVersionName(MainActivity.this);
                        boolean needUpdate = false;
                        //判断需要更新
                        if (!TextUtils.isEmpty(info.getAppVersion())) {
                            String[] split1 = info.getAppVersion().split("\\.");
                            String[] split2 = version.split("\\.");
                            for (int i = 0, length = split1.length; i < length; ++i) {
                                // A non-numeric part throws NumberFormatException. The catch below
                                // absorbs it, so no dialog is shown.
                                int v1 = Integer.valueOf(split1[i]);
                                int v2 = i < split2.length ? Integer.valueOf(split2[i]) : 0;
                                if (v1 > v2) {
                                    needUpdate = true;
                                    break;
                                } else if (v1 < v2) {
                                    break;
                                }
                            }
                        }
                        if (needUpdate) {
                            String title = "发现新版本";
                            String content = info.getAppDesc();
                            // With no description, the title is blanked so the dialog shows no
                            // title. The message becomes, for example, "V1.10.2版本可更新".
                            if(TextUtils.isEmpty(content)){
                                title = "";
                                content = "V"+info.getAppVersion()+"版本可更新";
                            }
                            showUpdateDialog(title, content);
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

    //权限请求状态码
    public static final int PERMISSIONS_REQUEST_FOR_FILE = 1001;
    /**
     * Request code used to match the return from the unknown-sources settings screen in
     * onActivityResult.
     */
    public static final int REQUEST_FOR_INSTALL = 1002;

    /**
     * The download only starts right away when both read and write are granted. Otherwise both are
     * requested and the answer arrives in onRequestPermissionsResult.
     */
    private void requestpermissionForFile() {
        //判断有没有读写权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //有权限，直接下载
            startDownload();
        } else {
            //没有权限，申请权限
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_FOR_FILE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            //请求下载的权限
            case PERMISSIONS_REQUEST_FOR_FILE: {
                // Result indices follow the requested order: 0 is read, 1 is write.
                if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    //没有授予权限
                    showShortToast("未授予权限，无法下载安装包");
                }
                return;
            }
        }
        // Other request codes fall through to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the unknown-sources screen. Permission is re-checked because the user may not
        // have granted it; if granted, the flow continues to the storage permissions. Below API 26
        // this code does nothing.
        if (requestCode == REQUEST_FOR_INSTALL) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    requestpermissionForFile();
                } else {
                    showLongToast("没有开发位置应用安装权限，无法安装");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 应用内更新弹框
     */
    private void showUpdateDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String cancelTitle = "取消";
        // For a forced update ("Y") the title is replaced, the negative button becomes exit, and
        // the dialog cannot be cancelled with back or an outside tap.
        if(updateInfo.getIsForceUpdate().equals("Y")){
            builder.setTitle(title = "强制更新");
            cancelTitle = "退出";
            builder.setCancelable(false);
        }else if(!TextUtils.isEmpty(title)){//如果是普通更新
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The path depends on the SDK. API 26 and up checks install-source
                        // permission first. API 23 to 25 asks for runtime storage permission,
                        // since LOLLIPOP_MR1 is 22. Older versions grant permissions at install,
                        // so the download starts directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            requestInstallPermission();
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            requestpermissionForFile();
                        } else {
                            startDownload();
                        }
                    }
                })
                .setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining a forced update sends the finish broadcast through
                        // MineFragment.
                        if(updateInfo.getIsForceUpdate().equals("Y")){
                            MineFragment.sendFinishBroadcast(MainActivity.this);
                        }
                    }
                })
                .create().show();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission() {
        //先获取是否有安装未知来源应用的权限
        boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
        // The guide dialog cannot be cancelled and only offers the settings button. The outcome
        // comes back through onActivityResult with REQUEST_FOR_INSTALL.
        if(!haveInstallPermission) {
            //没有安装未知来源应用的权限，引导用户到设置打开
            new AlertDialog.Builder(this)
                    .setMessage("安装应用需要打开未知来源权限，请前往设置中开启权限")
                    .setCancelable(false)
                    .setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startInstallPermissionSettingActivity();
                }
            })
            .create().show();
        }else{
            requestpermissionForFile();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package: URI opens the settings screen for this app only.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, REQUEST_FOR_INSTALL);
    }

    private void startDownload() {
        // The progress dialog is shown before the worker starts. Its views are captured
        // asynchronously, which is why the progress updates null-check them.
        showDownloadDialog();
        startDownload(updateInfo.getAppUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered, so EventBus no longer holds this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    public void showFailDialog() {
        // Built once; the button labels are fixed from updateInfo as it was at that moment. It
        // reuses the location dialog's layout and overrides text2.
        if(downloadFailDialog==null){
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_open_gps)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog niceDialog) {
                            downloadFailDialog = niceDialog.getDialog();
                            downloadFailDialog.setCancelable(false);
                            TextView text = (TextView) holder.getView(R.id.text2);
                            TextView cancel = (TextView) holder.getView(R.id.tv_cancel);
                            TextView confirm = (TextView) holder.getView(R.id.tv_confirm);
                            text.setText("下载失败，请重试");
                            // Without update info, only the exit button is shown.
                            if(updateInfo==null) {
                                confirm.setVisibility(View.GONE);
                                cancel.setText("退出");
                            }else if(updateInfo.getIsForceUpdate().equals("Y")){
                                confirm.setText("重新下载");
                                cancel.setText("退出");
                            }else{
                                confirm.setText("重新下载");
                                cancel.setText("取消");
                            }
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadFailDialog.dismiss();
                                    downloadDialog.dismiss();
                                    if(updateInfo.getIsForceUpdate().equals("Y")){
                                        MineFragment.sendFinishBroadcast(MainActivity.this);
                                    }
                                }
                            });
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadFailDialog.dismiss();
                                    // Retrying downloads the same URL. startDownload(String)
                                    // deletes the partial file before writing again.
                                    startDownload(updateInfo.getAppUrl());
                                }
                            });
                        }
                    })
                    .setOutCancel(false)
                    .show(getSupportFragmentManager());
        }else{
            if(downloadFailDialog.isShowing()){
                downloadFailDialog.dismiss();
            }
            downloadFailDialog.show();
        }
    }

    public void showDownloadDialog(){
        // A new progress dialog is built on every call. Its ProgressBar and TextView are stored
        // for the worker thread's updates.
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_download_progress)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseNiceDialog niceDialog) {
                        downloadDialog = niceDialog.getDialog();
                        downloadDialog.setCancelable(false);
                        downloadProgress = (ProgressBar) holder.getView(R.id.n_progress);
                        progressTv = (TextView) holder.getView(R.id.n_text);
                    }
                })
                .setOutCancel(false)
                .show(getSupportFragmentManager());
    }

    /**
     * Target file chosen by startDownload(String) and read by installApp after the handler reports
     * success.
     */
    File downloadFile;
    private ProgressBar downloadProgress;
    private TextView progressTv;

    private boolean isDownloading = false;
    /**
     * A Handler built without a Looper binds to the creating thread's looper, which here is the
     * main thread during construction. What 1 means success, 2 means failure.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isDownloading = false;
            switch (msg.what) {
                case 1:
                    installApp();
                    // Once the installer is launched, the finish broadcast is sent through
                    // MineFragment.
                    MineFragment.sendFinishBroadcast(MainActivity.this);
                    break;
                case 2://下载失败弹框
                    showFailDialog();
                    break;
            }
        }
    };

    private void startDownload(final String updateUrl) {
        //下载文件路径
        String name = updateUrl.substring(updateUrl.lastIndexOf(File.separator) + 1);
        downloadFile = new File(FilePathUtil.getInstance().getFilePath(), name);
        //需要删除旧的文件
        if (downloadFile.exists())
            downloadFile.delete();
        // Each download gets its own single-thread executor. shutdown right after execute lets the
        // queued task finish, after which the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {//子线程中下载
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    URL url = new URL(updateUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(30000);//设置超时间为30秒
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("GET");
                    // Only HTTP 200 is treated as success. Any other code, or any exception, posts
                    // the failure message.
                    if (conn.getResponseCode() == 200) {
                        //文件大小
                        final int fileSize = conn.getContentLength();
                        is = conn.getInputStream();
                        //把数据存入路径+文件名
                        if (is != null) {
                            os = new FileOutputStream(downloadFile);
                            byte buf[] = new byte[1024];
                            int len = 0;
                            int curSize = 0;
                            Date begin = new Date();
                            // read returns -1 at end of stream, which ends the loop.
                            while ((len = is.read(buf)) >= 0) {
                                os.write(buf, 0, len);
                                curSize += len;
                                //计算刷新频率
                                long duration = new Date().getTime() - begin.getTime();
                                if (duration >= 1500 && fileSize > 0) {
                                    begin = new Date();
                                    final int progress = (int) (curSize * 100f / fileSize);
                                    //切换到主线程更新UI
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (downloadProgress != null)
                                                downloadProgress.setProgress(progress);
                                            if(progressTv!=null)
                                                progressTv.setText(progress+"%");
                                        }
                                    });
                                }
                            }
                        }
                        // The stream is flushed and closed before the signature check so the
                        // archive is complete on disk.
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                        // Only a package signed like the installed app is passed on for install.
                        // Otherwise the file is deleted and the failure dialog is shown.
                        if (hasSameSignatures(downloadFile)) {
                            downloadHandler.sendEmptyMessage(1);
                        } else {
                            downloadFile.delete();
                            downloadHandler.sendEmptyMessage(2);
                        }
                    } else {
                        downloadHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadHandler.sendEmptyMessage(2);
                } finally {
                    try {
                        if (os != null) os.close();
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
        executor.shutdown();
    }

    /**
     * Returns true only when both signature sets have the same length and every archive signature
     * is found among the installed ones. For example, {A} against {A} is true, while {A,B} against
     * {A} fails the length check. A missing file, missing or empty signatures, or any exception
     * all give false.
     */
    private boolean hasSameSignatures(File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            Signature[] a = archive.signatures.clone();
            Signature[] b = installed.signatures.clone();
            if (a.length != b.length) {
                return false;
            }
            for (Signature s : a) {
                if (!Arrays.asList(b).contains(s)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 安装下载好的apk，android 7.0以后通过FileProvider
    private void installApp() {
        // Does nothing if the file is missing.
        if (downloadFile != null && downloadFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The grant flags let the package installer read the file through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            // Below API 24 a plain file URI is used. From API 24 on, a FileProvider content URI is
            // required, and its authority string must match the provider declared for this app.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(downloadFile);
            } else {
                uri = FileProvider.getUriForFile(MainActivity.this, "com.renrirex.sgrydt.provider", downloadFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
