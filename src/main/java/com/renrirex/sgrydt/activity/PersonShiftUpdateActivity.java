/*
 * Shows a paged, searchable list of people whose shift can be changed, and tapping a row opens
 * UpdateShiftsActivity with that person's "personId" and "personName". onCreate starts a refresh
 * whose listener calls refreshData, which resets the paging state, clears the list and requests
 * page 0; load-more increments pageNum before requesting again. Search text is copied into
 * whereString as the user types, but a new search runs only on the keyboard action. Pages hold 30
 * rows, and a shorter page marks the end.
 */
package com.renrirex.sgrydt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.PersonShiftUpdateListAdapter;
import com.renrirex.sgrydt.bean.UpdateShiftPersonBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonShiftUpdateActivity extends IBaseToolbarActivity {

    private XRefreshView xRefreshView;
    private ListView listView;
    private TextView tv_empty;
    private LoadViewHelper mLoadViewHelper;
    private EditText ed_search;
    private PersonShiftUpdateListAdapter adapter;
    /**
     * Set when a response returns fewer than 30 rows; load-more then stops asking the server and
     * turns itself off.
     */
    private boolean isLastPage;

    private InputMethodManager imm;
    /**
     * Search text sent as "personIdOrName"; it stays null until the user types and is sent as it
     * stands.
     */
    private String whereString;

    /**
     * Page counter, incremented by one for each load-more and sent as "offset"; refreshData resets
     * it to 0.
     */
    private int pageNum;

    /**
     * List shared with the adapter and read by the row click handler; responses append to it.
     */
    private List<UpdateShiftPersonBean> data;

    private DataSource dataSource;

    /**
     * Bumped by refreshData; responses from requests made under an earlier value are ignored.
     */
    private int requestGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        initView();
        initData();
        // Triggers the listener's onRefresh, which runs refreshData for the first page.
        xRefreshView.startRefresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_person_shift_update;
    }

    private void initView() {
        initTitleBar();
        data = new ArrayList<>();
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        ed_search = (EditText) findViewById(R.id.ed_search);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ed_search.setOnEditorActionListener(new EdSearchLisenter());
        ed_search.addTextChangedListener(new MyTexWatcher());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mLoadViewHelper = new LoadViewHelper(listView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonShiftUpdateActivity.this, UpdateShiftsActivity.class);
                // The row position indexes data directly, so the list and the adapter must stay
                // the same object.
                intent.putExtra("personId",data.get(position).getUc());
                intent.putExtra("personName",data.get(position).getUn());
                startActivity(intent);
            }
        });
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            // Before the last page, advances pageNum and appends the next page; after it, shows a
            // notice and disables pull-to-load until the next refresh.
            @Override
            public void onLoadMore(boolean isSilence) {
                if (!isLastPage) {
                    pageNum++;
                    requestData();
                } else {
                    Toast.makeText(PersonShiftUpdateActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);

                }
            }
        });
    }

    /**
     * Replaces the list created in initView, so the adapter and the click handler both use this
     * instance.
     */
    private void initData() {
        data = new ArrayList<>();
        adapter = new PersonShiftUpdateListAdapter(this, data);
        listView.setAdapter(adapter);
    }

    /**
     * Clearing the list before requesting means the response appends to an empty list; load-more
     * is turned back on because the last-page or error path may have disabled it.
     */
    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        data.clear();
        adapter.notifyDataSetChanged();
        requestGeneration++;
        requestData();
    }

    private void initTitleBar() {
        showTitleLeftButton();
        setTitle("修改班制");
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Requests one page for the current search; the limit of 30 must match the last-page check in
     * the success handler.
     */
    public void requestData() {
        final int generation = requestGeneration;
        JSONObject params = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        try {
            params.put("personIdOrName", whereString);
            params.put("offset",pageNum);
            params.put("userId",userId);
            params.put("limit",30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 参数", params.toString());
        dataSource.getStringData(dataSource.updatePersonList, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                if (generation != requestGeneration) {
                    return;
                }
                // Both refresh and load-more indicators are stopped because this one callback
                // serves both gestures.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", response.toString());
                try {
                    mLoadViewHelper.restore();
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0 ; i < jsonArray.length(); i++){
                        UpdateShiftPersonBean bean = (UpdateShiftPersonBean) JsonUtils.String2Object(jsonArray.get(i).toString(), UpdateShiftPersonBean.class);
                        data.add(bean);
                    }
                    // An empty overall list swaps the refresh view for the empty text; with rows
                    // present the adapter is told to redraw.
                    if (data.size() == 0) {
                        tv_empty.setVisibility(View.VISIBLE);
                        xRefreshView.setVisibility(View.GONE);
                    } else {
                        tv_empty.setVisibility(View.GONE);
                        xRefreshView.setVisibility(View.VISIBLE);
                        // For example, with 42 matches page 0 returns 30 rows and page 1 returns
                        // 12, so 12 < 30 marks the last page.
                        if (jsonArray.length() < 30) {
                            isLastPage = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    showEmptyView();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                    Toast.makeText(PersonShiftUpdateActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                if (generation != requestGeneration) {
                    return;
                }
                showEmptyView();
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                xRefreshView.setPullLoadEnable(false);
                Toast.makeText(PersonShiftUpdateActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 延迟显示空视图，点击后重新刷新
     */
    private void showEmptyView() {
        // After 300 ms, disables load-more and shows an empty placeholder whose tap re-enables
        // both gestures and restarts a refresh.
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
     * Only records the current search text; no request is made until the editor action or a later
     * refresh.
     */
    class MyTexWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            whereString = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Any editor action reads the field, hides the keyboard and restarts from page 0 with the new
     * text; returning true consumes the action.
     */
    class EdSearchLisenter implements TextView.OnEditorActionListener{

        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            whereString = v.getText().toString();
            Log.d("Search事件:", whereString);
            imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
            refreshData();
            return true;
        }
    }
}
