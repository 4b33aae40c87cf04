/*
 * Lists nearby beacons while the screen is in the foreground, and opens BeaconSettingActivity with
 * the MAC of the beacon the user taps. Ranging starts in onResume and stops in onPause. The SDK's
 * ranging callbacks turn each reported beacon into a PriviLinView and post it through mHandler,
 * which appends it to the adapter on the main thread. A hidden developer mode, unlocked by tapping
 * the title 30 times and remembered in shared preferences, shows an add action that opens
 * AddSignPointActivity.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.BeaconSettingListAdapter;
import com.renrirex.sgrydt.bean.PriviLinView;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.privilin.sdk.RangingBeaconsListener;
import com.privilin.sdk.ScanServiceStateCallback;
import com.privilin.sdk.locate.PriviLin;
import com.privilin.sdk.locate.PriviLinManager;
import com.privilin.sdk.locate.PriviLinMultiIDs;
import com.privilin.sdk.locate.SKYRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 扫描iBeacon页面（进行iBeacon绑定）
 */

public class BeaconSettingListActivity extends BaseToolbarActivity {

    private final int UPDATE_LIST_VIEW = 1;//更新ListView标识

    /**
     * Preference key for the developer-mode flag; once it is true, every later start of this
     * screen shows the add action.
     */
    private final String SHP_KEY_SHOW_RIGHT_TEXT = "showRightText";

    private int clickedCount = 0;//点击标题的次数（为了进入开发者模式）

    private ListView listView;

    private BeaconSettingListAdapter listAdapter;

