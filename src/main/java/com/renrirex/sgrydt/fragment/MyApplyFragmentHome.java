/*
 * Shows a paged, pull-to-refresh list of applications requested with approvaType "0", and lets the
 * user approve or reject checked rows in one batch. onCreateView builds the views, the adapter and
 * an empty list, then starts a refresh. The refresh listener resets paging and calls requestData,
 * whose callback appends parsed rows to the data list behind the adapter. EventBus messages either
 * replace the filter held in msg or just force a refresh, and a successful batch approval posts
 * such a refresh message itself. Refresh, load-more and the response callbacks all share data,
 * pageNum and isLastPage, so refreshData must reset them before the first page of a new query.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the adapter's row callbacks, which either open a detail screen or recount the checked
 * rows.
 */
public class MyApplyFragmentHome extends Fragment implements View.OnClickListener, MyApplySelectRecyclerAdapter.OnClickListener {
    private ListView listView;
    private MyApplySelectRecyclerAdapter adapter;
    /**
     * Backing list handed to the adapter. It is changed in place (cleared on refresh, appended on
     * each page), so the adapter sees each change after notifyDataSetChanged.
     */
    private ArrayList<MyApplyListBean> data;
    private DataSource dataSource;
    /**
     * Page index sent as "offset": 0 for the first page and +1 per load-more. It is stepped back
     * after a failed request so the same page is retried.
     */
    private int pageNum;
    /**
     * Set once a response holds fewer than 10 rows; after that, load-more stops sending requests.
     */
    private boolean isLastPage;
    private LoadViewHelper mLoadViewHelper;
    /**
     * Current filter. It stays null until a matching EventBus message arrives, and its JSON array
     * is then sent as applyTypeList.
     */
    private MyApplyMsg msg;
    private XRefreshView xRefreshView;
    private LinearLayout bottomLayout;
    private CheckBox selectAll;
    private TextView selectCountTv;
    private EditText approveEdit;
    private TextView approveOk, approveNo;

