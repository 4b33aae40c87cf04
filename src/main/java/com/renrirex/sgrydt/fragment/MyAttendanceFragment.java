/*
 * Shows one month's attendance summary for the current user in five text fields. The month comes
 * from the fragment arguments at creation and later from the hosting MyAttendanceActivity through
 * updatequeryDate. Each change of month calls requestData, which builds a JSON query, shows a
 * loading dialog and hands the query to MyAttendanceSource. onCreateView must set up the views,
 * the data source and the parent before onActivityCreated sends the first request. Only the first
 * record of a successful reply is shown.
 */
package com.renrirex.sgrydt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.MyAttendanceActivity;
import com.renrirex.sgrydt.bean.MyAttendanceInfo;
import com.renrirex.sgrydt.datasource.MyAttendanceSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.StringUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAttendanceFragment  extends Fragment{
    SimpleDateFormat format =new SimpleDateFormat("yyyy-MM");
    /**
     * Month sent as queryDate; replaced in onCreate by the "date" argument when arguments are
     * present.
     */
    private String queryDate="";
    private static final String ARG_PARAM_STATUS = "date";
    private TextView lateCount,earlyCount,attendanceConut,minersCount,cardCount;

    private MyAttendanceSource attendanceSource;
    private MyAttendanceActivity parent;

    /**
     * Stores the date under the "date" key so that onCreate can read it back after the fragment is
     * created.
     */
    public static MyAttendanceFragment newInstance(String date) {
        MyAttendanceFragment fragment = new MyAttendanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_STATUS, date);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            queryDate = getArguments().getString(ARG_PARAM_STATUS);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.myattendance_frament, container, false);

        // Both calls must run before onActivityCreated calls requestData, which needs
        // attendanceSource, and before showView writes to the text fields.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
    }

    //响应日期切换 刷新数据
    public void updatequeryDate() {
        // Refetches only when the activity's month differs from the one already loaded, so
        // repeated calls with the same month send nothing; parent is set in initData, so the view
        // must already exist.
        if (!queryDate.equals(parent.getQueryDate())) {
            queryDate=parent.getQueryDate();
            requestData();
        }
    }

    //请求考勤数据
    public void requestData() {
        // limit and offset are sent empty, signType is 0 and userId comes from shared preferences;
        // a JSONException is only printed, and the request still goes out with whatever keys were
        // added.
        JSONObject object = new JSONObject();
        try {
            object.put(new String("limit"), "");

            object.put(new String("offset"), "");
            object.put("queryDate",queryDate);
            object.put(new String("signType"), 0);
            object.put(new String("userId"), SharedPrefUtil.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss this dialog, on success and on failure alike.
        LoadingDialog.show(getActivity());
        attendanceSource.sendMyAttendanceData(object, new MyAttendanceSource.MyAttendanceSourceCallback() {
            @Override
            public void onSuccess(final List<MyAttendanceInfo> dataList) {
                LoadingDialog.dismiss();
                showView(dataList);
            }

            @Override
            public void onWbsCallFailed(String msg) {
              LoadingDialog.dismiss();
              // The toast needs an attached activity, so a failure that arrives after the fragment
              // has left shows nothing.
              if (getActivity() != null) {
                  showToast(msg);
              }
            }
        });
    }

    //展示考勤数据
    private void showView(List<MyAttendanceInfo> dataList) {
        // An empty list leaves the values from the previous month on screen.
        if (dataList.size()>0){
            MyAttendanceInfo info=dataList.get(0);
            attendanceConut.setText(info.getAttendanceConut()+"天");
            minersCount.setText(info.getMinersCount()+"次");
            cardCount.setText(info.getCardCount()+"次");

            // The early time is converted to int and divided by 60 with integer division to get
            // the minutes shown, e.g. 150 gives 2; a value of 0, below 0 or under 60 ends at 0 and
            // is raised to 1, so a shown total is never below 1 minute.
            int earlyMins=0;
            if (StringUtil.convertToInt(info.getEarlyTime())> 0) {
                earlyMins = StringUtil.convertToInt(info.getEarlyTime()) / 60;
            }
            if (earlyMins==0){
                earlyMins=1;
            }
            int lateMins=0;
            if (StringUtil.convertToInt(info.getLateTime())> 0) {
                lateMins = StringUtil.convertToInt(info.getLateTime()) / 60;
            }
            if (lateMins==0){
                lateMins=1;
            }
            String lateStr=info.getLateCount()+"次";
            // Minutes are appended only when the trimmed count is not "0", e.g. count "2" with
            // late time 150 gives "2次,共2分钟", while count "0" gives just "0次"; the early text below
            // follows the same rule.
            if (!info.getLateCount().trim().equals("0")){
                lateStr=lateStr+",共"+lateMins+"分钟";
            }
            lateCount.setText(lateStr);
            String earlyStr=info.getEarlyCount()+"次";
            if (!info.getEarlyCount().trim().equals("0")){
                earlyStr=earlyStr+",共"+earlyMins+"分钟";
            }
            earlyCount.setText(earlyStr);
        }

    }

    /**
     * 功能描述: 初始化数据
     */
    private void initData() {
        attendanceSource = new MyAttendanceSource();
        // The hosting activity must be a MyAttendanceActivity, or this cast throws
        // ClassCastException.
        parent = (MyAttendanceActivity)getActivity();

    }

    /**
     * 功能描述: 初始化控件
     */
    private void initView(android.view.View view) {
        attendanceConut = (TextView) view.findViewById(R.id.attendanceConut);
        lateCount = (TextView)view.findViewById(R.id.lateCount);
        earlyCount = (TextView) view.findViewById(R.id.earlyCount);
        minersCount = (TextView) view.findViewById(R.id.minersCount);
        cardCount = (TextView) view.findViewById(R.id.cardCount);
    }



    /**
     * Toast提示信息
     *
     * @param msg 提示信息
     */
    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