    private List<String> uuidList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_beacon_setting_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds PriviLinView items, so the tapped row's MAC tells the settings
                // screen which device to connect to.
                String deviceMac = ((PriviLinView) listAdapter.getItem(position)).getMac();
                Intent intent = new Intent(BeaconSettingListActivity.this, BeaconSettingActivity.class);
                intent.putExtra("deviceMac", deviceMac);
                startActivity(intent);
            }
        });

        //连续点击标题栏30次，显示“新增”（进入开发者模式）
        boolean isShow = SharedPrefUtil.getBoolean(this,SHP_KEY_SHOW_RIGHT_TEXT,false);
        // The tap counter is installed only while developer mode is off; once the flag is saved,
        // initData shows the add action directly on the next start.
        if (!isShow){
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedCount++;
                    // Because this tests equality, the toast and the save fire once, at the 30th
                    // tap; later taps keep counting but do nothing. The count lives in a field, so
                    // it restarts at 0 when the activity is recreated.
                    if (clickedCount == 30){
                        showShortToast("进入开发者模式");
                        showRightText("新增");
                        SharedPrefUtil.putBoolean(BeaconSettingListActivity.this,SHP_KEY_SHOW_RIGHT_TEXT,true);
                    }
                }
            });
        }
    }

    private void initData() {
        setTitle("扫描iBeacon");
        showLeftText(R.mipmap.title_back, "返回");
        if (SharedPrefUtil.getBoolean(this,SHP_KEY_SHOW_RIGHT_TEXT,false)){
            showRightText("新增");
        }
        // Starts with an empty list; startRanging also resets it on each resume.
        listAdapter = new BeaconSettingListAdapter(new ArrayList<PriviLinView>());
        listView.setAdapter(listAdapter);
        uuidList = Arrays.asList(getResources().getStringArray(R.array.beacon_uuid));
        // 初始化SKYBeaconManager
        PriviLinManager.getInstance().init(this);
        // 设置缓存时间（毫秒）
        PriviLinManager.getInstance().setCacheTimeMillisecond(500);
        // 每隔1000毫秒轮询一次beacon列表
        PriviLinManager.getInstance().setScanTimerIntervalMillisecond(1000);
    }

    /**
     * 返回
     */
    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    /**
     * 新增
     */
    @Override
    protected void onRightTextClicked() {
        startActivitys(AddSignPointActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开始Beacon发现
        startRanging();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止Beacon发现
        stopRanging();
    }

    /**
     * 开始Beacon发现
     */
    private void startRanging() {
        // 初始化列表视图
        listAdapter.replaceDataList(new ArrayList<PriviLinView>());

        // Ranging is requested only after the scan service reports it is connected, because
        // startRangingBeacons is called from onServiceConnected.
        PriviLinManager.getInstance().startScanService(new ScanServiceStateCallback() {
            @Override
            public void onServiceConnected() {
                // 开始Beacon发现
                PriviLinManager.getInstance().startRangingBeacons(null);
            }

            @Override
            public void onServiceDisconnected() {
                // 蓝牙服务失去连接
            }
        });

        // Results are forwarded to mHandler as messages instead of being added to the adapter
        // directly from the SDK callback.
        PriviLinManager.getInstance().
                setRangingBeaconsListener(new RangingBeaconsListener() {
                    @Override
                    public void onRangedBeacons(SKYRegion
                                                        region, List list) {
                        // 返回给你的beacon list
                        for (PriviLin beacon : (List<PriviLin>) list) {
                            // The raw List from the SDK is cast to PriviLin, and one message is
                            // sent per beacon; a report of 3 beacons posts 3 UPDATE_LIST_VIEW
                            // messages.
                            PriviLinView beaconView = new PriviLinView();
                            beaconView.setUuid(beacon.getProximityUUID());
                            beaconView.setMac(beacon.getDeviceAddress());
                            beaconView.setMajor(beacon.getMajor());
                            beaconView.setMinor(beacon.getMinor());
                            beaconView.setRssi(beacon.getRssi());
                            beaconView.setBattery(beacon.getBattery());
                            beaconView.setMeasuredPower(beacon.getMeasuredPower());
                            beaconView.setDistance(beacon.getDistance());
                            Message message = mHandler.obtainMessage(UPDATE_LIST_VIEW, beaconView);
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onRangedBeaconsMultiIDs(SKYRegion region, List list) {
                        // 返回给你的beacon的IDs的list集合，其中SKYBeaconMultiIDs的beaconList内是一
                        // 组beacon对象的集合
                        for (PriviLinMultiIDs beaconMultiIDs : (List<PriviLinMultiIDs>) list) {
                            // Same conversion as onRangedBeacons, but flattened: each group's
                            // beacon list is walked, and every beacon becomes its own message.
                            List<PriviLin> beaconList = beaconMultiIDs.getBeaconList();
                            for (PriviLin beacon : beaconList) {
                                PriviLinView beaconView = new PriviLinView();
                                beaconView.setUuid(beacon.getProximityUUID());
                                beaconView.setMac(beacon.getDeviceAddress());
                                beaconView.setMajor(beacon.getMajor());
                                beaconView.setMinor(beacon.getMinor());
                                beaconView.setRssi(beacon.getRssi());
                                beaconView.setBattery(beacon.getBattery());
                                beaconView.setMeasuredPower(beacon.getMeasuredPower());
                                beaconView.setDistance(beacon.getDistance());
                                Message message = mHandler.obtainMessage(UPDATE_LIST_VIEW, beaconView);
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onRangedNearbyBeacons(SKYRegion region, List list) {
                        // 附近beacon的list集合，不做处理
                        int i = list.size();
                    }
                });
    }

    /**
     * 停止Beacon发现
     */
    private void stopRanging() {
        // Called from onPause, so scanning runs only while this screen is visible.
        PriviLinManager.getInstance().stopScanService();
        PriviLinManager.getInstance().stopRangingBeasons(null);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it binds to the
     * main thread's Looper, and handleMessage updates the adapter on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only UPDATE_LIST_VIEW messages carry a PriviLinView in obj; other codes are ignored.
            if (msg.what == UPDATE_LIST_VIEW) {
                listAdapter.addData((PriviLinView) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

}
