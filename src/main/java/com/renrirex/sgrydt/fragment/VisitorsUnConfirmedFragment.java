/*
 * Shows a paged list of visitor applications from the server in a pull-to-refresh list, filtered
 * by confirmation status, visit type and optional dates. onCreateView builds the data source,
 * registers on EventBus, wires the list and refresh view, then starts a refresh. A refresh resets
 * paging and calls requestData, and load-more advances pageNum before calling it. A MyVisitorsMsg
 * event may replace the stored filter and always triggers a new refresh. Rows build up in datas,
 * which the adapter shares, and a page of fewer than ten rows marks the last page.
 */
package com.renrirex.sgrydt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.VisitorsDetalisActivity;
import com.renrirex.sgrydt.adapter.VisitorsConfirmedAdapter;
import com.renrirex.sgrydt.bean.MyVisitorsListInfo;
import com.renrirex.sgrydt.bean.MyVisitorsMsg;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未确认
 */

public class VisitorsUnConfirmedFragment extends Fragment {
    private XRefreshView xRefreshView;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged; item clicks index into it by list position.
     */
    private ArrayList<MyVisitorsListInfo> datas;
    private DataSource dataSource;
    /**
     * Sent as "offset": reset to 0 by refreshData, raised by one on load-more, lowered by one when
     * a request fails.
     */
    private int pageNum = 0;
    private boolean isLastPage;
    private LoadViewHelper mLoadViewHelper;
    /**
     * Filter from the last event not marked as a back-refresh; while null, requestData uses its
     * built-in defaults.
     */
    private MyVisitorsMsg msg;

    public static VisitorsUnConfirmedFragment newInstance() {
        VisitorsUnConfirmedFragment fragment = new VisitorsUnConfirmedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors_confrimed, container, false);
        dataSource = new DataSource();
        EventBus.getDefault().register(this);
        initView(view);
        // initData needs listView from initView, and startRefresh comes last because its listener
        // calls refreshData, which uses datas and adapter.
        initData();
        xRefreshView.startRefresh();
        return view;
    }

    /**
     * A back-refresh event keeps the current filter but still reloads; any other event replaces
     * the filter first.
     */
    @Subscribe
    public void onEventMainThread(MyVisitorsMsg msg) {
        if (!msg.isBackRefresh())
            this.msg = msg;
        xRefreshView.startRefresh();
    }

    private void initData() {
        datas = new ArrayList<>();
        adapter = new VisitorsConfirmedAdapter(getContext(), datas, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), VisitorsDetalisActivity.class);
                intent.putExtra("docId", datas.get(position).getVisitApplyId());
                startActivity(intent);
            }
        });
    }


    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        // 设置是否可以下拉刷新
        xRefreshView.setPullRefreshEnable(true);
        // 设置是否可以上拉加载
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                if (!isLastPage) {
                    pageNum = pageNum + 1;
                    requestData();
                } else {
                    // Load-more stays disabled until refreshData or the empty view's click turns
                    // it back on.
                    Toast.makeText(getActivity(), "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    private void showEmptyView() {
        // After a 300 ms delay, load-more is disabled and the empty view is shown; tapping it
        // turns both pulls back on and starts a fresh refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xRefreshView.setPullLoadEnable(true);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }

    /**
     * Clears the rows before the request so old results vanish at once, and turns load-more back
     * on after a last page or empty view.
     */
    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    public void requestData() {
        JSONObject params = new JSONObject();
        JSONArray status = new JSONArray();
        status.put(2);
        status.put(3);
        status.put(4);
        JSONArray type = new JSONArray();
        type.put(1);
        type.put(2);
        String start = "";
        String end = "";
        // A set filter replaces all four defaults, so an empty status or type array from the event
        // drops that key rather than falling back to the defaults.
        if (msg != null) {
            status = msg.getStatus();
            type = msg.getType();
            start = msg.getStartDate();
            end = msg.getEndDate();
        }
        String userId = SharedPrefUtil.getUserId(getContext());
        try {
            params.put("offset", pageNum);
            params.put("sort", "createDate");
            params.put("userId", userId);
            if (status.length() > 0)
                params.put("confirmStatusList", status);
            if (type.length() > 0)
                params.put("visitTypeList", type);
            if (start.length() > 0)
                params.put("visitEndDateStr", start);
            if (end.length() > 0)
                params.put("visitStartDateStr", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.myVisitorsList);
        Log.d("测试 参数", params.toString());
        dataSource.getStringData(dataSource.myVisitorsList, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject object) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", object.toString());
                try {
                    // A missing "data" array throws and goes to the catch below; rows from earlier
                    // pages stay in the list.
                    JSONArray data = object.getJSONArray("data");
                    mLoadViewHelper.restore();
                    for (int i = 0; i < data.length(); i++) {
                        MyVisitorsListInfo listInfo = (MyVisitorsListInfo) JsonUtils.String2Object(data.get(i).toString(), MyVisitorsListInfo.class);
                        datas.add(listInfo);
                    }
                    // Tests the total rows kept, not this page, so after a refresh an empty first
                    // page shows the empty view, while an empty load-more page with earlier rows
                    // does not.
                    if (datas.size() == 0) {
                        showEmptyView();
                        return;
                    }
                    // For example, 7 rows marks the last page; exactly 10 rows allows another
                    // load-more, which may return none.
                    if (data.length() < 10){
                        isLastPage = true;
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // The callback can arrive after the fragment has left its activity, so the
                    // toast is shown only while it is attached.
                    if (getActivity() != null) {
                        Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                // Failure stops the refresh and load-more animations, rolls back a load-more's page
                // and shows the message. Rows already in the list are kept.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                if (pageNum > 0) {
                    pageNum--;
                }
                if (getActivity() != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startActivitys(Class cl) {
        Intent intent = new Intent(getContext(), cl);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
