/*
 * Lists work-guide entries fetched page by page, optionally filtered by title text typed in the
 * search box, and opens EnclosureActivity for a tapped entry. Every fetch goes through getData,
 * which builds a JSON body from pageNum, pageCount and the search text. Its success callback
 * replaces the adapter's entries for page 0 or appends them for later pages, then advances
 * pageNum. A refresh, whether started by a pull, by onCreate or by Enter in the search box, first
 * resets pageNum to 0, while load-more calls getData with the current page.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.WorkGuideAdapter;
import com.renrirex.sgrydt.bean.WorkGuideBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：办事指南
 */
public class WorkGuideActivity extends BaseToolbarActivity {
    private XRefreshView xRefreshView;
    private ListView listView;
    private LoadViewHelper mLoadViewHelper;
    private EditText searchView;
    private DataSource dataSource;
    private WorkGuideAdapter adapter;

    /**
     * Count of pages loaded so far; it is sent as offset and advanced only after a successful
     * reply that has a data field.
     */
    private int pageNum = 0;
    /**
     * Sent as limit; a page shorter than this turns load-more off, e.g. 18 entries against 30.
     */
    private int pageCount = 30;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_work_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        searchView = (EditText) findViewById(R.id.search_view);
    }

    private void initListener() {
        xRefreshView.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only once a full page has arrived.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedContent(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 0;
                getData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getData();
            }
        });
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acting only on key release keeps one Enter press from starting two refreshes;
                // startRefresh drives the refresh listener, which restarts from page 0.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    xRefreshView.startRefresh();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The entry is taken from the adapter, which holds the entries after each replace
                // or add.
                WorkGuideBean bean = (WorkGuideBean) adapter.getItem(position);
                Intent intent = new Intent(WorkGuideActivity.this, EnclosureActivity.class);
                intent.putExtra("data", bean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        setTitle("办事指南");
        showLeftText(R.mipmap.title_back, "返回");
        dataSource = new DataSource();
        adapter = new WorkGuideAdapter(new ArrayList<WorkGuideBean>());
        listView.setAdapter(adapter);
        // Runs after the adapter is set, so the first page has a list to go into.
        xRefreshView.startRefresh();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {
    }

    private void getData() {
        try {
            // The search text is read on every fetch, so editing the box between pages changes the
            // filter for later pages; empty text sends no title key at all.
            String search = searchView.getText().toString();
            JSONObject params = new JSONObject();
            params.put("offset", pageNum);
            params.put("limit", pageCount);
            if (!TextUtils.isEmpty(search)) {
                params.put("title", search);
            }
            dataSource.getStringData(dataSource.workGuideUrl, params.toString(), new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject result) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    // A null result, or one without data, only stops the animations; the list and
                    // pageNum stay as they were.
                    if (result != null) {
                        try {
                            if (result.has("data")) {
                                Type type = new TypeToken<List<WorkGuideBean>>() {
                                }.getType();
                                // A JSON null for data makes list null, so it is replaced by an
                                // empty list.
                                List<WorkGuideBean> list = new Gson().fromJson(result.getString("data"), type);
                                if (list == null) {
                                    list = new ArrayList<WorkGuideBean>();
                                }
                                // pageNum 0 means a refresh, so the new page replaces the old
                                // entries instead of being appended.
                                if (pageNum == 0) {
                                    adapter.replaceDataList(list);
                                } else {
                                    adapter.addDataList(list);
                                }
                                // pageNum advances even for an empty list; after a refresh it
                                // becomes 1, so the next load-more sends offset 1.
                                pageNum++;
                                if (list.size() < pageCount) {
                                    xRefreshView.setPullLoadEnable(false);
                                } else {
                                    xRefreshView.setPullLoadEnable(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onWbsCallFailed(String msg) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    showLongToast(msg);
                }
            });
        } catch (JSONException e) {
            // Only building the JSON body can throw here, and then no request is sent.
            e.printStackTrace();
        }
    }
}
