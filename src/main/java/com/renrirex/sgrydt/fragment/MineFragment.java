/*
 * Shows the signed-in user's profile and summary figures, and opens the other personal screens
 * from its rows. onCreateView binds the views and listeners, and onActivityCreated creates the
 * data sources. After that, requestData fetches MineDataSource data on every onResume and each
 * time the fragment is unhidden. showView fills the labels from the first MineInfo in the reply
 * and keeps it in a field that the phone-binding and QR-code entries read; until a reply arrives
 * those two entries do nothing. Logging out clears the stored login values, stops push work and
 * returns to the login screen.
 */
package com.renrirex.sgrydt.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.BillActivity;
import com.renrirex.sgrydt.activity.BindPhoneActivity;
import com.renrirex.sgrydt.activity.CheckPhoneNumberActivity;
import com.renrirex.sgrydt.activity.DownloadQrcodeActivity;
import com.renrirex.sgrydt.activity.HelpActivity;
import com.renrirex.sgrydt.activity.LoginActivity;
import com.renrirex.sgrydt.activity.MyApplyActivity;
import com.renrirex.sgrydt.activity.MyAttendanceActivity;
import com.renrirex.sgrydt.activity.MyAttendanceSiteActivity;
import com.renrirex.sgrydt.activity.MyBusinessTripActivity;
import com.renrirex.sgrydt.activity.MyQrcodeActivity;
import com.renrirex.sgrydt.activity.MyShiftsActivity;
import com.renrirex.sgrydt.activity.MyWorkOverTimeActivity;
import com.renrirex.sgrydt.activity.PersonShiftUpdateActivity;
import com.renrirex.sgrydt.activity.UpdatePasswordActivity;
import com.renrirex.sgrydt.activity.WhiteListActivity;
import com.renrirex.sgrydt.activity.WorkGuideActivity;
import com.renrirex.sgrydt.bean.MineInfo;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.MineDataSource;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.RoundImageView;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for the menu rows registered in initView, and onClick
 * dispatches on the view id. The header areas and the logout button get their own anonymous
 * listeners in initListener.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private MineDataSource dataSource;

    private RoundImageView image_head;
    private TextView name,tableMoney;
    private TextView department;
    private TextView user_id;
    private TextView titleTv;
    private TextView versionTv;
    private Button btn_logout;
    private LinearLayout leaveLayout,attendance_layout,moneyLayout,layout_toermweima;
    private RelativeLayout rl_bind_phone,rl_my_shifts,rl_update_shifts;
    private TextView attendance,workTimes,leaveTimes,rightTv;
    private RelativeLayout rl_caozuozhinan_layout,rl_my_point,rl_bszn,rl_download_layout;
    private RelativeLayout rl_pwd_layout,rl_my_attendance,rl_work_overtime,rl_my_business_trip,rl_baimingdan_layout;

    /**
     * Stays null until the first successful reply with a non-empty list; each later reply of that
     * kind replaces it.
     */
    private MineInfo mineInfo;
    /**
     * Set to true in onCreate, so only the first requestData of a fragment instance shows the
     * loading dialog; later refreshes on resume or unhide run without it.
     */
    private boolean isFirst;

    private DataSource cdataSource;

    /**
     * One fraction digit with a leading zero, so 30 minutes becomes "0.5小时".
     */
    DecimalFormat df = new DecimalFormat("0.0");

    public static MineFragment newInstance() {
        MineFragment fragmentCommon = new MineFragment();

        return fragmentCommon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        UserInfo data = UserInfo.getInstance();
        titleTv = (TextView) view.findViewById(R.id.tv_title);
        rightTv = (TextView) view.findViewById(R.id.tv_filter);
        // The title bar's right text opens DownloadQrcodeActivity, the same screen as the
        // rl_download_layout row.
        rightTv.setText("下载地址");
        rightTv.setVisibility(View.VISIBLE);
        image_head = (RoundImageView) view.findViewById(R.id.image_head);
        name = (TextView) view.findViewById(R.id.name);
        department = (TextView) view.findViewById(R.id.department);
        user_id = (TextView) view.findViewById(R.id.user_id);
        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        leaveLayout = (LinearLayout) view.findViewById(R.id.layout_leave);
        attendance_layout = (LinearLayout) view.findViewById(R.id.attendance_layout);
        moneyLayout = (LinearLayout) view.findViewById(R.id.layout_money);
        rl_bind_phone = (RelativeLayout) view.findViewById(R.id.rl_bind_phone);
        attendance = (TextView) view.findViewById(R.id.attendance);
        workTimes = (TextView) view.findViewById(R.id.workTimes);
        leaveTimes = (TextView) view.findViewById(R.id.leaveTimes);
        tableMoney = (TextView) view.findViewById(R.id.tableMoney);
        versionTv = (TextView) view.findViewById(R.id.tv_version);
        rl_my_attendance = (RelativeLayout) view.findViewById(R.id.rl_my_attendance);
        rl_work_overtime = (RelativeLayout)view.findViewById(R.id.rl_work_overtime);
        rl_my_business_trip = (RelativeLayout)view.findViewById(R.id.rl_my_business_trip);
        rl_pwd_layout = (RelativeLayout)view.findViewById(R.id.rl_pwd_layout);
        layout_toermweima = (LinearLayout)view.findViewById(R.id.layout_toermweima);
        rl_caozuozhinan_layout = (RelativeLayout)view.findViewById(R.id.rl_caozuozhinan_layout);
        rl_bszn = (RelativeLayout)view.findViewById(R.id.rl_bszn_layout);
        rl_baimingdan_layout = (RelativeLayout)view.findViewById(R.id.rl_baimingdan_layout);
        rl_download_layout = (RelativeLayout)view.findViewById(R.id.rl_download_layout);
        rl_my_shifts = (RelativeLayout)view.findViewById(R.id.rl_my_shifts);
        rl_my_point = (RelativeLayout)view.findViewById(R.id.rl_my_point);
        rl_update_shifts = (RelativeLayout)view.findViewById(R.id.rl_update_shifts);

        rl_my_attendance.setOnClickListener(this);
        rl_work_overtime.setOnClickListener(this);
        rl_my_business_trip.setOnClickListener(this);
        layout_toermweima.setOnClickListener(this);
        rl_baimingdan_layout.setOnClickListener(this);
        rl_caozuozhinan_layout.setOnClickListener(this);
        rl_bszn.setOnClickListener(this);
        rl_my_shifts.setOnClickListener(this);
        rl_my_point.setOnClickListener(this);
        rl_download_layout.setOnClickListener(this);
        rl_pwd_layout.setOnClickListener(this);
        rl_bind_phone.setOnClickListener(this);

        // The shift-change row is visible and clickable only when isAttendance equals "1"; any
        // other value, null included, hides it and leaves it without a listener.
        if ("1".equals(data.getIsAttendance())) {
            rl_update_shifts.setVisibility(View.VISIBLE);
            rl_update_shifts.setOnClickListener(this);
        }else {
            rl_update_shifts.setVisibility(View.GONE);
        }

    }

    private void initListener() {
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut();
            }
        });
        leaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyApplyActivity.class);
                intent.putExtra("type", true);
                intent.putExtra("applyType","leave");
                startActivity(intent);
            }
        });

        attendance_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAttendanceActivity.class);
                // openType 1 is passed only from this header area; the rl_my_attendance row starts
                // the same activity with no extras.
                intent.putExtra("openType", 1);
                startActivity(intent);
            }
        });
        moneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BillActivity.class));
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitys(DownloadQrcodeActivity.class);
            }
        });
    }

    /**
     * Starts the given activity with no extras; rows that need extras build their own Intent
     * instead.
     */
    private void startActivitys(Class cs) {
        Intent intent = new Intent(getContext(), cs);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onHiddenChanged, this refreshes the data whenever the page comes back,
        // both after a resume and after a hide/show switch; each refresh is a new network call.
        requestData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            requestData();
        }
        super.onHiddenChanged(hidden);
    }

    private void initData() {
        titleTv.setText("我的");
        dataSource = new MineDataSource();
        cdataSource = new DataSource();
        // The version label is the app's version name with a "V" in front.
        String versionName = "V" + DeviceUtils.getVersionName(getActivity());
        versionTv.setText(versionName);
    }

    private void requestData() {
        JSONObject userObject = new JSONObject();
        try {
            // A failed put is only logged, and the request below is still sent without a userId.
            userObject.put("userId", SharedPrefUtil.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isFirst) {
            isFirst=false;
            LoadingDialog.show(getActivity());
        }
        dataSource.sendMineData(userObject, new MineDataSource.MineCallback() {
            @Override
            public void onSuccess(List<MineInfo> list) {
                LoadingDialog.dismiss();
                showView(list);
            }

            @Override
            public void onWbsCallFailed(String msg) {
                // A toast needs an attached activity, so a failure reported after the fragment has
                // left only closes the dialog.
                LoadingDialog.dismiss();
                if (getActivity() != null) {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * An empty list leaves every view as it was. Only the first element is shown, and empty fields
     * fall back to a zero text or hide their label.
     */
    private void showView(List<MineInfo> mineInfos) {
        if (mineInfos.size() > 0) {
            mineInfo = mineInfos.get(0);
            name.setText(mineInfo.getFullName());
            if (TextUtils.isEmpty(mineInfo.getOrgName())) {
                department.setVisibility(View.GONE);
            } else {
                department.setVisibility(View.VISIBLE);
                department.setText(mineInfo.getOrgName());
            }
            if (TextUtils.isEmpty(mineInfo.getEmpCode())) {
                user_id.setVisibility(View.GONE);
            } else {
                user_id.setVisibility(View.VISIBLE);
                user_id.setText("(" +mineInfo.getEmpCode()+ ")");
            }
            if (!TextUtils.isEmpty(mineInfo.getPhoneUrl())) {
                // The stored path is appended to a fixed image host. Glide shows the placeholder
                // while loading and the same image if loading fails.
                String imageUrl = "http://images.example:81/" + mineInfo.getPhoneUrl();
                Glide.with(getContext()).load(imageUrl).error(R.mipmap.touxiang_zhanwei).placeholder(R.mipmap.touxiang_zhanwei).into(image_head);
            } else {
                image_head.setImageResource(R.mipmap.touxiang_zhanwei);
            }

            if (TextUtils.isEmpty(mineInfo.getAttendance())) {
                attendance.setText("0%");
            }else {
                // The attendance value is shown exactly as sent, with no "%" added; only the empty
                // case supplies "0%".
                attendance.setText(mineInfo.getAttendance());
            }
            if (TextUtils.isEmpty(mineInfo.getWorkTimes())) {
                workTimes.setText("0小时");
            }else {
                // The value is read as minutes and shown in hours with one decimal: 150 gives 2.5,
                // shown as "2.5小时", and 20 gives about 0.333, shown as "0.3小时".
                workTimes.setText(df.format( Integer.parseInt(mineInfo.getWorkTimes())/60.0) + "小时");
            }
            if (TextUtils.isEmpty(mineInfo.getLeaveTimes())) {
                leaveTimes.setText("0天");
            }else {
                // The value is divided by 8 and shown in days with one decimal: 12 gives "1.5天"
                // and 4 gives "0.5天".
                leaveTimes.setText(df.format( Integer.parseInt(mineInfo.getLeaveTimes())/8.0) + "天");
            }
            if (TextUtils.isEmpty(mineInfo.getTableMoney())) {
                tableMoney.setText("0点");
            }else {
                // The value is shown as sent with "点" appended; only the empty case supplies "0点".
                tableMoney.setText(mineInfo.getTableMoney() + "点");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Ids that have no case, including the header areas with their own listeners, fall through
        // to default and do nothing.
        switch (view.getId()) {
            case R.id.rl_my_attendance:
                startActivitys(MyAttendanceActivity.class);
                break;
            case R.id.rl_work_overtime:
                startActivitys(MyWorkOverTimeActivity.class);
                break;
            case R.id.rl_my_business_trip:
                startActivitys(MyBusinessTripActivity.class);
                break;
            case R.id.rl_my_shifts:  //我的排班
                startActivitys(MyShiftsActivity.class);
                break;
            case R.id.rl_update_shifts:  //申请调班
                startActivitys(PersonShiftUpdateActivity.class);
                break;
            case R.id.rl_my_point:
                startActivitys(MyAttendanceSiteActivity.class);
                break;
            case R.id.rl_bszn_layout:
                startActivitys(WorkGuideActivity.class);
                break;
            case R.id.rl_caozuozhinan_layout:
                startActivitys(HelpActivity.class);
                break;
            case R.id.rl_baimingdan_layout:
                startActivitys(WhiteListActivity.class);
                break;
            case R.id.rl_download_layout:
                startActivitys(DownloadQrcodeActivity.class);
                break;
            case R.id.rl_pwd_layout:
                Intent intent = new Intent(getActivity(), UpdatePasswordActivity.class);
                // UpdatePasswordActivity receives "Login" under the "modifyType" extra.
                intent.putExtra("modifyType", "Login");
                startActivity(intent);
                break;
            case R.id.layout_toermweima:
                goToMyQrcodeActivity();
                break;
            case R.id.rl_bind_phone:
                // Before any data has loaded nothing happens. With no phone number on record the
                // bind screen opens with the first-bind label; otherwise the check screen opens
                // with the rebind label.
                if (mineInfo != null) {
                    if (TextUtils.isEmpty(mineInfo.getPhoneNum())) {
                        startActivity(new Intent(getActivity(), BindPhoneActivity.class).putExtra("bindType","首次绑定手机"));
                    } else {
                        startActivity(new Intent(getActivity(), CheckPhoneNumberActivity.class).putExtra("bindType","重新绑定手机"));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens MyQrcodeActivity with the loaded MineInfo and, when one can be captured, a bitmap of
     * the avatar as currently drawn. Nothing happens before the first reply has set mineInfo.
     */
    private void goToMyQrcodeActivity() {
        if (mineInfo != null) {
            Intent intent = new Intent(getActivity(), MyQrcodeActivity.class);
            intent.putExtra("mineInfo", mineInfo);
            // The avatar is captured from the view's drawing cache, so whatever is on screen is
            // sent, whether the placeholder or the loaded image.
            image_head.setDrawingCacheEnabled(true);
            image_head.buildDrawingCache();
            Bitmap bitmap = image_head.getDrawingCache();
            Bitmap newBitmap = null;
            if (bitmap != null) {
                // The bitmap is taken from the cache before caching is switched off and the cache
                // destroyed; when no cache bitmap was produced, caching is left enabled.
                newBitmap = Bitmap.createBitmap(bitmap);
                image_head.setDrawingCacheEnabled(false);
                image_head.destroyDrawingCache();
            }
            // The headBitmap extra is added only when a capture succeeded; otherwise the activity
            // gets mineInfo alone.
            if (newBitmap != null) {
                intent.putExtra("headBitmap", newBitmap);
            }
            startActivity(intent);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The stored login values are cleared before the login screen starts, and the host activity is
     * finished so Back does not return to this page.
     */
    public void loginOut() {
        clearLoginData(getActivity());
        PushManager.stopWork(getActivity());
        startActivitys(LoginActivity.class);
        getActivity().finish();
    }

    /**
     * This sends a broadcast with the "com.renrirex.sgrydt.finish" action; it has effect only for
     * receivers registered for that action.
     */
    public static void sendFinishBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.renrirex.sgrydt.finish");
        context.sendBroadcast(intent);
    }

    /**
     * Sets the channel id, user id, password and sign-in and sign-out times to empty strings and
     * the last GPS send time to 0. It is static so it can run with only a Context.
     */
    public static void clearLoginData(Context context) {
        SharedPrefUtil.putChannelId(context, "");
        SharedPrefUtil.putUserId(context, "");
        SharedPrefUtil.putUserPwd(context, "");
        SharedPrefUtil.putLastGpsSendTime(context, 0L);
        SharedPrefUtil.putSignInTime(context, "");
        SharedPrefUtil.putSignOutTime(context, "");
    }
}
