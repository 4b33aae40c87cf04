/*
 * Shows a paged list of wash-point status rows for the logged-in user, loading the first page on
 * open and further pages on pull-up. onCreate sets up the views, the listeners and the adapter and
 * only then starts a refresh, whose listener calls refreshData; refreshData resets paging and
 * calls requestData, and load-more raises pageNum before calling it. The title bar's right button
 * opens WashProgressSearchActivity for searching.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.WashStateAdapter;
import com.renrirex.sgrydt.bean.WashStateBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:收发点现状界面
 */
public class WashStateActivity extends IBaseToolbarActivity {

    private DataSource dataSource;
    private XRefreshView xRefreshView;
    private ArrayList<WashStateBean> datas;
    private ListView listView;
    private WashStateAdapter adapter;
    private LoadViewHelper mLoadViewHelper;
    /**
     * Set on the first reply with fewer than pageSize rows and cleared only by refreshData.
     */
    private boolean isLastPage;
    private int pageNum = 0;
    /**
     * With 10 rows per page, a reply of 10 rows allows another load, while 9 or fewer marks the
     * last page.
     */
    public final int pageSize = 10;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wash_state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        initView();
        initLienter();
        initData();
        // Called after initLienter and initData so the refresh listener is installed and datas
        // exists when the refresh starts.
        xRefreshView.startRefresh();
    }

    private void initView() {
        initTitleBar();
        listView = ((ListView) findViewById(R.id.listView));
        mLoadViewHelper = new LoadViewHelper(listView);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
    }

    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        // Load-more is re-enabled here because reaching the last page turns it off.
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    private void initLienter() {
        setTitleRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WashStateActivity.this, WashProgressSearchActivity.class);
                startActivity(intent);
            }
        });

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                if (!isLastPage) {
                    // The page is advanced before the request. A failed request rolls it back, so
                    // a retry fetches the same page again.
                    pageNum++;
                    requestData();
                } else {
                    // Past the last page the user is told everything is loaded, and the load-more
                    // pull stays off until the next refresh.
                    Toast.makeText(WashStateActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    private void initData() {
        datas = new ArrayList<>();
        adapter = new WashStateAdapter(this, datas);
        listView.setAdapter(adapter);
    }

    /**
     * 根据url请求数据
     */
    public void requestData() {
        // Paging values are concatenated into a query string, with pageNum as the zero-based page
        // index.
        String params = "loginId=" + SharedPrefUtil.getUserId(WashStateActivity.this) + "&pageSize=" + pageSize + "&currpage=" + pageNum;
        Log.d("测试 url",dataSource.washStateList);
        Log.d("测试 参数",params);
        dataSource.getStringDataGet(dataSource.washStateList, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject result) {
                // The animations stop before parsing, so they end even if the parsing below
                // throws.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据",result.toString());
                try {
                    JSONArray jsonArray = result.getJSONArray("data");
                    WashStateBean bean;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject infoData = (JSONObject) jsonArray.get(i);
                        bean = (WashStateBean) JsonUtils.String2Object(infoData.toString(), WashStateBean.class);
                        // Rows are appended, so after a refresh, which cleared datas, the list
                        // holds page 0 and each later page in order.
                        datas.add(bean);
                    }
                    if (jsonArray.length() < pageSize) {
                        isLastPage = true;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(WashStateActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回出错",msg);
                // Never below 0, so a failed first page is retried as page 0.
                if (pageNum > 0) {
                    pageNum--;
                }
                Toast.makeText(WashStateActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    public void initTitleBar() {
        setTitle("收发点现状");
        showTitleLeftButton();
        showTitleRightButton();
        setTitleRightButtonText("进度查询");
        setTitleRightButtonImg(0);
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
