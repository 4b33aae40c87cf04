/*
 * Scans for nearby beacons while the screen is in the foreground and turns each newly seen beacon
 * from the configured UUID list into a "UUID_major" key. The ranging listener records keys in
 * beaconStrList so each one is reported once, then posts the batch to mHandler, which calls
 * queryWorkPoint on the handler's thread. Work points returned by the server are appended to the
 * list adapter. The user taps one row and then the right toolbar button, and addWorkPoint saves
 * that point for the current user, asks the home screen to refresh and finishes with RESULT_OK.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.AddWorkPointAdapter;
import com.renrirex.sgrydt.bean.WorkPointBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.sdk.RangingBeaconsListener;
import com.privilin.sdk.ScanServiceStateCallback;
import com.privilin.sdk.locate.PriviLin;
import com.privilin.sdk.locate.PriviLinManager;
import com.privilin.sdk.locate.PriviLinMultiIDs;
import com.privilin.sdk.locate.SKYRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加考勤地点
 */
public class AddWorkPointActivity extends IBaseToolbarActivity {
    private ListView listView;
    private AddWorkPointAdapter pointAdapter;
    private TextView emptyView;
    private DataSource dataSource;
    /**
     * Every key reported so far by this activity instance. It is never cleared, so a beacon seen
     * again after a pause and resume is not queried a second time.
     */
    private List<String> beaconStrList;
    /**
     * Allowed UUIDs from the beacon_uuid array. Scanned UUIDs are lowercased before the lookup, so
     * entries match only if they are written in lowercase.
     */
    private List<String> uuidList;
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper and the query and adapter update run on the UI thread. Message code 100 carries
     * a List<String> of new keys, and other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100){
                List<String> list = (List<String>) msg.obj;
                queryWorkPoint(list);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_work_point;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setTitle("添加考勤点");
        setTitleRightButtonText("添加");
        showTitleRightButton();
        setTitleRightButtonImg(0);
        showTitleLeftButton();

        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 means no row has been tapped yet, so the button does nothing until
                // a selection exists.
                if (pointAdapter.getSelectPosition() == -1){
                    return;
                }
                addWorkPoint();
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one row is selected at a time, and redrawing lets the adapter show the new
                // selection.
                pointAdapter.setSelectPosition(position);
                pointAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        beaconStrList = new ArrayList<>();
        String[] stringArray = getResources().getStringArray(R.array.beacon_uuid);
        uuidList = Arrays.asList(stringArray);
        dataSource = new DataSource();
        // Starts empty. Rows arrive later as beacons are discovered and are appended by
        // queryWorkPoint.
        pointAdapter = new AddWorkPointAdapter(this, new ArrayList<>());
        listView.setAdapter(pointAdapter);
        // The manager is initialised here, before the scan settings below and before startRanging
        // runs in onResume.
        PriviLinManager.getInstance().init(this);
        //set scan cache time
        PriviLinManager.getInstance().setCacheTimeMillisecond(1000);
        //set scan time interval
        PriviLinManager.getInstance().setScanTimerIntervalMillisecond(2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ranging runs only between onResume and onPause, so scanning stops while the screen is
        // hidden.
        startRanging();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRanging();
    }

    private void startRanging() {
        // start beacon ranging
        PriviLinManager.getInstance().startScanService(new ScanServiceStateCallback() {
            @Override
            public void onServiceConnected() {
                // Ranging is started from the connection callback, so it begins only after the
                // scan service is up.
                PriviLinManager.getInstance().startRangingBeacons(null);
            }

            @Override
            public void onServiceDisconnected() {
            }
        });

        // set a ranging beacons listener
        PriviLinManager.getInstance().setRangingBeaconsListener(new RangingBeaconsListener() {
            @Override
            public void onRangedBeacons(SKYRegion region, List beaconList) {
                List<String> stringList = new ArrayList<>();
                for (int i = 0; i < beaconList.size(); i++) {
                    PriviLin beacon = (PriviLin) beaconList.get(i);
                    // Example: a UUID "u1", whose lowercase form is in uuidList, with major 3
                    // gives the key "u1_3", built from the UUID as reported. The next time "u1_3"
                    // is ranged it is skipped.
                    if (uuidList.contains(beacon.getProximityUUID().toLowerCase())){
                        String s = beacon.getProximityUUID() + "_" + beacon.getMajor();
                        if (beaconStrList.contains(s)){
                            continue;
                        }
                        stringList.add(s);
                        beaconStrList.add(s);
                    }
                }
                // An empty batch is not posted, so the server is queried only when at least one
                // new beacon appears.
                if (stringList.size() > 0){
                    Message message = mHandler.obtainMessage(100, stringList);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onRangedBeaconsMultiIDs(SKYRegion region, List beaconList) {
                List<String> stringList = new ArrayList<>();
                for (int i = 0; i < beaconList.size(); i++) {
                    PriviLinMultiIDs multiIDs = (PriviLinMultiIDs) beaconList.get(i);
                    // Each multi-ID entry can hold several beacons. They are flattened and
                    // filtered exactly as in onRangedBeacons.
                    List<PriviLin> list = multiIDs.getBeaconList();
                    for (PriviLin beacon : list) {
                        if (uuidList.contains(beacon.getProximityUUID().toLowerCase())){
                            String s = beacon.getProximityUUID() + "_" + beacon.getMajor();
                            if (beaconStrList.contains(s)){
                                continue;
                            }
                            stringList.add(s);
                            beaconStrList.add(s);
                        }
                    }
                }
                if (stringList.size() > 0){
                    Message message = mHandler.obtainMessage(100, stringList);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onRangedNearbyBeacons(SKYRegion region, List nearbyBeaconList) {
                nearbyBeaconList.size();
            }

        });

    }

    private void stopRanging() {
        // stop scan service
        PriviLinManager.getInstance().stopScanService();
        // Both the scan service and ranging are stopped here, so the next onResume starts them
        // again from scratch.
        PriviLinManager.getInstance().stopRangingBeasons(null);
    }

    /**
     * 请求数据
     */
    private void queryWorkPoint(List<String> idList) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String s : idList) {
                // Splitting on "_" recovers the UUID and major from a key such as "u1_3". This
                // relies on the UUID containing no underscore; otherwise split[1] would be part of
                // the UUID.
                String[] split = s.split("_");
                JSONObject tempObj = new JSONObject();
                tempObj.put("uuid", split[0]);
                tempObj.put("majo", split[1]);
                jsonArray.put(tempObj);
            }
            // The request body is {"data":[{"uuid":..,"majo":..}, ...]}, with one object per new
            // key. If building it throws, whatever was added so far is still sent.
            jsonObject.put("data", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataSource.getStringData(dataSource.queryWorkPoint, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<WorkPointBean> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element of the response's "data" array is read as a string and
                        // parsed by Gson into one WorkPointBean.
                        String message = jsonArray.getString(i);
                        WorkPointBean bean = new Gson().fromJson(message, new TypeToken<WorkPointBean>() {
                        }.getType());
                        list.add(bean);
                    }
                    // An empty reply leaves the list and the empty view as they were. Non-empty
                    // results are appended, so the list grows across batches.
                    if (list.size() > 0){
                        pointAdapter.addDataList(list);
                        emptyView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing "data" array, discards the whole
                    // batch and shows a toast.
                    showShortToast("数据结构错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                showShortToast(message);
            }
        });
    }

    private void addWorkPoint() {
        int selectPosition = pointAdapter.getSelectPosition();
        // getItem may return null for the position, in which case nothing is sent.
        WorkPointBean bean = (WorkPointBean) pointAdapter.getItem(selectPosition);
        if (bean == null){
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject tempObj = new JSONObject();
            tempObj.put("pointId", bean.getPointId());
            tempObj.put("userId", SharedPrefUtil.getUserId(this));
            jsonArray.put(tempObj);
            // The body is {"data":[{"pointId":..,"userId":..}]}, saving the chosen point for the
            // user id stored in shared preferences.
            jsonObject.put("data", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading dialog is dismissed in both callbacks, so every request path closes it.
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.saveWorkPoint, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                showShortToast("新增考勤点成功");

                // Tells the home screen to reload before returning RESULT_OK to the caller.
                HomeFragment.sendHomeRefreshBroadcast(AddWorkPointActivity.this);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                showShortToast(message);
            }
        });
    }
}
