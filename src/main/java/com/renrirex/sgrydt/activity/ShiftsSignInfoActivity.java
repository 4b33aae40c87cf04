/*
 * Shows the sign-in rate list for the date passed in the intent's "date" extra. onCreate sets up
 * the views, then the refresh listener, then initData, which creates an empty adapter and starts a
 * refresh whose onRefresh runs getData. getData posts the user id and the date, turns each element
 * of the response's "data" array into a ShiftsRateInfo and replaces the adapter's list. A failed
 * call or an unreadable response shows a tap-to-retry empty view.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.ShiftsRateAdapter;
import com.renrirex.sgrydt.bean.ShiftsRateInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShiftsSignInfoActivity extends BaseToolbarActivity {
    private TextView dateTv;
    private ListView listView;
    private ShiftsRateAdapter adapter;
    private LoadViewHelper mLoadViewHelper;
    private XRefreshView xRefreshView;

    private String date;
    private DataSource dataSource;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shifts_sign_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The listener must be set before initData calls startRefresh, so that the first refresh
        // reaches getData.
        initListener();
        initData();
    }

    private void initView() {

        setTitle("签到率");
        showLeftText(R.mipmap.title_back,"返回");
        dateTv = (TextView) findViewById(R.id.tv_date);

        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
    }

    private void initListener() {
        // Only pull-to-refresh is enabled, and onLoadMore is empty, so the list comes from one
        // unpaged request.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedContent(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
    }

    private void initData() {
        List<ShiftsRateInfo> shiftsRateInfoList = new ArrayList<>();
        adapter = new ShiftsRateAdapter(shiftsRateInfoList);
        listView.setAdapter(adapter);

        // dataSource is created before startRefresh because getData uses it.
        dataSource = new DataSource();
        date = getIntent().getStringExtra("date");
        dateTv.setText(date);
        // Starts the first load through the refresh listener rather than by calling getData
        // directly, so the refresh indicator shows while it runs.
        xRefreshView.startRefresh();
    }

    @Override
    protected void onRightTextClicked() {

    }

    /**
     * The back label set in initView closes the screen.
     */
    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    private void getData(){
        // The outer catch covers only building the JSON parameters; response errors are handled
        // inside the callbacks.
        try {
            JSONObject params = new JSONObject();
            params.put("userId", SharedPrefUtil.getUserId(this));
            params.put("statisticDate", date);
            dataSource.getStringData(dataSource.queryShiftRateList, params, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject obj) {
                    xRefreshView.stopRefresh();
                    try {
                        // Removes any empty view left from an earlier failure before new rows are
                        // shown.
                        mLoadViewHelper.restore();
                        JSONArray jsonArray = obj.getJSONArray("data");
                        List<ShiftsRateInfo> shiftsList = new ArrayList<>();
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                            shiftsList.add(convert2ShiftsInfo(jsonObj));
                        }
                        // The whole list is handed over on each refresh, not appended.
                        adapter.replaceDataList(shiftsList);
                    } catch (Exception e) {
                        showShortToast("数据结构错误");
                        e.printStackTrace();
                        showEmptyView();
                    }
                }
                @Override
                public void onWbsCallFailed(String msg) {
                    LoadingDialog.dismiss();
                    xRefreshView.stopRefresh();
                    showShortToast(msg);
                    // Falls back to the empty view, where a tap restarts the refresh.
                    showEmptyView();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 判断是否显示缺省页，并且更新xRefreshView状态
     */
    private void showEmptyView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry tap turns pull-to-load on as well, then restarts the refresh.
                        xRefreshView.setPullLoadEnable(true);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }

    private ShiftsRateInfo convert2ShiftsInfo(JSONObject obj) {
        // Converts each element through its JSON text and JsonUtils instead of reading its fields
        // one by one.
        return JsonUtils.String2Object(obj.toString(), ShiftsRateInfo.class);
    }

}
