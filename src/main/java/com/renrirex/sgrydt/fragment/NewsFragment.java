/*
 * Shows the user's message list with pull-to-refresh paging and opens a detail screen when a
 * message is tapped. onCreateView finds the views, then onActivityCreated wires the refresh view,
 * adapter and list and starts the first refresh; each refresh calls requestData until isLastPage
 * is set. pageNum and isLastPage are shared by requestData's callbacks, refreshList and the empty
 * view, and refreshList resets both for a full reload. A broadcast receiver registered in onAttach
 * and removed in onDestroy lets any screen force that reload through sendNewsRefreshBroadcast.
 */
package com.renrirex.sgrydt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.AccessConfirmationActivity;
import com.renrirex.sgrydt.activity.AskLeaveDetialActivity;
import com.renrirex.sgrydt.activity.BusinessTripDetailsActivity;
import com.renrirex.sgrydt.activity.OvertimeApplyDetailsActivity;
import com.renrirex.sgrydt.activity.RepastQRActivity;
import com.renrirex.sgrydt.activity.VisitorsDetalisActivity;
import com.renrirex.sgrydt.activity.WorkOverTimeDetailsActivity;
import com.renrirex.sgrydt.adapter.NewsAdapter;
import com.renrirex.sgrydt.bean.NewsInfo;
import com.renrirex.sgrydt.datasource.NewsDataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.MsgLoadHeadView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements NewsAdapter.ItemClickListener {
    private TextView titleTv,tv_filter;
    private XRefreshView mRefreshView;
    private ListView listView;
    NewsAdapter adapter;
    private LoadViewHelper mLoadViewHelper;
    private NewsDataSource dataSource;
    /**
     * Number of pages that returned data; sent as the request offset, and the value 1 after a
     * reply means the adapter's list is replaced rather than appended to.
     */
    private int pageNum = 0;
    /**
     * A reply with fewer items than this marks the last page; the size itself is not sent in the
     * request.
     */
    private int pageSize = 10;
    /**
     * Once true, a refresh shows the "all loaded" toast instead of requesting.
     */
    private boolean isLastPage=false;

    /**
     * The same action string is used to register the receiver and to send the broadcast, so both
     * must stay equal.
     */
    private static final String ACTION_NEWS_DATA_REFRESH = "action_news_data_refresh";

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_news, container, false);
        initView(convertView);
        initListener();

        return convertView;
    }

    private void initView(View convertView) {
        titleTv = (TextView) convertView.findViewById(R.id.tv_title);
        tv_filter=(TextView) convertView.findViewById(R.id.tv_filter);
        mRefreshView = (XRefreshView) convertView.findViewById(R.id.xRefreshView);
        listView = (ListView) convertView.findViewById(R.id.listView);

    }


    private void initListener() {

    }

    /**
     * Pull refresh is turned off after the last page, so it is turned back on before startRefresh;
     * the refresh then reaches onRefresh, which requests offset 0 again because pageNum and
     * isLastPage were reset.
     */
    private void refreshList() {
        pageNum = 0;
        isLastPage = false;
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.startRefresh();

    }

    private void goToDetails(NewsInfo newsInfo) {
        if (newsInfo == null) {
            return;
        }
        Intent intent;
        // Both flags are false when the logged-in user added the message and true when someone
        // else did; they go to the detail screens for types 1 to 4 and 9.
        boolean display = newsInfo.getAddUser().getUserId().equals(SharedPrefUtil.getUserId(getActivity())) ? false : true;
        boolean approved = newsInfo.getAddUser().getUserId().equals(SharedPrefUtil.getUserId(getActivity())) ? false : true;

        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Types 1 to 4 and 9 open their detail activity with applyId and the two flags, with 9
        // reusing AskLeaveDetialActivity plus isRevoke; 5 opens a visitor screen, 8 a QR screen,
        // and any other type does nothing.
        switch (newsInfo.getItemType()){
            case 1:
                intent=new Intent(getActivity(), AskLeaveDetialActivity.class);
                intent.putExtra("display", display);
                intent.putExtra("approved", approved);
                intent.putExtra("applyId", newsInfo.getObjectKey());
                startActivity(intent);
                break;
            case 2:
                intent=new Intent(getActivity(), BusinessTripDetailsActivity.class);
                intent.putExtra("display", display);
                intent.putExtra("approved", approved);
                intent.putExtra("applyId", newsInfo.getObjectKey());
                startActivity(intent);
                break;
            case 3:
                intent=new Intent(getActivity(), WorkOverTimeDetailsActivity.class);
                intent.putExtra("display", display);
                intent.putExtra("approved", approved);
                intent.putExtra("applyId", newsInfo.getObjectKey());
                startActivity(intent);
                break;
            case 4:
                intent=new Intent(getActivity(), OvertimeApplyDetailsActivity.class);
                intent.putExtra("display", display);
                intent.putExtra("approved", approved);
                intent.putExtra("applyId", newsInfo.getObjectKey());
                startActivity(intent);
                break;
            case 5:
                // The adding user's status "1" opens AccessConfirmationActivity; any other status,
                // null included, opens VisitorsDetalisActivity, and both get docId.
                if ("1".equals(newsInfo.getAddUser().getStatus())) {
                    intent = new Intent(getActivity(), AccessConfirmationActivity.class);
                    intent.putExtra("docId", newsInfo.getObjectKey());
                }else {
                    intent = new Intent(getActivity(), VisitorsDetalisActivity.class);
                    intent.putExtra("docId", newsInfo.getObjectKey());
                }
                startActivity(intent);
                break;
            case 9:
                intent=new Intent(getActivity(), AskLeaveDetialActivity.class);
                intent.putExtra("isRevoke", true);
                intent.putExtra("display", display);
                intent.putExtra("approved", approved);
                intent.putExtra("applyId", newsInfo.getObjectKey());
                startActivity(intent);
                break;
            case 8:
                try {
                    // The end time is parsed as yyyy-MM-dd HH:mm:ss; a time already past shows a
                    // toast, while a time equal to now still opens the QR screen; a parse failure
                    // is only printed and nothing opens.
                    Date endTime=format.parse(newsInfo.getEndTime());
                    Date now=new Date();
                    if (now.getTime()-endTime.getTime()>0){
                        showToast("已超过使用时间");
                    }else {
                        intent=new Intent(getActivity(), RepastQRActivity.class);
                        intent.putExtra("paymode","1");
                        intent.putExtra("endTime",newsInfo.getEndTime());
                        intent.putExtra("type",3);
                        intent.putExtra("shareUserid",newsInfo.getCreateUser());
                        startActivity(intent);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mRefreshView is null until onCreateView runs, so a broadcast that arrives earlier is
            // ignored.
            if (intent.getAction().equals(ACTION_NEWS_DATA_REFRESH)){
                if (mRefreshView != null){
                    refreshList();
                }
            }

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver is registered on the context from onAttach and removed through getActivity
        // in onDestroy, both the hosting activity.
        registBroadcastReceiver(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshBroadcastReceiver);

    }

    private void registBroadcastReceiver(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NEWS_DATA_REFRESH);
        context.registerReceiver(refreshBroadcastReceiver, intentFilter);
    }

    private void initData(){
        titleTv.setText("消息");
        tv_filter.setVisibility(View.VISIBLE);
        tv_filter.setText("刷新");
        tv_filter.setBackground(null);
        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
        MsgLoadHeadView headView = new MsgLoadHeadView(getActivity());
        mRefreshView.setCustomHeaderView(headView);
        dataSource = new NewsDataSource();
        adapter = new NewsAdapter(new ArrayList<NewsInfo>(), getActivity());
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        // The helper wraps the list so that showEmptyView can swap an empty page in for it and
        // restore it later.
        mLoadViewHelper = new LoadViewHelper(listView);
        mRefreshView.setPullRefreshEnable(true);
        // Load-more is off, so paging happens only through pull refresh: each pull either fetches
        // the next offset or reports that everything is loaded.
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.setPinnedContent(true);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // pageNum is not reset on a pull, so every pull after the first asks for the next
                // page.
                if (!isLastPage){
                    requestData();
                }else {
                    showView();
                }

            }
            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        mRefreshView.startRefresh();

    }


    private void requestData(){
        JSONObject object = new JSONObject();
        try {
            object.put("limit", "");
            // The offset is the count of pages already received, not an item index; e.g. after two
            // non-empty replies it is 2.
            object.put("offset", pageNum);
            object.put("order", "");
            object.put("sort", "");
            object.put("userId", SharedPrefUtil.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试 url","/mkq/MkqMessage/query");
        Log.d("测试 参数",object.toString());
        dataSource.sendNewsData(object, new NewsDataSource.NewsCallback() {
            @Override
            public void onSuccess(final List<NewsInfo> dataList) {
                // Callbacks may arrive off the main thread, so views are touched only inside
                // runOnUiThread; a reply that comes after the fragment has left is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadViewHelper.restore();
                        mRefreshView.stopRefresh();
                        mRefreshView.stopLoadMore();
                        // Worked example: a first reply of 10 items sets pageNum to 1, replaces
                        // the list and keeps paging since 10 is not below 10; the next pull sends
                        // offset 1, and a reply of 4 items sets pageNum to 2, appends, and marks
                        // the last page. An empty reply leaves pageNum unchanged and also marks
                        // the last page.
                        if (dataList.size() > 0) {
                            pageNum++;
                            if (pageNum == 1){
                                adapter.replaceDataList(dataList,getActivity());
                                // The list scrolls to the position equal to the number of items
                                // just received, in both branches.
                                listView.setSelection(dataList.size());
                            }else {
                                adapter.addDataList(dataList);
                                listView.setSelection(dataList.size());
                            }
                            if (dataList.size() < pageSize) {
                                isLastPage=true;
                                mRefreshView.setPullRefreshEnable(false);
                            }else {
                                isLastPage=false;
                            }
                        } else {
                            isLastPage=true;
                            mRefreshView.setPullRefreshEnable(false);
                        }
                        // The empty page appears only when the adapter holds no items at all after
                        // this reply.
                        if (adapter.getCount()==0){
                            showEmptyView();
                        }
                    }
                });

            }

            @Override
            public void onWbsCallFailed(final String msg) {
                // A failure leaves pageNum and isLastPage unchanged, so the next pull retries the
                // same offset.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mRefreshView.stopRefresh();
                        mRefreshView.stopLoadMore();
                        Log.d("测试",msg);
                       showToast(msg);
                    }
                });

            }
        });

    }

    //显示无数据空页面
    private void showEmptyView(){
        // After 300 ms pull refresh is disabled and the empty page is shown; tapping it clears
        // isLastPage, restores the list and starts a refresh, leaving pageNum as it is.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.setPullRefreshEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isLastPage=false;
                        mLoadViewHelper.restore();
                        mRefreshView.setPullRefreshEnable(true);
                        mRefreshView.startRefresh();
                    }
                });


            }
        }, 300);
    }
    /**
     * The "all loaded" toast is posted 300 ms later on a new Handler.
     */
    private void showView(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),"已全部加载完毕",Toast.LENGTH_SHORT).show();
            }
        }, 300);
    }
    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so any screen holding a Context can make every attached NewsFragment reload from the
     * first page.
     */
    public static void sendNewsRefreshBroadcast(Context mContext) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NEWS_DATA_REFRESH);
        mContext.sendBroadcast(intent);
    }


    @Override
    public void onItemClick(int position, NewsInfo newsInfo) {
        goToDetails(newsInfo);
    }
}
