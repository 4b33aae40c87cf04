/*
 * Shows the logged-in user's overtime records for one month in a pull-to-refresh list, with two
 * summary figures above it, and lets the user change the month with arrow buttons or a year/month
 * picker dialog. The selected month lives in showDate, and the month the screen opened in lives in
 * today, which caps forward navigation. Every month change ends in startRefresh. Its onRefresh
 * callback resets paging and calls requestData, and the response callback fills the summary from
 * the first page, then replaces or appends list rows and updates the end-of-list state.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.MyWorkOverTimeAdapter;
import com.renrirex.sgrydt.bean.MyWorkOverTimeInfo;
import com.renrirex.sgrydt.bean.WorkOvertimeitemInfo;
import com.renrirex.sgrydt.datasource.MyWorkOverTimeDataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.YearAndMonthPicker;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的加班
 */
public class MyWorkOverTimeActivity extends BaseToolbarActivity implements View.OnClickListener{

    /**
     * format builds the month string sent as queryDate and parses picker output, while formatshow
     * renders the same month for the date label.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat formatshow = new SimpleDateFormat("yyyy年MM月");
    private ImageView work_over_time_before;
    private TextView work_over_time_date;
    private ImageView work_over_time_after;
    private TextView work_over_time_num;
    private TextView work_over_time_days;
    /**
     * Sent as the request offset; 0 means the first page, and it only advances after a non-empty
     * successful response.
     */
    private int pageNum =0;//加载页数
    private int pageSize = 10;//每页大小
    private MyWorkOverTimeDataSource dataSource;
    private XRefreshView mRefreshView;
    private ListView listView;
    private LoadViewHelper mLoadViewHelper;
    MyWorkOverTimeAdapter adapter;
    /**
     * Checked by onLoadMore to decide between fetching another page and reporting that everything
     * is loaded.
     */
    private boolean isLastPage = false ;//是否到底部
    /**
     * Selected month, kept at day 1, 00:00:00.000 by initData and by parsing a month-only string,
     * so Date.equals against today can detect the current month.
     */
    private Calendar showDate;
    private Dialog myDialog;
    /**
     * Start of the month at creation time; it is not updated while the activity lives.
     */
    private Date today;
    /**
     * Assigned only inside the dialog's convertView, so it is null until showDialog has built the
     * dialog once.
     */
    private YearAndMonthPicker myDatePicker;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_work_over_time;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because initListener and initData dereference the view fields
        // it assigns.
        initViews();
        initListener();
        initData();
    }

    private void initListener() {
        work_over_time_before.setOnClickListener(this);
        work_over_time_date.setOnClickListener(this);
        work_over_time_after.setOnClickListener(this);
    }

    private void initViews() {
        work_over_time_before = (ImageView) findViewById(R.id.work_over_time_before);
        work_over_time_date = (TextView) findViewById(R.id.work_over_time_date);
        work_over_time_after = (ImageView) findViewById(R.id.work_over_time_after);
        work_over_time_num = (TextView) findViewById(R.id.work_over_time_num);
        work_over_time_days = (TextView) findViewById(R.id.work_over_time_days);

        mRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void initData() {
        setTitle("我的加班");
        showLeftText(R.mipmap.title_back, "返回");
        showDate = Calendar.getInstance();
        // Zeroing every field below the month gives a stable month key for equals and before/after
        // comparisons.
        showDate.set(Calendar.DATE, 1);
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);

        today = showDate.getTime();
        dataSource = new MyWorkOverTimeDataSource();
        work_over_time_date.setText(formatshow.format(today));
        // The current month is the latest allowed, so the forward arrow starts disabled.
        work_over_time_after.setClickable(false);
        adapter = new MyWorkOverTimeAdapter(new ArrayList<WorkOvertimeitemInfo>(),MyWorkOverTimeActivity.this);
        listView.setAdapter(adapter);
        mLoadViewHelper = new LoadViewHelper(listView);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setPinnedContent(true);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 0, so the response callback replaces the list
                // and rewrites the summary.
                pageNum = 0;
                isLastPage = false;//是否到底部
                requestData();
                // Load-more may have been disabled after a previous last page, so it is turned
                // back on for the new query.
                mRefreshView.setPullLoadEnable(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                if(!isLastPage){
                    requestData();
                }else{
                    Toast.makeText(MyWorkOverTimeActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    mRefreshView.stopLoadMore();
                    mRefreshView.setPullLoadEnable(false);
                }
            }
        });
        // This fires onRefresh, which sends the first request; no data is loaded before this call.
        mRefreshView.startRefresh();//主动调用刷新
    }
    private void requestData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("queryDate",format.format(showDate.getTime()));
            jsonObj.put("userId", SharedPrefUtil.getUserId(this));
            jsonObj.put("offset",pageNum);
            jsonObj.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataSource.sendNewsData(jsonObj, new MyWorkOverTimeDataSource.WorkOverTimeCallback() {
            @Override
            public void onSuccess(List<MyWorkOverTimeInfo> myWorkOverTimeInfo) {
                // Clears any empty view and stops both spinners before the result is applied.
                mLoadViewHelper.restore();
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                if(myWorkOverTimeInfo.size()>0){
                    //加班次数和时间
                    if(pageNum ==0){
                        String count = myWorkOverTimeInfo.get(0).getCount();
                        String timeNum = myWorkOverTimeInfo.get(0).getTimeNum();
                        count = TextUtils.isEmpty(count)?"0":count;
                        timeNum = TextUtils.isEmpty(timeNum)?"0":timeNum;
                        work_over_time_num.setText(count+"次");
                        work_over_time_days.setText(timeNum+"分钟");
                    }
                    // The increment happens before the check, so the first page leaves pageNum at
                    // 1 and replaces the list, scrolling to the top, while later pages append.
                    pageNum++;
                    if(pageNum ==1){
                        adapter.replaceDataList(myWorkOverTimeInfo.get(0).getAttList(),MyWorkOverTimeActivity.this);
                        listView.setSelection(0);
                    }else{
                        adapter.addDataList(myWorkOverTimeInfo.get(0).getAttList());
                    }
                    if(myWorkOverTimeInfo.get(0).getAttList().size() < pageSize){
                        isLastPage = true;//全部加载完毕
                        mRefreshView.setPullLoadEnable(false);
                    }else{
                        isLastPage = false;
                    }
                }else{
                    // An empty response counts as the end of the data, so load-more is switched
                    // off.
                    if(pageNum ==0){
                        adapter.replaceDataList(new ArrayList<WorkOvertimeitemInfo>(),MyWorkOverTimeActivity.this);
                        work_over_time_num.setText("0次");
                        work_over_time_days.setText("0分钟");
                    }
                    isLastPage = true;
                    mRefreshView.setPullLoadEnable(false);
                }
                // The empty view is shown whenever the adapter holds no rows after the response,
                // whatever branch ran above.
                if(adapter.getCount() == 0){
                    showEmptyView();
                }
            }

            @Override
            public void onWbsCallFailed(String errMsg) {
                // On failure pageNum and the list are left unchanged, so the next load-more asks
                // for the same offset again.
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                showToast(errMsg);

            }
        });
    }
    private void showToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    private void preDate() {
        // Because showDate is on day 1, adding or subtracting a month always lands on day 1 of the
        // neighbouring month.
        showDate.add(Calendar.MONTH, -1);//减一月
        checkDate();
    }
    private void nextDate() {
        showDate.add(Calendar.MONTH, 1);//加一月
        checkDate();
    }
    /**
     * Updates the label and forward arrow for the new month and then reloads; the arrow is
     * disabled on the current month and enabled for earlier months.
     */
    private void checkDate() {
        Date currentDate= showDate.getTime();
        work_over_time_date.setText(formatshow.format(currentDate));
        if (currentDate.equals(today)){
            work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan);
            work_over_time_after.setClickable(false);
        }else if(currentDate.before(today)){
            work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
            work_over_time_after.setClickable(true);
        }
        // startRefresh goes through onRefresh, so paging is reset for the new month.
        mRefreshView.startRefresh();//请求数据

    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.work_over_time_before:
                preDate();
                break;
            case R.id.work_over_time_date:
                showDialog();
                break;
            case R.id.work_over_time_after:
                nextDate();
                break;
        }
    }

    //时间选择器
    public void showDialog() {
        // The first call builds and shows the dialog and captures it in myDialog; later calls
        // reuse it and preset the picker to the shown month.
        if (myDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {

                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                            myDialog = baseNiceDialog.getDialog();
                            myDatePicker = holder.getView(R.id.main_mdp);
                            myDatePicker.setConfirmClickListener(new YearAndMonthPicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String time) {
                                    // The dialog is dismissed before validation, so a rejected
                                    // month still closes it.
                                    myDialog.dismiss();
                                    checkTime(time);//查看时间
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            String now = format.format(showDate.getTime());
            if (!TextUtils.isEmpty(now)) {
                try {
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(format.parse(now));
                    // Calendar.MONTH is zero-based, so one is added for the picker; for example,
                    // MONTH 0 is passed as "1".
                    myDatePicker.setYearAndMonth(cl.get(Calendar.YEAR) + "", (cl.get(Calendar.MONTH) + 1) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            myDialog.show();
        }
    }
    private void showEmptyView() {
        // Waits 300 ms, then shows the empty placeholder with load-more disabled and
        // pull-to-refresh kept on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.setPullRefreshEnable(true);
                mRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the empty view restores the list and requests page one again
                        // through startRefresh.
                        mLoadViewHelper.restore();
                        mRefreshView.setPullLoadEnable(true);
                        mRefreshView.setPullRefreshEnable(true);
                        // 请求第一页内容
                        mRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }

    /**
     * Validates a picked "yyyy-MM" month and returns false only when it lies after today; an empty
     * string or an unparsable one returns true without changing anything.
     */
    private boolean checkTime(String time) {
        boolean flag = true;
        if (!"".equals(time)) {
            try {
                Date strTime = format.parse(time);
                if (strTime.after(today)) {
                    flag = false;
                    Toast.makeText(this,"选择时间不能大于当前时间",Toast.LENGTH_SHORT).show();
                } else {
                    work_over_time_date.setText(formatshow.format(strTime));
                    showDate.setTime(strTime);
                    // A past month enables the forward arrow; the current month disables it,
                    // matching checkDate.
                    if(strTime.before(today)){
                        work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
                        work_over_time_after.setClickable(true);
                    }else{
                        work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan);
                        work_over_time_after.setClickable(false);
                    }
                    // Reloads through onRefresh so the new month starts from page 0.
                    mRefreshView.startRefresh();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


}
