/*
 * Attendance screen with clock-in and clock-out buttons. Each button opens a dialog that shows the
 * action's label and a timestamp. The timestamp is taken once when the screen is built, in
 * yyyy-MM-dd HH:mm:ss form, so both dialogs show the moment the activity was created, not the
 * moment of the tap. Nothing here sends or stores the punch. Only the two sign buttons get click
 * handlers.
 */
package com.renrirex.sgrydt.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPunchCardActivity extends IBaseToolbarActivity implements View.OnClickListener {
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
     * Stays empty until initView formats the creation time into it. It is not updated afterwards.
     */
    private String current = ""; //用户打卡时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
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
                signIn("in");
                break;
            case R.id.punch_card_sign_out: //下班打卡
                signIn("out");
                break;
        }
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
