/*
 * Attendance screen with clock-in and clock-out buttons. Each button opens a dialog that shows the
 * action's label and a timestamp. The timestamp is taken once when the server has the punch, in
 * yyyy-MM-dd HH:mm:ss form, and stored for the leave screens. A punch needs the nearest sign
 * beacon unless kqType is "E". Only the two sign buttons get click
 * handlers.
 */
package com.renrirex.sgrydt.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.ibeaconlib.IBeaconManager;
import com.renrirex.ibeaconlib.entity.BeaconRegion;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.SignInfo;
import com.renrirex.sgrydt.bean.SignStatusInfo;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.SignDataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchCardActivity extends IBaseToolbarActivity implements View.OnClickListener,
        SignDataSource.GetSignInfoCallback, SignDataSource.GetBeaconAddrCallback,
        SignDataSource.DoSignCallback, SignDataSource.RefreshSignStatusCallback {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView punch_card_date; //当前日期
    private ImageView punch_card_before; //日期切换（前一个）
    private ImageView punch_card_after; //日期切换（后一个）
    private TextView punch_card_in; //上班打卡时间
    private TextView punch_card_in_address; //上班打卡地址
    private TextView punch_card_in_remark; //上班打卡备注
    private TextView punch_card_sign_in; //上班打卡
    private TextView punch_card_out; //下班打卡时间
    private TextView punch_card_out_address; //下班打卡地址
    private TextView punch_card_out_remark; //下班打卡备注
    private TextView punch_card_sign_out; //下班打卡
    /**
     * Stays empty until initView formats the creation time into it. Each punch replaces it with
     * the signed time.
     */
    private String current = ""; //用户打卡时间
    private SignDataSource signDataSource = new SignDataSource();
    private String signType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        punch_card_date.setText(current.substring(0, 10));
        LoadingDialog.show(this);
        signDataSource.getSignInfo(signJson(null), this);
        BeaconRegion region = getSignRegion();
        if (region != null) signDataSource.getBeaconAddr(signJson(region), this);
    }

    private BeaconRegion getSignRegion() {
        return IBeaconManager.getInstance() == null ? null : IBeaconManager.getInstance().getNearByBeaconRegion();
    }

    private JSONObject signJson(BeaconRegion region) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", SharedPrefUtil.getUserId(this));
            if (region != null) {
                json.put("uuid", region.getUuid().toUpperCase());
                json.put("majorQuota", region.getMajor());
            }
            if (signType != null) json.put("isInOut", signType.equals("in") ? "1" : "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //初始化控件
    private void initView() {
        // The title bar is set before the views are looked up; the click listeners are attached
        // last.
        initTitleBar(); //设置标题、返回
        punch_card_date = (TextView) findViewById(R.id.punch_card_date);
        punch_card_before = (ImageView) findViewById(R.id.punch_card_before);
        punch_card_after = (ImageView) findViewById(R.id.punch_card_after);
        punch_card_in = (TextView) findViewById(R.id.punch_card_in);
        punch_card_in_address = (TextView) findViewById(R.id.punch_card_in_address);
        punch_card_in_remark = (TextView) findViewById(R.id.punch_card_in_remark);
        punch_card_sign_in = (TextView) findViewById(R.id.punch_card_sign_in);
        punch_card_out = (TextView) findViewById(R.id.punch_card_out);
        punch_card_out_address = (TextView) findViewById(R.id.punch_card_out_address);
        punch_card_out_remark = (TextView) findViewById(R.id.punch_card_out_remark);
        punch_card_sign_out = (TextView) findViewById(R.id.punch_card_sign_out);
        Date date = new Date(System.currentTimeMillis());
        current = format.format(date);
        onClickListener();
    }

    private void onClickListener() {
        punch_card_sign_in.setOnClickListener(this);
        punch_card_sign_out.setOnClickListener(this);
    }

    public void initTitleBar() {
        setTitle("考勤打卡");
        showTitleLeftButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.punch_card_sign_in: //上班打卡
                doSign("in");
                break;
            case R.id.punch_card_sign_out: //下班打卡
                doSign("out");
                break;
        }
    }

    private void doSign(String type) {
        BeaconRegion region = getSignRegion();
        if (region == null && !"E".equals(UserInfo.getInstance().getKqType())) {
            showShortToast("未检测到考勤设备");
            return;
        }
        signType = type;
        LoadingDialog.show(this);
        signDataSource.doSign(signJson(region), this);
    }

    @Override
    public void onGetSignInfoSuccess(SignInfo signInfo) {
        LoadingDialog.dismiss();
        punch_card_in.setText(signInfo.getInTime());
        punch_card_out.setText(signInfo.getOutTime());
    }

    @Override
    public void onGetBeaconAddrSuccess(String addr) {
        punch_card_in_address.setText(addr);
        punch_card_out_address.setText(addr);
    }

    @Override
    public void onSignSuccess(SignStatusInfo signStatusInfo) {
        LoadingDialog.dismiss();
        String time = signStatusInfo == null ? null : signStatusInfo.getSignedTime();
        current = time != null && time.length() >= 19 ? time.substring(0, 19) : format.format(new Date());
        if (signType.equals("in")) SharedPrefUtil.putSignInTime(this, current);
        else SharedPrefUtil.putSignOutTime(this, current);
        (signType.equals("in") ? punch_card_in : punch_card_out).setText(current);
        signIn(signType);
        signDataSource.refreshSignStatus(signJson(null), this);
    }

    @Override
    public void onRefreshSuccess(String status) {
        (signType.equals("in") ? punch_card_in_remark : punch_card_out_remark).setText(status);
    }

    @Override
    public void onWbsCallFailed(String errorMsg) {
        LoadingDialog.dismiss();
        if (!"".equals(errorMsg)) showShortToast(errorMsg);
    }

    /**
     * Builds a new dialog on each tap from the punch_card_dialog layout. The type "in" selects the
     * clock-in label and any other value selects the clock-out label. The dialog can be dismissed
     * by tapping outside it or pressing back.
     */
    private void signIn(String type) {
        AlertDialog.Builder buider = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.punch_card_dialog, null);
        buider.setView(view);
        buider.setCancelable(true);
        TextView dialog_style = (TextView) view.findViewById(R.id.dialog_style);
        TextView dialog_time = (TextView) view.findViewById(R.id.dialog_time);
        if (type.equals("in")) {
            dialog_style.setText("您的上班签到时间");
        } else {
            dialog_style.setText("您的下班签到时间");
        }
        dialog_time.setText(current);
        buider.create().show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_punch_card;
    }
}