    public static MyApplyFragmentHome newInstance() {
        return new MyApplyFragmentHome();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_apply_home, container, false);
        dataSource = new DataSource();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        // Triggers the listener's onRefresh, which runs refreshData, so the first page loads as
        // soon as the view exists.
        xRefreshView.startRefresh();
        return view;
    }

    @Subscribe
    public void onEventMainThread(MyApplyMsg myApplyMsg) {
        if (!myApplyMsg.isBackRefresh()) {
            if (myApplyMsg.isType()) {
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
        bottomLayout = view.findViewById(R.id.bottom_layout);
        selectAll = view.findViewById(R.id.checkbox_select_all);
        selectCountTv = view.findViewById(R.id.check_count);
        approveEdit = view.findViewById(R.id.ed_content);
        approveOk = view.findViewById(R.id.tv_approved_ok);
        approveNo = view.findViewById(R.id.tv_approved_no);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        // Pull-down always restarts from page 0. Pull-up asks for the next page until isLastPage
        // is set, then shows a toast and turns pull-up off; refreshData turns it back on.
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

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelecAllClick();
            }
        });
        approveOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveSelectData(true);
            }
        });
        approveNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveSelectData(false);
            }
        });
    }

    /**
     * 全选点击处理
     */
    private void onSelecAllClick() {
        // The checkbox's new state is applied to every row, so the counter shows either 0 or the
        // full row count (for example, 12 rows checked shows 12).
        boolean isChecked = selectAll.isChecked();
        for (int i = 0; i < adapter.getCount(); i++) {
            data.get(i).setChecked(isChecked);
        }
        adapter.notifyDataSetChanged();
        int count = 0;
        if (isChecked) {
            count = adapter.getCount();
        }
        selectCountTv.setText(String.format("已选%d个", count));
    }


    private void showEmptyView() {
        // Shows the empty placeholder 300 ms later with pull-up disabled. Tapping the placeholder
        // re-enables both directions and starts a refresh.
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
        data = new ArrayList<>();
        // The activity's page type sets the adapter's mode; the host must be a MyApplyActivity, or
        // the cast throws.
        adapter = new MyApplySelectRecyclerAdapter(data, getContext(), ((MyApplyActivity) getActivity()).getPageType());
        adapter.setApproveType(0);
        adapter.setOnClickListener(this);
        listView.setAdapter(adapter);
        // The batch-approval bar is made visible only when the "batchApproval" preference is true
        // and the page type is false (the approval list).
        if (SharedPrefUtil.getBoolean(getActivity(), "batchApproval", false)) {
            boolean approval = ((MyApplyActivity) getActivity()).getPageType();
            if (!approval) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears rows, selection, memo text and counter before requesting offset 0, because the
     * response callback only appends to data.
     */
    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        data.clear();
        adapter.notifyDataSetChanged();
        selectAll.setChecked(false);
        approveEdit.setText("");
        selectCountTv.setText("已选0个");
        requestData();
    }


    public void requestData() {
        String url = "";
        // applyTypeList is sent empty while no filter has been received.
        JSONArray jsonArray = new JSONArray();
        if (msg != null) {
            jsonArray = msg.getJsonArray();
        }
        JSONObject jsonObject = new JSONObject();
        String id = SharedPrefUtil.getUserId(getContext());
        try {
            jsonObject.put("applyTypeList", jsonArray);
            jsonObject.put("approvaType", "0");
            jsonObject.put("offset", pageNum);
            jsonObject.put("userId", id);
            boolean pageType = ((MyApplyActivity) getActivity()).getPageType();
            // A true page type requests the own-applications list. A false one requests the
            // approval list with a limit of 1000, so that list normally fits in one page.
            if (pageType) {
                url = dataSource.myApplyList;
            } else {
                url = dataSource.myApprovaList;
                //审批列表一次性请求1000条数据
                jsonObject.put("limit", 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
                    // Rows are appended in response order; if parsing throws midway, the rows
                    // added before the failure stay in the list.
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MyApplyListBean bean = (MyApplyListBean) JsonUtils.String2Object(jsonArray.get(i).toString(), MyApplyListBean.class);
                        data.add(bean);
                    }
                    // Checks the whole list, not just this page, so an empty later page after
                    // earlier rows does not show the empty view.
                    if (data.size() == 0) {
                        showEmptyView();
                        return;
                    }

                    // Fewer than 10 rows marks the last page: 7 rows set isLastPage, and the next
                    // pull-up only shows the toast. With 10 or more rows it stays false, so a
                    // pull-up requests offset 1.
                    if (jsonArray.length() < 10) {
                        isLastPage = true;
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    if (getActivity() != null) {
                        Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                // Undoes the increment made by onLoadMore so the next pull-up asks for the same
                // offset; offset 0 stays 0.
                if (pageNum > 0) {
                    pageNum--;
                }
                // getActivity is checked because the response can arrive after the fragment has
                // been detached.
                if (getActivity() != null) {
                    Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 审批当前选中的数据
     *
     * @param successStatus true:审批通过,false:驳回
     */
    public void approveSelectData(boolean successStatus) {
        // A blank memo is replaced by a fixed default text before sending.
        String content = approveEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            content = "无意见";
        }
        JSONArray jsonArray = new JSONArray();
        try {
            // Builds one JSON object per checked row, holding the row's apply id and type, the
            // stored user id and the shared memo. With nothing checked, a toast is shown and no
            // request is made.
            for (int i = 0; i < adapter.getCount(); i++) {
                MyApplyListBean bean = data.get(i);
                if (bean.isChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("businessId", bean.getApplyId());
                    jsonObject.put("businessType", bean.getType());
                    jsonObject.put("userId", SharedPrefUtil.getUserId(getActivity()));
                    jsonObject.put("memoText", content);
                    jsonArray.put(jsonObject);
                }
            }
            if (jsonArray.length() < 1) {
                Toast.makeText(getActivity(), "请选择您要审批的申请", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "";
        // true posts to the approve endpoint and false to the reject endpoint; the body is the
        // JSON array as a string.
        if (successStatus) {
            url = dataSource.batchCheck;
        } else {
            url = dataSource.batchNoCheck;
        }

        LoadingDialog.show(getActivity());
        dataSource.getStringData(url, jsonArray.toString(), new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject object) {
                LoadingDialog.dismiss();
                try {
                    int state = object.getInt("status");
                    // Status 1 means success. Posting a backRefresh message makes both list
                    // fragments, while registered, reload their current query, and the home screen
                    // is told to refresh through its broadcast. Any other status only shows the
                    // server message.
                    if (state == 1) {
                        MyApplyMsg m = new MyApplyMsg();
                        m.setBackRefresh(true);
                        EventBus.getDefault().post(m);
                        HomeFragment.sendHomeRefreshBroadcast(getActivity());
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onClick(Intent intent) {
        // A true page type (own applications) opens the detail as not approved and display-only;
        // otherwise it opens as approved.
        boolean pageType = ((MyApplyActivity) getActivity()).getPageType();
        if (pageType) {//我的申请
            intent.putExtra("approved", false);
            intent.putExtra("display", true);
        } else {
            intent.putExtra("approved", true);
        }
        startActivity(intent);
    }

    @Override
    public void onItemSelecedChange(int position) {
        int selectCount = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (data.get(i).isChecked()) {
                selectCount++;
            }
        }
        if (selectCount > 0 && selectCount == adapter.getCount()) {
            selectAll.setChecked(true);
        } else {
            selectAll.setChecked(false);
        }
        selectCountTv.setText(String.format("已选%d个", selectCount));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
