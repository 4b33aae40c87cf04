/*
 * Shows the current user's visitor records with confirm status 0 or 1 as a paged list with
 * pull-to-refresh and load-more. The refresh listener calls refreshData, which clears the list and
 * asks for page 0; load-more advances pageNum and calls requestData. requestData posts a JSON
 * body, converts each returned item into MyVisitorsListInfo with JsonUtils and appends it to
 * datas, the list the adapter displays. A MyVisitorsMsg on EventBus with isBackRefresh set resets
 * the list and starts a refresh.
 */
package com.renrirex.sgrydt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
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
 * 访客管理（个人中心）我的访问--→ 已确认
 */

public class VisitorsConfirmedFragment extends Fragment {

    //<editor-fold desc="UI变量">
    private ListView listView;
    private XRefreshView xRefreshView;//下拉自定义控件
    private LoadViewHelper mLoadViewHelper;//加载帮助类
    //</editor-fold>

    //<editor-fold desc="数据变量">
    private int pageNum = 0;//请求页数
    /**
     * Set when a page returns fewer than 10 items; cleared again by refreshData.
     */
    private boolean isLastPage;//列表是否加载完的标志

    private DataSource dataSource;
    private ArrayList<MyVisitorsListInfo> datas;
    /**
     * Held as a BaseAdapter; initData creates it as a VisitorsConfirmedAdapter.
     */
    private BaseAdapter adapter;
    //</editor-fold>

    public static VisitorsConfirmedFragment newInstance() {
        VisitorsConfirmedFragment fragment = new VisitorsConfirmedFragment();
        return fragment;
    }

    /**
     * initView has to run before initData, because initData attaches the adapter to the listView
     * that initView looks up. startRefresh then loads the first page through onRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_visitors_confrimed, container, false);

        //EventBus注册
        EventBus.getDefault().register(this);

        dataSource = new DataSource();
        initView(view);
        initData();

        xRefreshView.startRefresh();

        return view;
    }

    //<editor-fold desc="EventBus事件处理">
    @Subscribe
    public void onEventMainThread(MyVisitorsMsg msg) {
        //后台刷新
        if (msg.isBackRefresh()) {
            // isLastPage is not cleared here; startRefresh leads to refreshData through onRefresh,
            // and refreshData clears it.
            pageNum = 0;
            xRefreshView.setPullLoadEnable(true);
            xRefreshView.setPullRefreshEnable(true);
            datas.clear();
            adapter.notifyDataSetChanged();
            xRefreshView.startRefresh();
        }
    }
    //</editor-fold>

    //<editor-fold desc="初始化UI数据">
    private void initData() {
        datas = new ArrayList<>();
        adapter = new VisitorsConfirmedAdapter(getContext(), datas,true);
        listView.setAdapter(adapter);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);

        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);//是否支持下拉刷新
        xRefreshView.setPullLoadEnable(true);//是否支持加载更多
        xRefreshView.setPinnedContent(true);//ListView数据添加完成后数据定格

        //下拉刷新监听事件
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {

                // pageNum is advanced before the request, and a failed request steps it back, so
                // the same page is asked for again next time.
                if (!isLastPage) {
                    pageNum++;
                    requestData();
                } else {
                    Toast.makeText(getActivity(), "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);//关闭加载更多
                }

            }
        });
    }

    //</editor-fold>

    //<editor-fold desc="列表空白界面">
    private void showEmptyView() {

        // Called only when a successful reply leaves datas empty. After 300 ms load-more is turned
        // off, and tapping the empty view turns both gestures on again and refreshes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);//可下拉刷新
                xRefreshView.setPullLoadEnable(false);//关闭加载更多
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
    //</editor-fold>

    //<editor-fold desc="刷新数据">
    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }
    //</editor-fold>

    //<editor-fold desc="请求列表数据数据">
    public void requestData() {

        // 请求接口参数
        JSONObject param = new JSONObject();
        // confirmStatusList [0, 1] sets which confirm states the server is asked to list.
        JSONArray status = new JSONArray();
        status.put(0);
        status.put(1);
        String uid = SharedPrefUtil.getUserId(getContext());
        try {
            // offset carries the page number pageNum, so the second page sends 1.
            param.put("offset", pageNum);
            param.put("sort", "createDate");
            param.put("userId", uid);
            param.put("confirmStatusList", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dataSource.getStringData(dataSource.myVisitorsList, param, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject responseObject) {

                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();

                try {
                    JSONArray array = responseObject.getJSONArray("data");
                    mLoadViewHelper.restore();

                    for (int i = 0; i < array.length(); i++) {
                        // Each array element is turned back into a string and converted into a
                        // MyVisitorsListInfo.
                        datas.add((MyVisitorsListInfo) JsonUtils.String2Object(array.get(i).toString(), MyVisitorsListInfo.class));
                    }
                    // datas.size() counts the rows from every page, so the empty view appears only
                    // when nothing has been loaded at all. An empty later page sets isLastPage and
                    // refreshes the adapter.
                    if (datas.size() == 0) showEmptyView();
                    else {
                        // Example: a page of 4 rows sets isLastPage, so the next load-more shows
                        // the toast and turns itself off without sending a request.
                        if (array.length() < 10) isLastPage = true;
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    if (getActivity() != null) {
                        Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onWbsCallFailed(String errorMsg) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                // Undoes the increment from onLoadMore; on page 0 there is nothing to undo.
                if (pageNum > 0) {
                    pageNum--;
                }
                // The reply can arrive after the fragment has detached, so the toast is shown only
                // while an activity is attached.
                if (getActivity() != null) {
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="处理Fragment生命周期">
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    //</editor-fold>
}
