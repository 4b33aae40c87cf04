/*
 * Configures one beacon chosen by MAC address. On start it connects to the device through
 * PriviLinCommunication. Once connected, it fills the form from the beacon's current values and
 * shows the save action. Saving checks the form, sends the point id, minor and MAC to
 * SignDataSource, writes the returned UUID and major into the form, then builds a PriviLinConfig
 * from the form and writes it to the beacon. The form's views are the shared state: getConfig
 * reads back what setViews and the server callback wrote, so connect, fetch and configure must run
 * in that order. The connection is closed in onDestroy.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.datasource.SignDataSource;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.privilin.sdk.ConfigCallback;
import com.privilin.sdk.ConnectionStateCallback;
import com.privilin.sdk.config.PriviLinCommunication;
import com.privilin.sdk.config.PriviLinConfig;
import com.privilin.sdk.config.PriviLinConfigException;
import com.privilin.sdk.config.PriviLinPower;
import com.privilin.sdk.locate.PriviLin;
import com.privilin.sdk.locate.PriviLinMultiIDs;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconSettingActivity extends BaseToolbarActivity {

    private EditText pointEt;

    private EditText minorEt;

    private TextView macTv;

    private TextView deviceNameTv;

    private TextView uuidTv;

    private TextView majorTv;

    private TextView measurePowerTv;

    private TextView txPowerTv;

    private TextView intervalTv;

    private TextView editTv;

    /**
     * Fetches the UUID and major to write for a point; it is created in initData, before any save
     * can run.
     */
    private SignDataSource dateSource;

    /**
     * MAC of the beacon to configure, passed by the list screen under the "deviceMac" extra.
     */
    private String deviceMac;

    //配置类
    private PriviLinCommunication priviLinCommunication;

    // 配置前连接成功的beacon对象
    private PriviLin connectedBeacon;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_beacon_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before initData starts the connection, because the connection
        // callback fills them through setViews.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate never reached connectBeacon; otherwise the connection opened there
        // is closed when the screen goes away.
        if (priviLinCommunication != null) {
            priviLinCommunication.disconnect();
        }
        super.onDestroy();
    }

    private void initViews() {
        pointEt = (EditText) findViewById(R.id.et_point);
        minorEt = (EditText) findViewById(R.id.et_minor);
        macTv = (TextView) findViewById(R.id.tv_mac);
        deviceNameTv = (TextView) findViewById(R.id.tv_device_name);
        uuidTv = (TextView) findViewById(R.id.tv_uuid);
        majorTv = (TextView) findViewById(R.id.tv_major);
        measurePowerTv = (TextView) findViewById(R.id.tv_measure_power);
        txPowerTv = (TextView) findViewById(R.id.tv_txPower);
        intervalTv = (TextView) findViewById(R.id.tv_interval);
        editTv = (TextView) findViewById(R.id.tv_edit);
    }

    private void initData() {
        setTitle("配置-连接中");
        showLeftText(R.mipmap.title_back, "返回");
        dateSource = new SignDataSource();
        deviceMac = getIntent().getStringExtra("deviceMac");
        connectBeacon();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {
        // 保存配置
        doSave();
    }

    /**
     * Checks the inputs in order and stops at the first empty one with a toast. The MAC text stays
     * empty until setViews runs after a successful connection, so an empty MAC means the device
     * was never connected.
     */
    private void doSave() {
        String pointId = pointEt.getText().toString();
        if (TextUtils.isEmpty(pointId)) {
            showShortToast("请输入考勤点");
            return;
        }
        String minor = minorEt.getText().toString();
        if (TextUtils.isEmpty(minor)) {
            showShortToast("请输入Minor");
            return;
        }
        String mac = macTv.getText().toString();
        if (TextUtils.isEmpty(mac)) {
            showShortToast("设备连接失败，请重试");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The MAC is sent both as the device name and as the address.
            jsonObject.put("deviceName", mac);
            jsonObject.put("macAddr", mac);
            jsonObject.put("pointId", pointId);
            jsonObject.put("minorQuota", minor);
            // The dialog stays up through both the server request and the beacon write, and each
            // failure branch and the final success dismiss it.
            LoadingDialog.show(BeaconSettingActivity.this);
            dateSource.getBeaconConfig(jsonObject, new SignDataSource.BeaconConfigCallback() {
                @Override
                public void onWbsCallSuccess(String uuid, String major) {
                    // 设置uuid
                    uuidTv.setText(uuid);
                    // The server values are written into the views before the check because
                    // getConfig reads the UUID and major back from these views, not from the
                    // callback arguments.
                    majorTv.setText(major);
                    // An empty UUID or major stops here; the beacon write starts only when both
                    // are present.
                    if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(major)) {
                        LoadingDialog.dismiss();
                        showShortToast("配置信息获取失败");
                    } else {
                        configBeacon();
                    }
                }

                @Override
                public void onWbsCallFailed(String msg) {
                    LoadingDialog.dismiss();
                    showShortToast(msg);
                }
            });
        } catch (JSONException e) {
            // No dialog is left open on this path, since the dialog is shown only after every put
            // has succeeded.
            e.printStackTrace();
        }
    }

    /**
     * 连接beacon（其实就是去连接设备）
     */
    public void connectBeacon() {
        ConnectionStateCallback connectionCallback = new ConnectionStateCallback() {
            @Override
            public void onDisconnected() {
                showShortToast("连接断开");
            }

            @Override
            public void onConnectedSuccess(PriviLin beacon) {
                // Stored before switching to the UI thread so that setViews, which runs in the
                // posted Runnable, can read it.
                connectedBeacon = beacon;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitle("配置-连接成功");
                        showRightText("保存");
                        setViews();
                    }
                });
            }

            @Override
            public void onConnectedSuccess(PriviLinMultiIDs multiIDs) {
            }

            @Override
            public void onConnectedFailed(PriviLinConfigException exception) {
                // Joins the SDK message and the numeric code with no separator to form the toast
                // text.
                final String killStr = exception.getMessage() + String.valueOf(exception.getCode());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitle("配置-连接失败");
                        showShortToast("连接失败：" + killStr);
                    }
                });
            }
        };
        // 创建 PriviLinCommunication
        priviLinCommunication = new PriviLinCommunication(this);
        PriviLin beacon = new PriviLin(deviceMac);
        // 连 接 beacon
        priviLinCommunication.connect(beacon, connectionCallback);
    }

    private void setViews() {
        // Copies the connected beacon's current settings into the form; the minor goes into the
        // editable field so the user can change it before saving.
        minorEt.setText(String.valueOf(connectedBeacon.getMinor()));
        macTv.setText(connectedBeacon.getDeviceAddress());
        deviceNameTv.setText(connectedBeacon.getDeviceName());
        uuidTv.setText(connectedBeacon.getProximityUUID());
        majorTv.setText(String.valueOf(connectedBeacon.getMajor()));
        measurePowerTv.setText(String.valueOf(connectedBeacon.getMeasuredPower()));
        txPowerTv.setText(connectedBeacon.getTxpower() + " dBm");
        intervalTv.setText(connectedBeacon.getIntervalMillisecond() + " ms");
        // A lock flag of 1 shows as open; any other value shows as closed.
        editTv.setText(connectedBeacon.isLocked() == 1 ? "打开" : "关闭");
    }

    /**
     * Runs only after doSave has put a non-empty UUID and major into the views. On success the
     * screen closes; on failure it stays open so the user can try again.
     */
    private void configBeacon() {
        PriviLinConfig config = getConfig();
        // 配 置beacon
        priviLinCommunication.configPriviLin(config, new ConfigCallback() {
            @Override
            public void onConfigSuccess() {
                // 配置成功回调
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        showShortToast("配置成功");
                        finish();
                    }
                });
            }

            @Override
            public void onConfigFailed(PriviLinConfigException exception) {
                // 配置失败回调
                final String killStr = exception.getMessage() + String.valueOf(exception.getCode());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        showShortToast("配置失败：" + killStr);
                    }
                });
            }
        });
    }

    /**
     * Builds the values to write: UUID and major from the server, minor from the user's input, and
     * the device name as read from the beacon. Power, interval, lock and LED settings are fixed.
     */
    private PriviLinConfig getConfig() {
        PriviLinConfig config = new PriviLinConfig();
        // 修改beacon的UUID
        String uuid = uuidTv.getText().toString();
        // 修改beacon的Major
        String major = majorTv.getText().toString();
        // 修改beacon的Minor
        String minor = minorEt.getText().toString();
        // 修改beacon的devicename
        String deviceName = deviceNameTv.getText().toString();

        config.setProximityUUID(uuid);
        // The major and minor text must be decimal integer strings for Integer.valueOf to parse
        // them; the minor comes straight from user input.
        config.setMajor(Integer.valueOf(major));
        config.setMinor(Integer.valueOf(minor));
        // 接收信号场强 (在 1 米处测得的RSSI)
        config.setMeasuredPower(-60);
        // 发射功率（选择对应dBm的枚举量）
        config.setTxpower(PriviLinPower.getPower(0));
        // 广播间隔
        config.setIntervalMillisecond(500);
        // 打开1，关闭0
        config.setLocked(1);
        // 修改密码
        config.setLockedKey("YOUR_LOCK_KEY");
        config.setDeviceName(deviceName);
        // 是否关闭指示灯。灭灯0，亮灯1，闪灯2，不修改-1
        config.setLedState(-1);
        return config;
    }
}
