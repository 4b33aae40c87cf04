/*
 * Searches wash records by a typed filter and pages the results into a list with pull-to-refresh
 * and load-more. The query button toggles between starting a query, which captures the filter and
 * calls refreshData, and cancelling, which clears the list and bumps queryGeneration. refreshData
 * resets the paging state and calls requestData, whose callbacks append rows, set isLastPage and
 * stop the refresh animations. Requests and callbacks share datas, pageNum and isLastPage, and a
 * reply whose captured generation no longer matches is dropped.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.WashRecordAdapter;
import com.renrirex.sgrydt.bean.WashRecordBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WashStateActivity下的查询界面
 */
public class WashProgressSearchActivity extends IBaseToolbarActivity {
    private DataSource dataSource;
    private String filterString;
    private XRefreshView xRefreshView;
    private ArrayList<WashRecordBean> datas;
    private String empId;
    private LoadViewHelper mLoadViewHelper;
    private ListView listView;
    private WashRecordAdapter adapter;
    private boolean isLastPage;
    /**
     * Zero-based page index sent as currPage; onLoadMore raises it before each request and a
     * failed request lowers it again.
     */
    private int pageNum = 0;
    /**
     * Rows per page; a reply with fewer rows than this marks the last page, e.g. 12 rows against
     * 30 sets isLastPage while 30 rows allows another load.
     */
    private int pageSize = 30;

    private EditText ed_querycontent;
    private TextView tv_query;
    /**
     * True while a query is active; it decides whether the query button starts or cancels, and the
     * button label follows it.
     */
    private boolean isquery;
    /**
     * Bumped when a query is cancelled, so replies to requests issued before it are ignored.
     */
    private int queryGeneration;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_progress_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        initView();
        initData();
        registerListener();
    }

    private void initView() {
        initTitleBar();
        listView = ((ListView) findViewById(R.id.listView));
        mLoadViewHelper = new LoadViewHelper(listView);

        tv_query = (TextView) findViewById(R.id.tv_query);
        ed_querycontent = (EditText) findViewById(R.id.ed_querycontent);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // isLastPage is set only in the success callback, so a failed request leaves it
                // false; the failure callback steps the page back so the next pull retries it.
                if (!isLastPage) {
                    pageNum++;
                    requestData();

                } else {
                    // Past the last page the load-more pull is turned off; refreshData turns it
                    // back on.
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    private void initData() {
        empId = getIntent().getStringExtra("empId");
        datas = new ArrayList<>();
        // The adapter is built on the datas list, so each clear or add on datas followed by
        // notifyDataSetChanged is what the list shows.
        adapter = new WashRecordAdapter(this, datas);
        listView.setAdapter(adapter);
    }

    private void registerListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an empty box and no active query the click does nothing; once a query is
                // active, a click always cancels, whatever the box holds.
                if (TextUtils.isEmpty(ed_querycontent.getText().toString()) && !isquery) {
                    return;
                }
                isquery = !isquery;
                if (isquery) {
                    // The filter is captured at query time, so editing the box between pages
                    // does not change it.
                    filterString = ed_querycontent.getText().toString();
                    tv_query.setText("取消");
                    refreshData();
                } else {
                    // Cancelling clears the list without a request; a reply still in flight is
                    // ignored when it arrives.
                    queryGeneration++;
                    filterString = "";
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    ed_querycontent.setText("");
                    tv_query.setText("查询");

                }

            }
        });

        //传递参数到详情页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(WashProgressSearchActivity.this, WashDetailActivity.class);
                // Rows match datas by position, so the clicked row's status and washing id are
                // handed to the detail screen under the keys status and id.
                intent.putExtra("status", datas.get(i).getSTATUS_C());
                intent.putExtra("id", datas.get(i).getWASHING_ID());
                startActivity(intent);
            }
        });
    }

    public void initTitleBar() {
        setTitle("衣物进度查询");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Resets paging to page 0, re-enables load-more, empties the list at once and requests the
     * first page; a pull-to-refresh reuses the last captured filter, which is empty after a
     * cancel.
     */
    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    /**
     * 根据url请求数据
     */
    public void requestData() {
        // filter= is always sent, empty when there is no query. The filter value is URL-encoded;
        // the other values are concatenated as is.
        String params = "loginId=" + SharedPrefUtil.getUserId(this) + "&pageSize=" + pageSize + "&currPage=" + pageNum + "&filter=";
        if (!TextUtils.isEmpty(filterString)) {
            params += Uri.encode(filterString);
        }
        // The generation at send time, which both callbacks compare with the current one to
        // recognise a reply to a cancelled query.
        final int gen = queryGeneration;
        Log.d("测试 url", dataSource.getAllWashing);
        Log.d("测试 参数", params.toString());
        dataSource.getStringDataGet(dataSource.getAllWashing, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                Log.d("测试 返回数据", result.toString());
                // A stale reply only stops the animations and leaves the list and paging
                // untouched, so rows from a cancelled query never reappear.
                if (gen != queryGeneration) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                try {
                    JSONArray jsonArray = result.getJSONArray("data");
                    WashRecordBean bean;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject infoData = (JSONObject) jsonArray.get(i);
                        // Each element is converted to a WashRecordBean through its JSON text and
                        // appended after the rows already shown.
                        bean = (WashRecordBean) JsonUtils.String2Object(infoData.toString(), WashRecordBean.class);
                        datas.add(bean);
                    }
                    if (jsonArray.length() < pageSize) {
                        isLastPage = true;
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
            }

            @Override
            public void onWbsCallFailed(String msg) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                // Only a failure for the current query rolls the page back, and never below 0, so
                // a failed first page stays at 0.
                if (gen == queryGeneration && pageNum > 0) {
                    pageNum--;
                }
                Toast.makeText(WashProgressSearchActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }
}
