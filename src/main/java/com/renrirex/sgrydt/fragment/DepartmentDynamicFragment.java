/*
 * Lists department users for one of four dynamic kinds on a given date, paged in an XRefreshView
 * pull-to-refresh list. Arguments give the kind, date and department. onActivityCreated runs
 * initData after onCreateView has found the views, and initData creates the adapter and starts a
 * refresh. The refresh listener resets pageNum to 0 and calls getDataByPage. That method picks the
 * endpoint by kind and posts the user, page, size, date and department. On success it replaces or
 * appends adapter rows, advances pageNum and enables load-more only while pages come back full.
 * Empty first pages and failures show a delayed empty view whose click starts a new refresh.
 */
package com.renrirex.sgrydt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.DepartmentUserAdapter;
import com.renrirex.sgrydt.bean.DepartmentUser;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 部门动态
 */
public class DepartmentDynamicFragment extends Fragment {

    public static final int DYNAMIC_TYPE_SIGN = 0;    /* 考勤动态 */
    public static final int DYNAMIC_TYPE_UNSIGN = 1;  /* 未签到 */
    public static final int DYNAMIC_TYPE_BUSINESS = 2;/* 出差动态 */
    public static final int DYNAMIC_TYPE_LEAVE = 3;   /* 请假动态 */

    private String date;
    private String department;
    /**
     * Sent as "offset" but incremented once per non-empty page, so it counts pages rather than
     * rows: after a first full page the next request sends 1.
     */
    private int pageNum;
    /**
     * Sent as "limit"; a page with fewer rows than this ends paging.
     */
    private int pageSize = 50;
    private int dynamicType;
    /**
     * Set after each successful page; onLoadMore fetches only while this is false.
     */
    private boolean isLastPage;

    private XRefreshView xRefreshView;
    private LoadViewHelper mLoadViewHelper;
    private ListView listView;
    private DepartmentUserAdapter userAdapter;

    private DataSource dataSource;

    /**
     * Required no-argument constructor; values arrive through newInstance's arguments.
     */
    public DepartmentDynamicFragment() {
    }

    public static DepartmentDynamicFragment newInstance(int dynamicType, String date, String department) {
        DepartmentDynamicFragment fragment = new DepartmentDynamicFragment();
        Bundle args = new Bundle();
        args.putInt("dynamicType", dynamicType);
        args.putString("date", date);
        args.putString("department", department);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dynamicType = getArguments().getInt("dynamicType");
            date = getArguments().getString("date");
            department = getArguments().getString("department");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_dynamic, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        listView = (ListView) view.findViewById(R.id.listView);
        //设置数据为空或者请求错误时点击重试的View
        mLoadViewHelper = new LoadViewHelper(listView);
    }

