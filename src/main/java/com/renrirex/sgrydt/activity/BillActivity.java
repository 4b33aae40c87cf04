/*
 * Shows a paged list of bill entries for one month, plus that month's income, expense and
 * sub-account expense totals. Opening the screen starts a refresh, which calls refreshData and
 * then requestData. Each successful page is appended to datas, and then requestTotalData runs to
 * update the totals. Pull-up loads the next page until a short page sets isLastPage. The month is
 * held in showDate and queryDate and can be changed with the arrows or the picker dialog. Every
 * month change resets the paging state and reloads from page 0. The "next" arrow stays disabled
 * while the current month is shown.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.BillAdapter;
import com.renrirex.sgrydt.bean.BillBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.MyAttendanceSource;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class BillActivity extends IBaseToolbarActivity implements View.OnClickListener {


    public TextView tv_recv;
    public TextView tv_pay;
    public TextView tv_childpay;
    private ListView listView;
    private DataSource dataSource;

    private LoadViewHelper mLoadViewHelper;
    private XRefreshView xRefreshView;
    /**
     * Backing list shared by reference with adapter; it is cleared and appended in place, so the
     * adapter must be notified after changes.
     */
    private ArrayList<BillBean> datas;
    private BillAdapter adapter;
    /**
     * Set once a response holds fewer than pageSize rows; while true, pull-up shows a toast
     * instead of requesting.
     */
    private boolean isLastPage;
    /**
     * Zero-based page index sent as currpage; reset to 0 on every refresh or month change.
     */
    private int pageNum=0;
    public  final int pageSize = 20;
    /**
     * Sequence of the latest list request; responses carrying an older value are ignored.
     */
    private int requestSeq = 0;

    private ImageView work_over_time_before;
    private TextView work_over_time_date;
    private ImageView work_over_time_after;
    /**
     * Always kept at day 1, 00:00:00.000 of the shown month, so month steps and equality with
     * today compare whole months only.
     */
    private Calendar showDate;
    private MyAttendanceSource attendanceSource;
    private YearAndMonthPicker myDatePicker;
    private Dialog myDialog;

    /**
     * queryDate is stored as "yyyy-MM" and reformatted with this pattern into the YM request
     * parameter.
     */
    SimpleDateFormat queryFormat = new SimpleDateFormat("yyyyMM");
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat formatshow = new SimpleDateFormat("yyyy年MM月");
    /**
     * First instant of the current month; it is the upper bound for navigation and the picker.
     */
    private Date today;
    private String queryDate;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bill;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before initData fills them, and datas must exist before
        // startRefresh triggers onRefresh, refreshData and datas.clear().
        dataSource = new DataSource();
        initView();
        initData();
        xRefreshView.startRefresh();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        datas = new ArrayList<>();
        adapter = new BillAdapter(this, datas);
        listView.setAdapter(adapter);

        Intent i = getIntent();
        // Placeholder totals passed in by the caller; requestTotalData overwrites them after the
        // first successful page load.
        tv_recv.setText("本月收入: " + i.getStringExtra("RecvMoney"));
        tv_pay.setText("本月支出: " + i.getStringExtra("PayMoney"));
        tv_childpay.setText("子账户支出: " + i.getStringExtra("ChildPayMoney"));


        // 获取当前时间，天默认设为1号
        showDate = Calendar.getInstance();
        // Zeroing every field below the month makes today equal to showDate exactly, as long as
        // only whole months are added.
        showDate.set(Calendar.DAY_OF_MONTH, 1);
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);
        today = showDate.getTime();
        work_over_time_date.setText(formatshow.format(today));
        // queryDate starts on the current month, so the first request covers it.
        queryDate = format.format(today);
        // 当前月份默认不能前翻

        work_over_time_after.setClickable(false);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 初始化title标题栏
        initTitleBar();
        tv_recv = (TextView) findViewById(R.id.tv_recv);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_childpay = (TextView) findViewById(R.id.tv_childpay);
        listView = (ListView) findViewById(R.id.listView);

        // Wraps the list for load-state views; restore() is called on each successful page to show
        // the list again.
        mLoadViewHelper = new LoadViewHelper(listView);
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
                // The index is advanced before requesting. With pageSize 20, pages 0 and 1 return
                // 20 rows, and page 2 returns 7 and sets isLastPage. The next pull-up only toasts
                // and disables load-more.
                if (!isLastPage) {
                    pageNum++;
                    requestData();
                }else {
                    Toast.makeText(BillActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    // Turning load-more off stops further pull-up attempts; refreshData and month
                    // changes turn it back on.
                    xRefreshView.setPullLoadEnable(false);

                }
            }
        });

        work_over_time_before = (ImageView) findViewById(R.id.work_over_time_before);
        work_over_time_date = (TextView) findViewById(R.id.work_over_time_date);
        work_over_time_after = (ImageView) findViewById(R.id.work_over_time_after);
        work_over_time_before.setOnClickListener(this);
        work_over_time_date.setOnClickListener(this);
        work_over_time_after.setOnClickListener(this);


    }

    /**
     * 初始化titleBar
     */
    public void initTitleBar() {
        setTitle("账单");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Resets all paging state before page 0 is requested. datas is cleared here and the
        // adapter is notified at once.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }


    /**
     * Fetches the month totals for queryDate and replaces the three header texts; a response
     * missing any of the keys shows a format-error toast.
     */
    private void requestTotalData() {
        String userId = SharedPrefUtil.getUserId(this);
        Date date = null;
        try {
            date = format.parse(queryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Same user and month parameters as requestData, without paging.
        String param = "loginId="
                + userId
                + "&YM="
                + queryFormat.format(date);  // 月份
        Log.d("测试 url", dataSource.getPayTotal);
        Log.d("测试 参数", param);
        dataSource.getStringDataGet(dataSource.getPayTotal,param,  new DataSource.StringCallBack() {


            @Override
            public void onWbsCallSuccess(JSONObject result) {
                // Both refresh and load-more indicators are stopped, because this call follows
                // whichever of them triggered requestData.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", result.toString());
                try {
                    tv_recv.setText("本月收入: " + result.getString("RecvMoney"));
                    tv_pay.setText("本月支出: " + result.getString("PayMoney"));
                    tv_childpay.setText("子账户支出: " + result.getString("ChildPayMoney"));
                } catch (Exception e) {
                    Toast.makeText(BillActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回出错", message);
                Toast.makeText(BillActivity.this, message, Toast.LENGTH_LONG).show();

            }
        },true
        );
    }

    /**
     * 请求数据
     */
    public void requestData() {
        // Requests page pageNum of the selected month and appends the rows to datas; on success it
        // chains to requestTotalData.
        String userId = SharedPrefUtil.getUserId(this);
        Date date = null;
        try {
            date = format.parse(queryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: page 1 for the current user gives
        // loginId=<id>&YM=<yyyyMM>&pageSize=20&currpage=1.
        String param = "loginId="
                + userId
               + "&YM="
                + queryFormat.format(date)  // 月份
                + "&pageSize="
                + pageSize
                + "&currpage="
                + pageNum ;
        Log.d("测试 url", dataSource.getPayListByYM);
        final int seq = ++requestSeq;
        Log.d("测试 参数", param);
        dataSource.getStringDataGet(dataSource.getPayListByYM,param,  new DataSource.StringCallBack() {


            @Override
            public void onWbsCallSuccess(JSONObject result) {
                if (seq != requestSeq) {
                    return;
                }
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", result.toString());
                try {
                    // A missing PageList or a missing field in any row jumps to the catch. Rows
                    // parsed before the failure stay in datas, but the adapter is not notified.
                    JSONArray jsonArray = result.getJSONArray("PageList");
                    mLoadViewHelper.restore();
                    for (int i = 0; i < jsonArray.length(); i ++ ){
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        BillBean bean = new BillBean();
                        bean.setConsumptionType(jo.getString("TYPE_CODE"));
                        bean.setDate(jo.getString("PAY_TIME"));
                        bean.setAmount(jo.getDouble("PAY_AMOUNT"));
                        bean.setPayMessage(jo.getString("PAY_MSG"));
                        bean.setPayName(jo.getString("PAY_NAME"));
                        datas.add(bean);
                    }
                    // A page shorter than pageSize marks the end. An exact multiple of 20 takes
                    // one more request, which returns 0 rows.
                    if(jsonArray.length() < pageSize ){
                        isLastPage = true;
                    }
                    // Totals are refreshed only after a page parses fully, so a parse error skips
                    // them.
                    adapter.notifyDataSetChanged();
                    // 重新请求一下pay总额数据
                    requestTotalData();
                } catch (Exception e) {
                    Toast.makeText(BillActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                if (seq != requestSeq) {
                    return;
                }
                if (pageNum > 0) {
                    pageNum--;
                }
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回出错", message);
                Toast.makeText(BillActivity.this, message, Toast.LENGTH_LONG).show();

            }
        },true
        );
    }

    @Override
    public void onClick(View v) {

        // The left arrow steps back a month, the date label opens the picker, and the right arrow
        // steps forward.
        switch (v.getId()) {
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

    /**
     * Subtracting from day 1 keeps day 1, so a step always lands on the first of the previous
     * month.
     */
    private void preDate() {
        showDate.add(Calendar.MONTH, -1);
        checkDate();
    }

    private void nextDate() {
        showDate.add(Calendar.MONTH, 1);
        checkDate();
    }
    /**
     * Shared by both arrows: updates the label and queryDate from showDate, sets the right arrow
     * for the new month, then reloads from page 0.
     */
    private void checkDate() {
        Date selectDate = showDate.getTime();
        work_over_time_date.setText(formatshow.format(selectDate));
        queryDate = format.format( selectDate);

        // Equality works because both values are the first instant of a month. Back at the current
        // month, the right arrow gets the inactive image and is disabled.
        if(selectDate.equals(today)) { // 月份相同，日期不管
            work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan);
            work_over_time_after.setClickable(false);
        }
        else if(selectDate.before(today)){
            // 日期向前，天不会大于当前
            work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
            work_over_time_after.setClickable(true);
        }
        // Same reset as refreshData, done inline.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }
    /**
     * 校验时间的有效性，有效时切换到该月份并重新请求数据
     */
    private boolean checkTime(String time) {
        // An empty pick changes nothing and leaves the current month and list as they are.
        if("".equals(time)) {
            return true;
        }
        Date clickTime = null;
        Date t = today;
        try {
            // A "yyyy-MM" string parses to the first instant of that month, so it can be compared
            // directly with today.
            clickTime = format.parse(time);

            // A month later than the current one is rejected with a toast, and no state changes.
            if(clickTime.after(t)){
                Toast.makeText(BillActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
                return false;
            }
            work_over_time_date.setText(formatshow.format(clickTime));
            showDate.setTime(clickTime);
            // The picker's string is stored as-is, so it must already use the "yyyy-MM" pattern
            // that requestData parses.
            queryDate = time;
            // 当前月份默认不能前翻
            if(clickTime.before(today)) {
                work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
                work_over_time_after.setClickable(true);
            }else{
                work_over_time_after.setImageResource(R.mipmap.icon_shijianqiehuan);
                work_over_time_after.setClickable(false);
            }
            isLastPage = false;
            pageNum = 0;
            xRefreshView.setPullLoadEnable(true);
            datas.clear();
            adapter.notifyDataSetChanged();
            requestData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    public String getQueryDate() {
        return queryDate;
    }

    public void showDialog(){
        // The first call builds the dialog. convertView stores the dialog and picker in fields,
        // and later calls reuse them.
        if(myDialog == null) {
            NiceDialog
                    .init()
                    .setLayoutId(R.layout.bottom_dateselect_layout) // 设置dialog布局文件
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {

                            // Captured here so later showDialog calls and the confirm handler can
                            // show or dismiss the same dialog.
                            myDialog = dialog.getDialog();
                            myDatePicker = (YearAndMonthPicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setConfirmClickListener(new YearAndMonthPicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String time) {
                                    // The dialog is closed before checkTime, so it closes whether
                                    // or not the month is accepted.
                                    myDialog.dismiss();
                                    checkTime(time);

                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        }
        else{
            // Presets the picker to the month currently shown, in case it was changed with the
            // arrows since the last pick.
            String recordTime = format.format(showDate.getTime());

            if(!TextUtils.isEmpty(recordTime)){
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(format.parse(recordTime));
                    String years = calendar.get(Calendar.YEAR)+"";
                    // Calendar.MONTH is zero-based, so 1 is added: index 0 is passed as "1".
                    String months = (calendar.get(Calendar.MONTH)+1)+"";
                    myDatePicker.setYearAndMonth(years,months);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // Shows the stored dialog again instead of building a new one.
            myDialog.show();
        }

    }
}
