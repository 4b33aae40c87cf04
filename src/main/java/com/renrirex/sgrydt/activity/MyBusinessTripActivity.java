/*
 * Shows the signed-in user's business trips for one calendar month, along with that month's trip
 * count and total days, in a paged pull-to-refresh list. The month is held in showDate, which
 * always sits at day 1, midnight. It is changed by the previous and next arrows or by a year-month
 * picker dialog, and every change triggers a refresh. A refresh resets paging to the first page
 * and calls requestData. requestData sends the month, the user id and the paging values to
 * MyBusinessTripDataSource, and its callback either replaces or extends the adapter's rows. The
 * next arrow stays disabled while the current month is shown, so months after it cannot be reached
 * that way.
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
import com.renrirex.sgrydt.adapter.MyBusinessTripAdapter;
import com.renrirex.sgrydt.bean.MyBusinessTripInfo;
import com.renrirex.sgrydt.datasource.MyBusinessTripDataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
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
 * 出差
 */
public class MyBusinessTripActivity extends BaseToolbarActivity implements
        View.OnClickListener {
    MyBusinessTripAdapter adapter;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat formatshow = new SimpleDateFormat("yyyy年MM月");
    private ImageView business_before;
    private ImageView business_after;
    private Calendar showDate;
    private ListView listView;
    private XRefreshView mRefreshView;
    private LoadViewHelper mLoadViewHelper;
    /**
     * Page counter, sent as the offset. It is 0 before the first successful response for a month
     * and goes up by one per non-empty response.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    /**
     * Set once a response looks short or empty. While true, onLoadMore shows a notice and sends no
     * request.
     */
    private boolean isLastPage = false;
    private TextView business_date;
    private TextView business_num;
    private TextView business_days;
    private MyBusinessTripDataSource dataSource;
    private YearAndMonthPicker myDatePicker;
    private Dialog myDialog;
    /**
     * First day of the current month at midnight. The arrows and the picker compare against it to
     * keep the chosen month from passing the current month.
     */
    private Date today;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_businesstrip;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before listeners and data setup can use them.
        initViews();
        initListener();
        initData();
    }

    private void initListener() {
        business_before.setOnClickListener(this);
        business_date.setOnClickListener(this);
        business_after.setOnClickListener(this);
    }

    //初始化控件
    private void initViews() {
        business_before = (ImageView) findViewById(R.id.business_before);
        business_date = (TextView) findViewById(R.id.business_date);
        business_after = (ImageView) findViewById(R.id.business_after);
        business_num = (TextView) findViewById(R.id.business_num);
        business_days = (TextView) findViewById(R.id.business_days);
        mRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        listView = (ListView) findViewById(R.id.listView);
    }

    //初始化数据
    private void initData() {
        setTitle("我的出差");
        showLeftText(R.mipmap.title_back, "返回");
        // Every field below the month is zeroed so that showDate and today are exact month starts.
        // Month arithmetic and equals() against today then compare whole months only.
        showDate = Calendar.getInstance();
        showDate.set(Calendar.DAY_OF_MONTH, 1);
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);
        today = showDate.getTime();
        dataSource = new MyBusinessTripDataSource();
        business_date.setText(formatshow.format(today));
        // This runs after initListener on purpose: setOnClickListener makes a view clickable, so
        // only a later setClickable(false) disables the next arrow for the current month.
        business_after.setClickable(false);
        adapter = new MyBusinessTripAdapter(new ArrayList<>(), this);
        listView.setAdapter(adapter);
        mLoadViewHelper = new LoadViewHelper(listView);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setPinnedContent(true);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, so the next response replaces the
                // list instead of appending to it.
                pageNum = 0;
                isLastPage = false;
                requestData();
                mRefreshView.setPullLoadEnable(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                if (!isLastPage) {
                    requestData();
                } else {
                    Toast.makeText(MyBusinessTripActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    mRefreshView.stopLoadMore();
                    mRefreshView.setPullLoadEnable(false);
                }
            }
        });
        // This first refresh loads the current month through onRefresh.
        mRefreshView.startRefresh();
    }

    //请求数据
    private void requestData() {
        // The request carries the month as yyyy-MM, with pageNum as offset and pageSize (10) as
        // limit. A JSONException is only printed, so the request is still sent with whatever keys
        // were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("queryDate", format.format(showDate.getTime()));
            jsonObject.put("userId", SharedPrefUtil.getUserId(this));
            jsonObject.put("offset", pageNum);
            jsonObject.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataSource.sendNewsData(jsonObject, new MyBusinessTripDataSource.BusinessNewsCallback() {
            @Override
            public void onSuccess(List<MyBusinessTripInfo> newsList) {
                String count = "0";
                String day = "0";
                LoadingDialog.dismiss();
                mLoadViewHelper.restore();
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                if (newsList.size() > 0) {
                    // Totals change only on a month's first page. Empty values are shown as 0, for
                    // example "0次" and "0天".
                    if (pageNum == 0) {
                        count = newsList.get(0).getCount();
                        day = newsList.get(0).getTimeNum();
                        if (TextUtils.isEmpty(count)) {
                            count = "0";
                        }
                        if (TextUtils.isEmpty(day)) {
                            day = "0";
                        }
                        business_num.setText(count + "次");
                        business_days.setText(day + "天");
                    }
                    pageNum = pageNum + 1;
                    // After the increment, pageNum is 1 only for a first page. That page replaces
                    // the adapter data and scrolls to the top; any later page is appended.
                    if (pageNum == 1) {
                        adapter.replaceDataList(newsList.get(0).getAttList(),
                                MyBusinessTripActivity.this);
                        listView.setSelection(0);
                    } else {
                        adapter.addDataList(newsList.get(0).getAttList());
                    }
                    if (newsList.get(0).getAttList().size() < pageSize) {
                        isLastPage = true;
                        mRefreshView.setPullLoadEnable(false);
                    } else {
                        isLastPage = false;
                    }
                } else {
                    // An empty response ends paging and turns off pull-to-load-more. On a month's
                    // first page the rows are cleared and the totals are shown as 0.
                    if (pageNum == 0) {
                        adapter.replaceDataList(new ArrayList<>(), MyBusinessTripActivity.this);
                        business_num.setText(count + "次");
                        business_days.setText(day + "天");
                    }
                    isLastPage = true;
                    mRefreshView.setPullLoadEnable(false);
                }
                // The empty placeholder is chosen from the adapter's total row count, not from
                // this response, so an empty later page does not hide rows already loaded.
                if (adapter.getCount() == 0) {
                    showEmptyView();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                showToast(msg);
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void preDate() {
        showDate.add(Calendar.MONTH, -1);//前一个月
        checkDate();
    }

    private void nextDate() {
        showDate.add(Calendar.MONTH, +1);//下一个月
        checkDate();
    }

    /**
     * Shared by both arrows after showDate has moved by one month. If the new month equals today,
     * the next arrow is disabled with its plain icon. If it is earlier, the arrow is enabled with
     * its right-pointing icon. Either way the list reloads for the new month.
     */
    private void checkDate() {
        Date date = showDate.getTime();
        business_date.setText(formatshow.format(date));
        if (date.equals(today)) {
            business_after.setImageResource(R.mipmap.icon_shijianqiehuan);
            business_after.setClickable(false);
        } else if (date.before(today)) {
            business_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
            business_after.setClickable(true);
        }
        mRefreshView.startRefresh();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.business_before:
                preDate();
                break;
            case R.id.business_date:
                showDialog();
                break;
            case R.id.business_after:
                nextDate();
                break;
        }
    }

    public void showDialog() {
        // The dialog is built only once. convertView keeps its Dialog and picker, so later taps
        // reuse them instead of creating a new NiceDialog.
        if (myDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            // myDialog and myDatePicker are only filled in when the library calls
                            // convertView. The else branch depends on that having happened.
                            myDialog = dialog.getDialog();
                            myDatePicker = holder.getView(R.id.main_mdp);
                            myDatePicker.setConfirmClickListener(new YearAndMonthPicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String ymd) {
                                    myDialog.dismiss();
                                    checkTime(ymd);
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            // Before the dialog is shown again, the picker is set to the month currently
            // displayed. Calendar.MONTH starts at 0, so it is increased by 1: month index 0 is
            // passed as "1".
            String s = format.format(showDate.getTime());
            if (!TextUtils.isEmpty(s)) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(format.parse(s));
                    myDatePicker.setYearAndMonth(calendar.get(Calendar.YEAR) + "", calendar.get(Calendar.MONTH) + 1 + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            myDialog.show();
        }
    }

    //显示空数据界面
    private void showEmptyView() {
        // The 300 ms delay runs the placeholder switch after the refresh indicators stopped in
        // onSuccess. Tapping the placeholder restores the list and refreshes again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.setPullRefreshEnable(true);
                mRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLoadViewHelper.restore();
                        mRefreshView.setPullLoadEnable(true);
                        mRefreshView.setPullRefreshEnable(true);
                        mRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }

    /**
     * Takes the picker's yyyy-MM text and parses it to the first day of that month at midnight, so
     * it compares directly with today. A later month is refused with a toast and returns false. An
     * equal or earlier month updates the label, showDate and the next arrow like checkDate does,
     * then reloads. Empty text or a parse failure changes nothing, yet still returns true.
     */
    private boolean checkTime(String ymd) {
        if (!"".equals(ymd)) {
            Date temp;
            try {
                temp = format.parse(ymd);
                if (temp.after(today)) {
                    Toast.makeText(MyBusinessTripActivity.this, "选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    business_date.setText(formatshow.format(temp));
                    showDate.setTime(temp);
                    if (temp.before(today)) {
                        business_after.setImageResource(R.mipmap.icon_shijianqiehuan_you);
                        business_after.setClickable(true);
                    } else {
                        business_after.setImageResource(R.mipmap.icon_shijianqiehuan);
                        business_after.setClickable(false);
                    }
                    mRefreshView.startRefresh();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
