/*
 * Shows one month of the user's attendance as a calendar and, when a day with a record is picked,
 * fills the sign-in and sign-out panels for that day. The month comes from the hosting
 * MyAttendanceActivity: swtichMonth reads its query date and moves the calendar. requestData posts
 * that date with the user id and fills two maps from the reply, one holding every returned day and
 * one holding the calendar marks. The calendar's listener looks the picked day up and passes hits
 * to showSignData, which turns the in and out type codes into text, color and icon. For some
 * states it also makes the text open PunchCardApplyActivity through onStatusClicked.
 */
package com.renrirex.sgrydt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.bizs.languages.DPLManager;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.views.SignMonthView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.MyAttendanceActivity;
import com.renrirex.sgrydt.activity.PunchCardApplyActivity;
import com.renrirex.sgrydt.bean.MyAttendanceInfo;
import com.renrirex.sgrydt.datasource.MyAttendanceSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.StringUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRrecordsFragment extends Fragment {

    private static final String ARG_PARAM_STATUS = "date";
    private MyAttendanceSource attendanceSource;

    /**
     * Makes the first updatequeryDate call always reload; later calls reload only when the
     * activity's date differs from queryDate.
     */
    private boolean isFirst = true;
    private String queryDate = "";
    private SignMonthView monthView;
    /**
     * Calendar marks handed to monthView.setSignDate, keyed by day, with the value in type and out
     * type joined by "_", e.g. in "2" and out "3" give "2_3".
     */
    private HashMap<String, String> signMonthViewData;
    /**
     * Every returned record keyed by getEvenyDay, including in types "8" and "9" that get no
     * calendar mark; the date listener looks up the string the calendar reports here, and a day
     * with no matching key shows nothing.
     */
    private HashMap<String, MyAttendanceInfo> signData;
    private LinearLayout parentLayout;

    private RelativeLayout sign_parent;
    private RelativeLayout sign_out_parent;
    private ImageView img_status;
    private TextView time;
    private TextView status_desc;

    private ImageView out_img_status;
    private TextView out_time;
    private TextView out_status_desc;

    /**
     * showSignData uses index 0 with the normal, leave and business-trip texts, 1 with the
     * late-minutes text, 2 with the early-leave text and 3 with the missing-punch texts.
     */
    private int[] imgs = {
            R.mipmap.icon_zhengchangchuqin,
            R.mipmap.icon_chidao_chuqin,
            R.mipmap.icon_zaotui_chuqin,
            R.mipmap.icon_kuanggong_chuqin,
            R.mipmap.icon_buka_chuqin
    };

    private MyAttendanceActivity parent;
    private DPTManager mTManager;
    private DPLManager mLManager;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel through newInstance instead.
     */
    public AttendanceRrecordsFragment() {
    }


    public static AttendanceRrecordsFragment newInstance(String date) {
        AttendanceRrecordsFragment fragment = new AttendanceRrecordsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_STATUS, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initData calls swtichMonth, which assigns the activity's query date over this value
            // before requestData first runs.
            queryDate = getArguments().getString(ARG_PARAM_STATUS);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_records, null);
        // initView must come first: initData adds the calendar to parentLayout and requestData
        // hides sign_parent and sign_out_parent, all found there.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        parentLayout = (LinearLayout) view.findViewById(R.id.parent);
        sign_parent = (RelativeLayout) view.findViewById(R.id.sign_parent);
        img_status = (ImageView) view.findViewById(R.id.img_status);
        time = (TextView) view.findViewById(R.id.time);
        status_desc = (TextView) view.findViewById(R.id.status_desc);
        sign_out_parent = (RelativeLayout) view.findViewById(R.id.sign_out_parent);
        out_img_status = (ImageView) view.findViewById(R.id.out_img_status);
        out_time = (TextView) view.findViewById(R.id.out_time);
        out_status_desc = (TextView) view.findViewById(R.id.out_status_desc);
    }

    private void initData() {
        attendanceSource = new MyAttendanceSource();
        // The cast requires the host to be MyAttendanceActivity; swtichMonth and updatequeryDate
        // read the query date from it.
        parent = (MyAttendanceActivity) getActivity();
        mTManager = DPTManager.getInstance();
        mLManager = DPLManager.getInstance();
        // Any exception while building the calendar is only printed; requestData below still runs.
        try {
            monthView = new SignMonthView(getActivity());
            // Runs after monthView exists because swtichMonth calls monthView.setDate.
            swtichMonth();
            monthView.setFestivalDisplay(false);
            monthView.setHolidayDisplay(false);
            monthView.setTodayDisplay(true);

            monthView.setDatePickerListener(new SignMonthView.DatePickerListener() {
                @Override
                    public void onDatePicker(String date) {
                            // signData is created by requestData; until then a pick shows nothing.
                            if (signData == null) {
                                return;
                            }
                            MyAttendanceInfo info = signData.get(date);
                            // A day without a record leaves the panels as they were, hidden after
                            // a request or showing the previously picked day.
                            if (info != null) {
                                showSignData(info);
                            }
                }
            });

            // Index 1 places the calendar as the second child of parentLayout, under whatever the
            // layout puts first.
            parentLayout.addView(monthView, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestData();

    }

    /**
     * Reloads the month held in queryDate without re-reading the activity's date.
     */
    public void refreshData() {
        requestData();
    }

    public void updatequeryDate() {
        if (isFirst) {
            queryDate = parent.getQueryDate();
            swtichMonth();
            refreshData();
        } else {
            // After the first call, an unchanged date skips both the calendar move and the network
            // request.
            if (!queryDate.equals(parent.getQueryDate())) {
                queryDate = parent.getQueryDate();
                swtichMonth();
                refreshData();
            }
        }
        isFirst = false;
    }


    /**
     * 我的考勤获取数据
     */
    private void requestData() {
        // Fresh maps per request, so days from an earlier month never survive into the new one;
        // the panels are hidden because the picked day may no longer be in the data.
        signData = new HashMap<String, MyAttendanceInfo>();
        signMonthViewData = new HashMap<String, String>();
        sign_parent.setVisibility(View.GONE);
        sign_out_parent.setVisibility(View.GONE);
        JSONObject myAttendanceJsonParam = new JSONObject();
        try {
            myAttendanceJsonParam.put("queryDate", queryDate);
            myAttendanceJsonParam.put("signType", 1);
            myAttendanceJsonParam.put("userId", SharedPrefUtil.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dismissed in both onSuccess and onWbsCallFailed, so each path closes it.
        LoadingDialog.show(getActivity());
        Log.d("测试考勤", myAttendanceJsonParam.toString());
        attendanceSource.sendMyAttendanceData2(myAttendanceJsonParam, new MyAttendanceSource.MyAttendanceSourceCallback() {
            @Override
            public void onSuccess(List<MyAttendanceInfo> list) {
                LoadingDialog.dismiss();
                for (MyAttendanceInfo attendanceInfo : list) {
                    // A second record for the same day replaces the first in both maps.
                    signData.put(attendanceInfo.getEvenyDay(), attendanceInfo);
                    // In types "8" and "9" are kept in signData but get no calendar mark.
                    if (!(attendanceInfo.getInType().equals("8") || attendanceInfo.getInType().equals("9"))) {
                        signMonthViewData.put(attendanceInfo.getEvenyDay(), attendanceInfo.getInType() + "_" + attendanceInfo.getOutType());
                    }
                }
                monthView.setSignDate(signMonthViewData);
            }

            @Override
            public void onWbsCallFailed(String error) {
                LoadingDialog.dismiss();
                // The reply can arrive after the fragment is detached; the Toast needs the
                // activity as its context.
                if (getActivity() != null) {
                    showToast(error);
                }
            }
        });
    }


    private void showEmptyView() {

    }


    private void swtichMonth() {

        // Always takes the activity's date, even when called from updatequeryDate after it already
        // did; an empty date leaves the calendar on its current month.
        queryDate = parent.getQueryDate();
        if (TextUtils.isEmpty(queryDate)) return;
        // The first two "-" parts are read as year and month, so the date needs at least one "-"
        // and numeric leading parts, otherwise split indexing or Integer.valueOf throws.
        String[] str = queryDate.split("-");
        monthView.setDate(Integer.valueOf(str[0]), Integer.valueOf(str[1]));

    }

    private void showSignData(final MyAttendanceInfo attendanceInfo) {

        // noon and evening are local codes mapped first from the type strings, then to the text,
        // color and icon.
        int evening = 0;
        int noon = 0;
        sign_parent.setVisibility(View.VISIBLE);
        sign_out_parent.setVisibility(View.VISIBLE);
        // In type mapping: "1" to 0 normal, "2" to 1 late, "4" and "5" to 3 missing sign-in, "7"
        // to 6 leave, "10" to 7 trip; any other value gives -1, which sets nothing, so the
        // previous day's text, color and icon stay.
        switch (attendanceInfo.getInType()) {
            case "1":
                noon = 0;
                break;
            case "2":
                noon = 1;
                break;
            case "4":
                noon = 3;
                break;
            case "5":
                noon = 3;
                break;
            case "7":
                noon = 6;
                break;
            case "10":
                noon = 7;
                break;
            default:
                noon = -1;
                break;
        }

        switch (noon) {
            case 0:
                status_desc.setText("正常出勤");
                status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                img_status.setImageResource(imgs[0]);
                break;
            case 1:
                // getLateTime is divided by 60 with integer division and shown as minutes, never
                // less than 1: 59 gives 0 and shows 1, 150 shows 2.
                int n = StringUtil.convertToInt(attendanceInfo.getLateTime()) / 60;
                status_desc.setText("迟到" + (n == 0 ? 1 : n) + "分钟");
                status_desc.setTextColor(getResources().getColor(R.color.text_chidao));
                img_status.setImageResource(imgs[1]);
                break;
            case 3:
                status_desc.setText("未签到,请补打");
                status_desc.setTextColor(getResources().getColor(R.color.text_kuanggong));
                img_status.setImageResource(imgs[3]);
                break;
            case 6:
                status_desc.setText("请假");
                status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                img_status.setImageResource(imgs[0]);
                break;
            case 7:
                status_desc.setText("出差");
                status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                img_status.setImageResource(imgs[0]);
                break;
            default:
                break;
        }
        // The listener is replaced each time and captures this day's record; only in types "2",
        // "4" and "5" open the punch application, with status 1 for sign-in.
        status_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (attendanceInfo.getInType()) {
                    case "2":
                    case "4":
                    case "5":
                        onStatusClicked(attendanceInfo, 1);
                        break;
                    default:
                        break;
                }
            }
        });


        // Out type mapping: "1" to 0 normal, "3" to 1 early leave, "4" to 2 missing sign-in, "6"
        // to 3 missing sign-out, "7" to 4 leave, "10" to 5 trip; others give -1 and leave the
        // previous out panel content.
        switch (attendanceInfo.getOutType()) {
            case "1":
                evening = 0;
                break;
            case "3":
                evening = 1;
                break;
            case "4":
                evening = 2;
                break;
            case "6":
                evening = 3;
                break;
            case "7":
                evening = 4;
                break;
            case "10":
                evening = 5;
                break;
            default:
                evening = -1;
                break;
        }

        switch (evening) {
            case 0:
                out_status_desc.setText("正常出勤");
                out_status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                out_img_status.setImageResource(imgs[0]);
                break;
            case 1:
                // Same minute rule as the late case: integer division by 60, shown as at least 1.
                int n = StringUtil.convertToInt(attendanceInfo.getEarlyTime()) / 60;
                out_status_desc.setText("早退" + (n == 0 ? 1 : n) + "分钟");
                out_status_desc.setTextColor(getResources().getColor(R.color.text_zaotui));
                out_img_status.setImageResource(imgs[2]);
                break;
            case 2:
                out_status_desc.setText("未签到,请补打");
                out_status_desc.setTextColor(getResources().getColor(R.color.text_kuanggong));
                out_img_status.setImageResource(imgs[3]);
                break;
            case 3:
                out_status_desc.setText("未签退,请补打");
                out_status_desc.setTextColor(getResources().getColor(R.color.text_kuanggong));
                out_img_status.setImageResource(imgs[3]);
                break;
            case 4:
                out_status_desc.setText("请假");
                out_status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                out_img_status.setImageResource(imgs[0]);
                break;
            case 5:
                out_status_desc.setText("出差");
                out_status_desc.setTextColor(getResources().getColor(R.color.home_gray));
                out_img_status.setImageResource(imgs[0]);
                break;
            default:
                break;
        }
        // Only out types "3", "4" and "6" open the punch application, with status 2 for sign-out.
        out_status_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (attendanceInfo.getOutType()) {
                    case "3":
                    case "4":
                    case "6":
                        onStatusClicked(attendanceInfo, 2);
                        break;
                    default:
                        break;
                }
            }
        });


        String dateDesc = attendanceInfo.getEvenyDay() + "日班";
        String sign_in_time_str = "未打卡";

        // An empty begin time shows the not-punched text, except in types "7" and "10" (leave and
        // trip above), which show nothing after the label.
        if (TextUtils.isEmpty(attendanceInfo.getBeginTime())) {
            sign_in_time_str = "未打卡";
            if (attendanceInfo.getInType().equals("7") || attendanceInfo.getInType().equals("10")) {
                sign_in_time_str = "";
            }
        } else {
            // Keeps the text between the first space and the last colon, so "yyyy-MM-dd HH:mm:ss"
            // yields "HH:mm", e.g. a time part of 08:50:12 gives "08:50".
            sign_in_time_str = attendanceInfo.getBeginTime().substring(attendanceInfo.getBeginTime().indexOf(" ") + 1, attendanceInfo.getBeginTime().lastIndexOf(":"));//08:50
        }

        String sign_out_time_str = "未打卡";

        if (TextUtils.isEmpty(attendanceInfo.getEndTime())) {
            sign_out_time_str = "未打卡";
            if (attendanceInfo.getOutType().equals("7") || attendanceInfo.getOutType().equals("10")) {
                sign_out_time_str = "";
            }
        } else {
            sign_out_time_str = attendanceInfo.getEndTime().substring(attendanceInfo.getEndTime().indexOf(" ") + 1, attendanceInfo.getEndTime().lastIndexOf(":"));
        }


        // Each panel reads as the day with the class label, the sign-in or sign-out tag, then the
        // time or placeholder.
        time.setText(String.format("%s(签到) %s", dateDesc, sign_in_time_str));
        out_time.setText(String.format("%s(签退) %s", dateDesc, sign_out_time_str));

    }

    /**
     * 状态点击监听
     */
    public void onStatusClicked(MyAttendanceInfo attendanceInfo, int status) {

        // status 1 means sign-in and 2 means sign-out; it is sent as the string "isInOut" so the
        // target screen knows which punch is being applied for.
        Intent intent = new Intent(getActivity(), PunchCardApplyActivity.class);

        intent.putExtra("isInOut", String.valueOf(status));
        if (status == 1) {
            String signedTime = "";
            if (!TextUtils.isEmpty(attendanceInfo.getInTime())) {
                // Cuts everything after the last colon, dropping the seconds; an empty in time
                // sends an empty signedTime.
                signedTime = attendanceInfo.getInTime().substring(0, attendanceInfo.getInTime().lastIndexOf(":"));//去掉秒
            }
            intent.putExtra("signedTime", signedTime);
        } else {
            try {
                // For sign-out the out time is parsed, one second is added, then the seconds are
                // cut, so a time ending 17:59:59 becomes 18:00:00 and is sent as "… 18:00"; on a
                // ParseException no signedTime is added but the activity still starts.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String oldDate = attendanceInfo.getOutTime();
                Calendar calendar = Calendar.getInstance();
                Date date = dateFormat.parse(oldDate);
                calendar.setTime(date);
                calendar.add(Calendar.SECOND, 1);//在下班的时间上加一秒
                String newDate = dateFormat.format(calendar.getTime());
                String signedTime = newDate.substring(0, newDate.lastIndexOf(":"));//去掉秒
                intent.putExtra("signedTime", signedTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Always sent empty.
        intent.putExtra("memoText", "");

        startActivity(intent);
    }


    /**
     * 吐丝
     */
    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
