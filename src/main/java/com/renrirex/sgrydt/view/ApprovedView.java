/*
 * A horizontal list of approval nodes. initView inflates the layout and gives the RecyclerView a
 * horizontal LinearLayoutManager. setData walks the nodes in order and carries the latest full
 * timestamp forward as a start time. It rewrites each status-5 node's time as a waiting duration
 * measured up to now, then binds a fresh adapter. getTime and stringToDate turn a "yyyy-MM-dd
 * HH:mm:ss" string and a millisecond string into a day/hour/minute text. setclick forwards to the
 * adapter, so it needs setData to have run first.
 */
package com.renrirex.sgrydt.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.ApprovedViewAdapter;
import com.renrirex.sgrydt.bean.ApprovedViewBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Description:审批节点的横向列表
 */
public class ApprovedView extends LinearLayout {

    private Context context;
    private ApprovedViewAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<ApprovedViewBean> datas;
    private LinearLayout ll_onclick;

    private View.OnClickListener listener;
    public ApprovedView(Context context) {
        this(context, null);
    }

    public ApprovedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApprovedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.approved_view, this, true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        ll_onclick = (LinearLayout) findViewById(R.id.ll_onclick);
    }

    /**
     * 设置数据
     *
     * @param infosBeans
     */
    public void setData(ArrayList<ApprovedViewBean> infosBeans) {
        // This carries across loop passes: the first 19 characters of the latest node whose time
        // had at least 19 characters, used as the wait start for later status-5 nodes.
        String start_time = "";


        datas = new ArrayList<>();
        ArrayList<ApprovedViewBean> infos = new ArrayList<>();

        // Only the list is copied; the beans are the same objects, so setTime below changes the
        // caller's beans too.
        for (int i = 0; i < infosBeans.size(); i++) {
            infos.add(infosBeans.get(i));
        }
        for (int i = 0; i < infos.size(); i++) {
            ApprovedViewBean approvedViewBean = infos.get(i);

            if (approvedViewBean.isShowTime()) {
                // Runs when this node has a time or an earlier node supplied a start time.
                if (!TextUtils.isEmpty(approvedViewBean.getTime()) || !TextUtils.isEmpty(start_time)) {

                    // 状态为5的节点显示距上一个节点时间的等待时长
                    if (infos.get(i).getStatus() == 5) {
                        // The wait runs from start_time up to this moment.
                        Date date = new Date();
                        if (!TextUtils.isEmpty(start_time)) {
                            // A start 90 minutes ago yields "等待1小时30分钟". A start not in the past
                            // makes getTime return "", leaving just "等待".
                            approvedViewBean.setTime("等待" + getTime(start_time, date.getTime() + ""));
                        }
                    }

                    // A rewritten text such as "等待1小时30分钟" is shorter than 19 characters, so it
                    // leaves start_time unchanged. Only the first 19 characters are kept, which
                    // matches the pattern stringToDate parses.
                    if (approvedViewBean.getTime() != null && approvedViewBean.getTime().length() >= 19) {
                        start_time = infos.get(i).getTime().substring(0, 19);
                    }
                }
            }

            datas.add(approvedViewBean);
        }

        // Each call builds a new adapter, replacing any earlier one.
        adapter = new ApprovedViewAdapter(context, datas);
        recyclerView.setAdapter(adapter);

    }

    public void setOnclick(View.OnClickListener listener) {
        this.listener = listener;
        // The listener goes on the ll_onclick container, not on the list items.
        ll_onclick.setOnClickListener(listener);
    }

    public void setclick(Intent intent) {
        // adapter is null until setData has run.
        adapter.setOnItemClick(intent);
    }

    /**
     * 通过时间差分获取时间日期
     *
     * @param startTime1 开始时间 yyyy-MM-dd HH:mm:ss
     * @param endTime1   结束时间的毫秒数
     * @return String
     */

    public String getTime(String startTime1, String endTime1) {
        // It stays empty when diff is zero or negative.
        String time = "";

        String startTime = stringToDate(startTime1);

        long DAY = 24 * 60 * 60 * 1000; //一天的毫秒数
        long HOUR = 60 * 60 * 1000; //1小时的毫秒数
        long MINUTE = 60 * 1000; //1分钟的毫秒数

        long endTime = Long.parseLong(endTime1);
        //两时间的毫秒时间差
        long diff = endTime - Long.parseLong(startTime);

        // Seconds are always dropped. 150,000 ms gives "2分钟", and 59,000 ms gives "0分钟". 5,400,000
        // ms gives "1小时30分钟", and exactly 3,600,000 gives "1小时". 90,000,000 ms gives "1天1小时":
        // hours always show in the day case, even as "0小时", and minutes show only when non-zero.
        if (diff > 0) {
            //根据毫秒时间差分别求出两时间差的天数、小时数、分钟数
            if (diff >= HOUR && diff < DAY) {
                long hour = diff / HOUR;
                long min = diff % HOUR / MINUTE;
                String hours = String.valueOf(hour);
                String mins = String.valueOf(min);
                if (min > 0) {
                    time = hours + "小时" + mins + "分钟";
                } else
                    time = hours + "小时";
            } else if (diff >= DAY) {
                long day = diff / DAY;
                long dd = diff % DAY;

                long hours = dd / HOUR;
                long mins = dd % HOUR / MINUTE;
                String dayS = String.valueOf(day);
                String hourS = String.valueOf(hours);
                String minS = String.valueOf(mins);
                if (mins == 0) {
                    time = dayS + "天" + hourS + "小时";
                } else {
                    time = dayS + "天" + hourS + "小时" + minS + "分钟";
                }
            } else if (diff < HOUR) {
                String mins = String.valueOf(diff / MINUTE);
                time = mins + "分钟";
            }
        }
        return time;
    }

    /**
     * It returns the epoch milliseconds as a decimal string, parsed in the default time zone;
     * getTime turns it back into a long with Long.parseLong.
     */
    public String stringToDate(String time) {
        DateFormat d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = d2.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(date.getTime());
    }
}