    private void initListener() {
        xRefreshView.setPullRefreshEnable(true);//设置是否可以下拉刷新
        // Load-more starts off and is enabled only after a page returns pageSize rows.
        xRefreshView.setPullLoadEnable(false);//设置是否可以上拉加载更多
        xRefreshView.setPinnedContent(true);//设置是否是固定的内容（列表，网格等等）
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {//下拉刷新
                // Resetting to 0 makes the next success replace the adapter's rows instead of
                // appending.
                pageNum = 0;
                getDataByPage();
            }

            @Override
            public void onLoadMore(boolean isSilence) {//上啦加载更多
                if (!isLastPage) {
                    getDataByPage();
                } else {
                    // When no pages remain, the pending load is stopped and load-more is turned
                    // off.
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);//设置是否可以上拉加载更多

                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here so the views from onCreateView exist and getActivity is available for the user
        // id.
        initData();
    }

    private void initData() {
        dataSource = new DataSource();
        pageNum = 0;
        pageSize = 50;
        userAdapter = new DepartmentUserAdapter(new ArrayList<DepartmentUser>());
        listView.setAdapter(userAdapter);
        // Starts the refresh that loads the first page through onRefresh.
        xRefreshView.startRefresh();
    }

    /**
     * Changes only the date; kind and department stay as created, and the refresh restarts from
     * page 0.
     */
    public void refreshData(String date) {
        this.date = date;
        xRefreshView.startRefresh();
    }

    private void getDataByPage() {

        String url;
        // The sign kind uses a literal path and the other kinds use DataSource fields; an unknown
        // kind falls back to the unsigned list.
        switch (dynamicType) {
            case DYNAMIC_TYPE_SIGN:
                url = "mkq/mkqDistribution/querySignlist";
                break;
            case DYNAMIC_TYPE_UNSIGN:
                url = dataSource.queryNosignlist;
                break;
            case DYNAMIC_TYPE_BUSINESS:
                url = dataSource.queryEvectionList;
                break;
            case DYNAMIC_TYPE_LEAVE:
                url = dataSource.queryVacationList;
                break;
            default:
                url = dataSource.queryNosignlist;
                break;
        }

        // Covers building the JSON body and starting the request; a failure here is only printed
        // and the refresh indicator is not stopped.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", SharedPrefUtil.getUserId(getActivity()));
            jsonObject.put("offset", pageNum);
            jsonObject.put("limit", pageSize);
            jsonObject.put("statisticDate", date);
            jsonObject.put("departmentName", department);

            dataSource.getStringData(url, jsonObject, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject object) {
                    // Both indicators are stopped whichever one started the request.
                    xRefreshView.stopRefresh();//销毁下拉刷新
                    xRefreshView.stopLoadMore();//销毁上啦加载
                    try {
                        mLoadViewHelper.restore();
                        // The reply must hold a "data" array; if it is missing or holds a
                        // non-object, the catch below shows a toast and the empty view.
                        JSONArray array = object.getJSONArray("data");
                        List<DepartmentUser> messageInfos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            DepartmentUser departmentUser = convert2DepartmentUser(jsonObject);
                            messageInfos.add(departmentUser);
                        }
                        // An empty first page shows the empty view and clears the old adapter
                        // contents. An empty later page changes nothing.
                        if (pageNum == 0) {
                            if (messageInfos.size() < 1) {
                                userAdapter.replaceDataList(messageInfos);
                                showEmptyView();
                            } else {
                                // pageNum advances only on a non-empty page, so an empty reply
                                // does not skip a page.
                                pageNum++;
                                userAdapter.replaceDataList(messageInfos);
                            }

                        } else {
                            if (messageInfos.size() > 0) {
                                pageNum++;
                                userAdapter.addDataList(messageInfos);
                            }
                        }

                        // With 50 rows load-more stays on; with 12, or none on a later page, this
                        // is the last page and load-more is turned off.
                        if (messageInfos.size() < pageSize) {
                            isLastPage = true;
                            xRefreshView.setPullLoadEnable(false);//设置是否可以上拉加载更多
                        } else {
                            isLastPage = false;
                            xRefreshView.setPullLoadEnable(true);//设置是否可以上拉加载更多
                        }
                    } catch (Exception e) {
                        showToast("数据结构错误");
                        e.printStackTrace();
                        showEmptyView();
                    }
                }

                @Override
                public void onWbsCallFailed(String error) {
                    LoadingDialog.dismiss();
                    xRefreshView.stopRefresh();//销毁下拉刷新
                    xRefreshView.stopLoadMore();//销毁上啦加载
                    showToast(error);
                    // A failed later page keeps the rows already shown; only a failed first page
                    // shows the empty view.
                    if (pageNum == 0) {
                        showEmptyView();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty view appears 300 ms later via a Handler bound to the calling thread's looper;
     * clicking it re-enables both pulls and starts a new refresh from page 0.
     */
    private void showEmptyView() {
        //延时显示空界面
        final Handler handler = new Handler();
        Runnable run = new Runnable() {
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
        };
        handler.postDelayed(run, 300);
    }

    private DepartmentUser convert2DepartmentUser(JSONObject jsonObject) {
        // Each array element is turned back into a string and converted to DepartmentUser by
        // JsonUtils.String2Object.
        return (DepartmentUser) JsonUtils.String2Object(jsonObject.toString(), DepartmentUser.class);
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
