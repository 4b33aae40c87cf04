/*
 * Shows an approval flow as a horizontal RecyclerView. setData rewrites the display time of each
 * item marked to show time. The first pending item (status "5") becomes a waiting label whose
 * duration getTime computes from the last captured timestamp up to now. stringToDate turns a
 * "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds for that calculation. Items are appended to
 * the shared datas list, and a new adapter is built over it on every call.
 */
package com.renrirex.sgrydt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.NewsApprovedViewAdapter;
import com.renrirex.sgrydt.bean.OptUserListsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 审批流程
 */
public class NewsApprovedView extends LinearLayout {

    private RecyclerView recyclerView;
    private NewsApprovedViewAdapter adapter;
    /**
     * Items accumulate here across setData calls; nothing in this class clears the list.
     */
    private ArrayList<OptUserListsInfo> datas;
    private Context context;

    public NewsApprovedView(Context context) {
        this(context, null);
    }

    public NewsApprovedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsApprovedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.approved_view, this, true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        datas = new ArrayList<>();
    }

    /**
     * 加入数据
     */
    public void setData(ArrayList<OptUserListsInfo> dataLists) {
        // isFirst limits the waiting label to the first pending item. disTime carries the
        // 19-character timestamp of the most recent item that had a full time.
        boolean isFirst = true;
        String disTime = "";
        for (int i = 0; i < dataLists.size(); i++) {
            OptUserListsInfo userListsInfo = dataLists.get(i);
            // Items are rewritten only when they are flagged to show time and the first item's
            // time is non-empty.
            if (userListsInfo.isShowTime()&&dataLists.get(0).getDisTime().length() > 0) {
                if (dataLists.get(i).getStatus().equals("5")) {
                    Date date = new Date();
                    if (isFirst) {
                        // If no earlier item supplied a timestamp, disTime is "" and stringToDate
                        // falls back to a Date created after this one. The difference is then not
                        // positive, getTime returns "", and the label is just "等待".
                        userListsInfo.setDisTime("等待" + getTime(disTime, date.getTime() + ""));
                        userListsInfo.setUserName("待" + userListsInfo.getUserName() + "审批");
                        isFirst = false;
                    } else {
                        userListsInfo.setDisTime("");
                    }
                }
                // The first 19 characters are the full "yyyy-MM-dd HH:mm:ss" stamp, saved as the
                // start time for a later pending item.
                if (!(userListsInfo.getDisTime()==null) && userListsInfo.getDisTime().length() > 19) {
                    disTime = dataLists.get(i).getDisTime().substring(0, 19);
                }
                // Non-pending times are cut to characters 5–16, turning "yyyy-MM-dd HH:mm:ss" into
                // "MM-dd HH:mm".
                if (!dataLists.get(i).getStatus().equals("5") && userListsInfo.getDisTime() != null && userListsInfo.getDisTime().length() > 16) {
                    userListsInfo.setDisTime(dataLists.get(i).getDisTime().substring(5, 16));
                }
            }
            datas.add(userListsInfo);
        }
        // A fresh adapter over the whole accumulated list replaces any previous one.
        adapter = new NewsApprovedViewAdapter(context, datas);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 计算审批等待时间
     */
    public String getTime(String disTime, String distream) {
        String disResult = "";
        String disdate = stringToDate(disTime);
        // Elapsed milliseconds, computed as the end time minus the parsed start time.
        long distime = Long.parseLong(distream) - Long.parseLong(disdate);
        if (distime > 0) {
            // Over one hour and under a day gives hours and minutes; 90 minutes is 5,400,000 ms,
            // which gives "1小时30分钟". Exactly one hour falls to the last branch and prints "60分钟".
            if (distime > 60 * 60 * 1000 && distime < 60 * 60 * 24 * 1000) {
                long hour = (distime / (60 * 60 * 1000));
                long minute = (distime % (60 * 60 * 1000)) / (60 * 1000);
                String shour = hour + "";
                String sminute = minute + "";
                if (minute > 0) {
                    disResult = shour + "小时" + sminute + "分钟";
                } else {
                    disResult = shour + "小时";
                }
            } else if (distime >= 60 * 60 * 24 * 1000) {
                long day = (distime / (60 * 60 * 24 * 1000));
                long hour = (distime % (60 * 60 * 24 * 1000)) / (60 * 60 * 1000);
                // Minutes come from the remainder within the current hour, so 26 h 5 min gives
                // "1天2小时5分钟".
                long minute = (distime % (60 * 60 * 1000)) / (60 * 1000);
                String sday = day + "";
                String shour = hour + "";
                String sminute = minute + "";
                if (minute == 0) {
                    disResult = sday + "天" + shour + "小时";
                } else {
                    disResult = sday + "天" + shour + "小时" + sminute + "分钟";
                }
            } else if (distime < 60 * 60 * 1000) {
                // Under one hour only whole minutes are shown, so anything below a minute prints
                // "0分钟".
                long minute = (distime / (60 * 1000));
                String sminute = minute + "";
                disResult = sminute + "分钟";
            }
        } else {
            disResult = "";
        }

        return disResult;
    }

    /**
     * String to Date
     */
    public String stringToDate(String disTime) {

        String dateString = disTime;
        // The pattern must match the 19-character prefix captured in setData. Any parse failure
        // falls back to the current time instead of throwing.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat
                    .parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        // Returned as a decimal string so that getTime can read it back with Long.parseLong.
        return "" + date.getTime();
    }

}
