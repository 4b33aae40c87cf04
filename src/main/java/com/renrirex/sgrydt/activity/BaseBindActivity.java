/*
 * Shared screen for verifying a mobile number with a code. It wires the views, reads bindType from
 * the launching intent, and then hands the flow to subclasses through initListener, initData and
 * checkPhone, which run once the views exist. sendCode posts the user id, device id, phone and
 * bindType to the server, saves the returned code id in codeId and locks the send button for a
 * 60-second countdown. When a follow-up screen started with request code 1000 returns RESULT_OK,
 * this one also finishes with RESULT_OK.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定基类
 */
public abstract class BaseBindActivity extends BaseToolbarActivity {
    protected TextView phoneTv;
    protected TextView codeEt;
    protected TextView tipTv;
    protected Button sendBtn;
    protected Button confirmBtn;

    protected DataSource dataSource;
    protected UserInfo userInfo;
    /**
     * Id of the last code sent, taken from the first object of the reply's "data" array. It keeps
     * its old value if a reply lacks one.
     */
    protected String codeId;
    /**
     * The "bindType" extra from the launching intent, sent to the server as "tempType". It is null
     * if the caller did not set it.
     */
    protected String bindType;
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_check_phone_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first, so the subclasses' initListener and initData can use the views,
        // dataSource, userInfo and bindType.
        init();
        initListener();
        initData();
    }

    private void init() {
        phoneTv = (TextView) findViewById(R.id.phone);
        codeEt = (TextView) findViewById(R.id.code);
        tipTv = (TextView) findViewById(R.id.tipTv);
        sendBtn = (Button) findViewById(R.id.sendCodeBtn);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        showLeftText(R.mipmap.title_back, "返回");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone();
            }
        });

        dataSource = new DataSource();
        userInfo = UserInfo.getInstance();
        Intent intent = getIntent();
        bindType = intent.getStringExtra("bindType");
    }


    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 with RESULT_OK passes the success back to this screen's own caller and
        // closes it. Every other result goes to the default handling.
        if (resultCode == RESULT_OK && requestCode == 1000){
            setResult(RESULT_OK);
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void checkPhone();

    /**
     * 发验证码
     */
    protected void sendCode(String phone){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPrefUtil.getUserId(this));
            jsonObject.put("mobileDeviceCode", DeviceUtils.getUniqueId(this));
            jsonObject.put("mobile", phone);
            jsonObject.put("tempType", bindType);
            // The dialog is shown only after every field is added. If a put throws, the catch
            // still dismisses it.
            LoadingDialog.show(this);

            dataSource.getStringData(dataSource.sendCode, jsonObject, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject jsonObject) {
                    LoadingDialog.dismiss();
                    showShortToast("验证码发送成功");
                    // The countdown starts on success before codeId is read, so a reply without an
                    // id still locks the button.
                    startCountDown();
                    if (jsonObject.has("data")){
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0){
                                JSONObject obj = jsonArray.getJSONObject(0);
                                if (obj.has("id")){
                                    codeId = obj.getString("id");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onWbsCallFailed(String message) {
                    LoadingDialog.dismiss();
                    showLongToast(message);
                }
            });

        } catch (JSONException e) {
            LoadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    private void startCountDown(){
        sendBtn.setText("60秒");
        sendBtn.setClickable(false);
        sendBtn.setBackgroundResource(R.drawable.button_gray_bg);
        if (countDownTimer == null){
            // The timer runs 60 000 ms in 1 000 ms steps, and onTick shows whole seconds, so 45
            // 300 ms left displays "45秒". It is built once and restarted on each send.
            countDownTimer = new CountDownTimer(60*1000,1000) {
                @Override
                public void onTick(long l) {
                    sendBtn.setText(l/1000+"秒");
                }

                @Override
                public void onFinish() {
                    sendBtn.setText("重发验证码");
                    sendBtn.setClickable(true);
                    sendBtn.setBackgroundResource(R.drawable.access_confirmation_buttom_ok);
                }
            };
        }
        countDownTimer.start();
    }
}
