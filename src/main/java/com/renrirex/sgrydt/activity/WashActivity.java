/*
 * Shows the signed-in user's wash records as a paged list with pull-to-refresh and
 * pull-to-load-more. A refresh resets the page counter, clears the list and asks for page 0; each
 * load-more asks for the next page and appends its rows. A page with fewer than pageSize rows
 * marks the end, and the next load-more then shows a toast and turns load-more off until a
 * refresh. Tapping a row opens its detail screen with the record's status and id.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import org.json.JSONObject;

public class WashActivity extends IBaseToolbarActivity {
    private XRefreshView xRefreshView;
    private ListView listView;
    private WashRecordAdapter adapter;
    private LoadViewHelper mLoadViewHelper;
    private DataSource dataSource;
    private ArrayList<WashRecordBean> datas;
    private int pageNum = 0;
    public final int pageSize = 10;
    /**
     * Shared by the refresh and load-more paths; refreshData is the only place that sets it back
     * to false.
     */
    private boolean isLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        initView();
        initLienter();
        initData();
        // The refresh callback started here uses datas and adapter, so initData must run before
        // this line.
        xRefreshView.startRefresh();
    }

    private void initView() {
        initTitleBar();
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);//开启下拉刷新功能。
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);//设置刷新的内容是否跟随移动。
    }

    public void refreshData() {
        // Clearing before the request makes a refresh replace the list rather than append to it.
        // Load-more is turned back on because reaching the last page turns it off.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    private void initLienter() {

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                if (!isLastPage) {
                    // pageNum is advanced before the request, so the pages asked for run 0, 1, 2
                    // and so on. A failed load-more rolls it back.
                    pageNum++;
                    requestData();
                } else {
                    Toast.makeText(WashActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(WashActivity.this,WashDetailActivity.class);
                // The tapped position indexes datas directly, the list the adapter was built over.
                intent.putExtra("status", datas.get(position).getSTATUS_C());
                intent.putExtra("id", datas.get(position).getWASHING_ID());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        datas = new ArrayList<>();
        adapter = new WashRecordAdapter(this, datas);
        listView.setAdapter(adapter);
    }

    public void requestData() {
        // The query string is built by hand, for example loginId=<user id>&pageSize=10&currpage=0
        // for the first page; currpage is the zero-based pageNum.
        String params ="loginId=" + SharedPrefUtil.getUserId(this) + "&pageSize="+pageSize+"&currpage="+pageNum;
        Log.d("测试 url",dataSource.getWashing);
        Log.d("测试 参数",params);
        dataSource.getStringDataGet(dataSource.getWashing, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject responseObject) {
                // Both indicators are stopped, whichever gesture started the request.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", responseObject.toString());
                try {
                    JSONArray data = responseObject.getJSONArray("data");
                    mLoadViewHelper.restore();
                    for (int i = 0; i < data.length(); i++) {
                        WashRecordBean requestBean = (WashRecordBean) JsonUtils.String2Object(((JSONObject) data.get(i)).toString(), WashRecordBean.class);
                        datas.add(requestBean);
                    }
                    // A full page of 10 rows leaves isLastPage false. A page of 7 sets it, so the
                    // next load-more shows the end toast instead of sending a request.
                    if (data.length() < pageSize) {
                        isLastPage = true;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(WashActivity.this , "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回出错", message);
                // At page 0 (a refresh) there is nothing to roll back.
                if (pageNum > 0) {
                    pageNum--;
                }
                Toast.makeText(WashActivity.this , message, Toast.LENGTH_LONG).show();
            }
        }, true);
    }


    public void initTitleBar() {
        setTitle("洗涤记录");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wash;
    }
}
