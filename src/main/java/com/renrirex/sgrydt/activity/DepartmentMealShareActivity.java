/*
 * Shows a paged, pull-to-refresh list of people a department meal can be shared with, topped by a
 * header row holding the last person shared to, which is read from SharedPrefUtil. refreshData
 * resets paging and clears the lists, then requestData fetches one page by GET. Its callback drops
 * stale responses and appends each item to datas, Alldatas and the raw AllDatajsonArray in the
 * same order. Tapping a row or the header opens a confirm dialog, and confirming calls
 * shareRequest, which saves the row as history, redraws the header through shareChange and posts
 * the share form. The query button toggles a text filter and reloads from page 0.
 */
package com.renrirex.sgrydt.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.DeptMealShareAdapter;
import com.renrirex.sgrydt.bean.ShareUserBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:部门餐分享界面。
 */
public class DepartmentMealShareActivity extends IBaseToolbarActivity {
    private XRefreshView xRefreshView;
    private ListView listView;
    private DeptMealShareAdapter adapter;
    /**
     * List handed to the adapter and indexed by showNormalDialog with the header-adjusted
     * position, so it is mutated in place rather than replaced.
     */
    private ArrayList<ShareUserBean> datas;
    /**
     * Receives the same beans as datas in requestData; when the filter is cancelled its contents
     * are copied back into datas.
     */
    private ArrayList<ShareUserBean> Alldatas;

    private LinearLayout ll_historical;
    private LinearLayout ll_historicalparent;
    private TextView tv_query;
    private EditText ed_querycontent;


    private DataSource dataSource;
    /**
     * Reset to false on refresh; set to true once the server returns a page shorter than pageSize,
     * after which load-more stops requesting further pages.
     */
    private boolean isLastPage; //是否是最后一页
    private int pageNum = 0; //当前页数
    private int pageSize = 30; //每页条数
    /**
     * Incremented by each requestData call; each callback compares its captured value with this
     * one, so a late reply from an earlier refresh or filter is dropped instead of appended.
     */
    private int requestSeq;
    /**
     * True while a filter is active; toggled by the query button.
     */
    private boolean isquery;


    private LoadViewHelper mLoadViewHelper;

    /**
     * Appended as the filter parameter of each page request; empty when no query is active.
     */
    private String filterString;
    /**
     * Raw JSON items of all loaded pages in load order, so index i matches datas index i;
     * shareRequest saves the item at the tapped position as share history.
     */
    private JSONArray AllDatajsonArray;
    TextView tv_userName;
    TextView tv_userId;
    TextView tv_useremp;
    TextView tv_nohistory;
    /**
     * Bean parsed from the stored share history and shown in the header; its PERSON_ID is used
     * when the header row is tapped.
     */
    private ShareUserBean chageShareUserBean;

