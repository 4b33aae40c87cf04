/*
 * Shows a paged, pull-to-refresh list requested with approvaType "1", without batch actions.
 * newInstance can pass "leave" under the "leave" argument key, which makes initData preset a
 * filter of type false holding the single value 1. Refresh, load-more and the response callback
 * share data, pageNum and isLastPage in the same way as MyApplyFragmentHome. EventBus messages
 * with isType false replace the filter, while backRefresh messages just reload.
 */
package com.renrirex.sgrydt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.MyApplyActivity;
import com.renrirex.sgrydt.adapter.MyApplySelectRecyclerAdapter;
import com.renrirex.sgrydt.bean.MyApplyListBean;
import com.renrirex.sgrydt.bean.MyApplyMsg;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplyFragmentSelect extends Fragment implements MyApplySelectRecyclerAdapter.OnClickListener {
    private ListView listView;
    private MyApplySelectRecyclerAdapter adapter;
    private ArrayList<MyApplyListBean> data;
    private DataSource dataSource;
    private int pageNum;
    private boolean isLastPage;
    private LoadViewHelper mLoadViewHelper;
    private MyApplyMsg msg;
    private XRefreshView xRefreshView;

    /**
     * The argument is stored under the key "leave"; only the exact value "leave" has any effect,
     * in initData.
     */
    public static MyApplyFragmentSelect newInstance(String type) {
        MyApplyFragmentSelect fragment = new MyApplyFragmentSelect();
        Bundle bundle = new Bundle();
        bundle.putString("leave", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as MyApplyFragmentHome but binds only the list and the refresh
        // view, so the batch bar stays as the layout defines it.
        View view = inflater.inflate(R.layout.fragment_my_apply_home, container, false);
        dataSource = new DataSource();
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        xRefreshView.startRefresh();
        return view;
    }

    @Subscribe
    public void onEventMainThread(MyApplyMsg myApplyMsg) {
        if (!myApplyMsg.isBackRefresh()) {
            if (!myApplyMsg.isType()) {
                this.msg = myApplyMsg;
                xRefreshView.startRefresh();
            }
        } else {
            xRefreshView.startRefresh();
        }
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.listView);
        xRefreshView = view.findViewById(R.id.xRefreshView);
        mLoadViewHelper = new LoadViewHelper(listView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        // Same paging scheme: pull-down restarts at offset 0, and pull-up advances pageNum until a
        // short page sets isLastPage. Pull-up is then disabled until the next refresh.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                if (!isLastPage) {
                    pageNum += 1;
                    requestData();
                } else {
                    Toast.makeText(getActivity(), "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    private void showEmptyView() {
        // Delays the empty placeholder by 300 ms; tapping it restores both pull directions and
        // refreshes.
        new Handler().postDelayed(new Runnable() {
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

    private void initData() {
        if (getArguments() != null) {
            String type = getArguments().getString("leave");
            // The preset filter is built before the first refresh in onCreateView, so even the
            // first request carries applyTypeList [1]. A later EventBus filter replaces it.
            if (!TextUtils.isEmpty(type) && type.equals("leave")) {//如果是请假
                MyApplyMsg msg = new MyApplyMsg();
                JSONArray array = new JSONArray();
                msg.setType(false);
                array.put(1);
                msg.setJsonArray(array);
                this.msg = msg;
            }
        }
        data = new ArrayList<>();
        adapter = new MyApplySelectRecyclerAdapter(data, getContext(), ((MyApplyActivity) getActivity()).getPageType());
        adapter.setOnClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Resets paging and clears the rows first, because the response callback only appends.
     */
    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        data.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }


    public void requestData() {
        JSONArray jsonArray = new JSONArray();
        if (msg != null) {
            jsonArray = msg.getJsonArray();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String userId = SharedPrefUtil.getUserId(getActivity());
            jsonObject.put("applyTypeList", jsonArray);
            // No limit is sent here in either page type, unlike MyApplyFragmentHome's approval
            // mode.
            jsonObject.put("approvaType", "1");
            jsonObject.put("offset", pageNum);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String url = "";
        // A true page type requests the own-applications list; a false one requests the approval
        // list.
        boolean pageType = ((MyApplyActivity) getActivity()).getPageType();
        if (pageType) {//我的申请
            url = dataSource.myApplyList;
        } else {//审批
            url = dataSource.myApprovaList;
        }
        Log.d("测试 url", url);
        Log.d("测试 参数", jsonObject.toString());
        dataSource.getStringData(url, jsonObject, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject object) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", object.toString());
                try {
                    mLoadViewHelper.restore();
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MyApplyListBean bean = (MyApplyListBean) JsonUtils.String2Object(jsonArray.get(i).toString(), MyApplyListBean.class);
                        data.add(bean);
                    }
                    // The whole list is checked, so an empty later page after earlier rows keeps
                    // those rows shown.
                    if (data.size() == 0) {
                        showEmptyView();
                        return;
                    }

                    // Fewer than 10 rows ends paging; for example, a page of 4 rows sets
                    // isLastPage.
                    if (jsonArray.length() < 10) {
                        isLastPage = true;
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // The refresh indicators were already stopped before parsing, so only a toast
                    // follows here.
                    Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(Intent intent) {
        // Both page types add approved=false before the detail screen is opened.
        boolean pageType = ((MyApplyActivity) getActivity()).getPageType();
        if (pageType) {//我的申请
            intent.putExtra("approved", false);
        } else {
            intent.putExtra("approved", false);
        }
        startActivity(intent);
    }

    @Override
    public void onItemSelecedChange(int position) {

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