    /**
     * Taken from the "empId" intent extra and sent as OBJECT_Key with every share.
     */
    private String empId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_department_meal_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        // initView must come first: initData sets the adapter on listView, registerListener uses
        // tv_query, and both views are found in initView.
        initView();
        initData();
        registerListener();
        // Puts the view into its refreshing state; the listener set in initView answers through
        // refreshData, which loads page 0.
        xRefreshView.startRefresh();
    }

    /**
     * 初始化控件。
     */
    private void initView() {
        initTitleBar();
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        tv_query = (TextView) findViewById(R.id.tv_query);
        ed_querycontent = (EditText) findViewById(R.id.ed_querycontent);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        // The header is added at list position 0, so every data row's list position is one higher
        // than its index in datas.
        View view = LayoutInflater.from(this).inflate(R.layout.share_header, null);
        tv_nohistory = (TextView) view.findViewById(R.id.tv_nohistory);
        ll_historicalparent= (LinearLayout) view.findViewById(R.id.ll_historicalparent);
        ll_historical = (LinearLayout) view.findViewById(R.id.ll_historical);
        tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_userId = (TextView) view.findViewById(R.id.tv_userId);
        tv_useremp = (TextView) view.findViewById(R.id.tv_useremp);
        listView.addHeaderView(view);

        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                // pageNum is raised before the request; if the request fails, requestData's
                // failure callback lowers it again. Once the last page is known, load-more is
                // turned off until refreshData turns it back on.
                if (!isLastPage) {
                    pageNum++;
                    requestData();
                } else {
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
        // Fills the header from the stored share history before any data is loaded.
        shareChange();
    }

    public void shareChange(){
        String historyData = SharedPrefUtil.getShareHistory(this);
        // Nothing has been shared yet, so the history row is hidden and the no-history text is
        // shown.
        if(TextUtils.isEmpty(historyData)){
            ll_historical.setVisibility(View.GONE);
            tv_nohistory.setVisibility(View.VISIBLE);
        }else{
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(historyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The stored JSON is round-tripped through JSONObject and parsed into a bean, whose
            // name, id in parentheses and position fill the header.
            chageShareUserBean = JsonUtils.String2Object(jsonObject.toString(),ShareUserBean.class);
            tv_userName.setText(chageShareUserBean.getFULL_NAME());
            tv_userId.setText("(" + chageShareUserBean.getPERSON_ID() + ")");
            tv_useremp.setText(chageShareUserBean.getPERFORMANCE_POSI());
            ll_historical.setVisibility(View.VISIBLE);
            tv_nohistory.setVisibility(View.GONE);

        }

    }


    private void initData() {
        empId = getIntent().getStringExtra("empId");
        // datas is handed to the adapter here; later code clears and refills this same list and
        // calls notifyDataSetChanged.
        datas = new ArrayList<>();
        Alldatas = new ArrayList<>();
        adapter = new DeptMealShareAdapter(this, datas);
        listView.setAdapter(adapter);
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one undoes the header offset: a tap on the header gives -1, which
                // showNormalDialog treats as the history entry, and a tap on the first data row
                // gives 0.
                showNormalDialog(position-1);
            }
        });
        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box does nothing while no filter is active, but the cancel tap is
                // always accepted.
                if(TextUtils.isEmpty(ed_querycontent.getText().toString()) && !isquery){
                    return;
                }
                // Entering query mode captures the typed text and relabels the button as cancel.
                // Leaving it empties the filter, refills datas from Alldatas and resets the box
                // and label.
                isquery = !isquery;
                if (isquery) {
                    filterString = ed_querycontent.getText().toString();
                    tv_query.setText("取消");
                } else {
                    filterString = "";
                    datas.clear();
                    datas.addAll(Alldatas);
                    adapter.notifyDataSetChanged();
                    ed_querycontent.setText("");
                    tv_query.setText("查询");
                }
                // Both branches reload from page 0 with the current filterString, which is empty
                // after a cancel.
                refreshData();
            }
        });
    }
    /**
     * 初始化标题栏控件。
     */
    public void initTitleBar() {
        setTitle("部门餐分享");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void showEmptyView() {
        // After a 300 ms delay, shows the empty view with load-more disabled; tapping that view
        // starts a fresh refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xRefreshView.setPullLoadEnable(false);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }


    //刷新数据
    public void refreshData() {
        // Starts over at page 0 and re-enables load-more, which may have been disabled after a
        // last page. AllDatajsonArray is not cleared here but is replaced in the success callback
        // when pageNum is 0.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true); //打开上拉加载
        datas.clear();
        adapter.notifyDataSetChanged();
        Alldatas.clear();
        requestData();
    }


    private void showNormalDialog(final int position){
        String text1 = "";
        String personid ="";
        // A negative position means the header row. Without stored history there is nothing to
        // share, so no dialog is shown; otherwise the header name and the history bean's id are
        // used.
        if(position<0){
            String historyData = SharedPrefUtil.getShareHistory(this);
            if(TextUtils.isEmpty(historyData)){
                return;
            }
            text1 = tv_userName.getText().toString();
            personid = chageShareUserBean.getPERSON_ID();

        }else {
            text1 = datas.get(position).getFULL_NAME();
            personid = datas.get(position).getPERSON_ID();
        }


        // Copied into a final local so the confirm listener can pass it to shareRequest along with
        // the same position.
        final String finalId = personid;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("分享");
        builder1.setMessage("确认将部门工作餐分享给“" + text1 + "(" + personid + ")”?");
        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                shareRequest(finalId, position);
            }
        });
        builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder1.show();
    }

    /**
     * 分享
     */
    public void shareRequest(String ID, int position) {
        String userId = SharedPrefUtil.getUserId(this); //当前用户ID
        FormBody.Builder builder = new FormBody.Builder();
        try {
            // Only list rows update the history: the raw JSON at the same index becomes the new
            // header entry. A header tap (-1) keeps the existing history. The history is written
            // before the post is sent, so it is kept even if the share fails.
            if (position >= 0) {
                SharedPrefUtil.putShareHistory(this, AllDatajsonArray.get(position).toString());
            }
            JSONObject customContent = new JSONObject();
            // The form carries the recipient, empId as OBJECT_Key, fixed reason and memo texts,
            // the current user and a small JSON customContent; any exception while building it
            // returns before anything is sent.
            customContent.put("type", "3");
            builder.add("USER_ID", ID);
            builder.add("OBJECT_Key", empId);
            builder.add("REASON", "部门工作餐分享");
            builder.add("MEMO_TEXT", "收到一份部门分享的工作餐");
            builder.add("CREATE_USER", userId);
            builder.add("customContent", customContent.toString());
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        // Redraws the header so it shows the history entry just saved.
        shareChange();
        Log.d("测试 111", "USER_ID:" + ID + "" +
                " OBJECT_Key:" + empId +
                " CREATE_USER:" + userId);
        Log.d("测试 url", dataSource.sendShareMsg);
        Log.d("测试 参数", builder.toString());

        // The loading dialog stays up until one of the two callbacks dismisses it.
        LoadingDialog.show(this);
        dataSource.getStringDataPost(dataSource.sendShareMsg, builder, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject data) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", data.toString());
                Toast.makeText(DepartmentMealShareActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", msg);
                Toast.makeText(DepartmentMealShareActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void requestData() {
        // Captures this request's sequence number for the stale-response checks in both callbacks.
        final int seq = ++requestSeq;
        String userId = SharedPrefUtil.getUserId(this);
        StringBuilder params = new StringBuilder("");
        // For example page 2 with no filter builds loginId=<id>&pageSize=30&currPage=2&filter=
        // with an empty filter value; page numbers start at 0.
        params.append("loginId=").append(userId).append("&")
                .append("pageSize=").append(pageSize).append("&")
                .append("currPage=").append(pageNum).append("&")
                .append("filter=");
        if (!TextUtils.isEmpty(filterString)) {
            params.append(filterString);
        }
        Log.d("测试 url", dataSource.getShareUsers);
        Log.d("测试 参数", params.toString());
        dataSource.getStringDataGet(dataSource.getShareUsers, params.toString(), new DataSource.StringCallBack() {

            @Override
            public void onWbsCallSuccess(JSONObject data) {
                // A newer request has been issued since this one, so its page is ignored.
                if (seq != requestSeq) return;
                try {
                    JSONArray pageArray = data.getJSONArray("data");
                    // keep the raw items of all loaded pages, index-aligned with datas
                    if (AllDatajsonArray == null || pageNum == 0) {
                        AllDatajsonArray = new JSONArray();
                    }
                    for(int i = 0;i<pageArray.length();i++){
                        JSONObject item = (JSONObject) pageArray.get(i);
                        AllDatajsonArray.put(item);
                        ShareUserBean category = JsonUtils.String2Object(item.toString(), ShareUserBean.class);
                        Alldatas.add(category);
                        datas.add(category);
                    }
                    // A short page marks the end: 30 items leave more to load, 12 items end
                    // paging. A full final page costs one extra request that returns 0 items and
                    // then sets the flag.
                    isLastPage = pageArray.length() < pageSize;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both indicators are stopped even when the reply could not be parsed.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
            }

            @Override
            public void onWbsCallFailed(String msg) {
                if (seq != requestSeq) return;
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again.
                if (pageNum > 0) pageNum--;
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Toast.makeText(DepartmentMealShareActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }


}
