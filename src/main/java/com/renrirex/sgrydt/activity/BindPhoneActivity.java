/*
 * Screen for binding a mobile number to the current user, built on the inherited phone field, code
 * field, send button, codeId, dataSource and userInfo. The send button checks the number and
 * passes it to sendCode. checkPhone checks the number and the code in turn, then posts them with
 * the user id, device id and codeId to bindPhone. On success it stores the number in userInfo,
 * returns RESULT_OK to the caller and closes.
 */
package com.renrirex.sgrydt.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.StringUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseBindActivity {


    //初始化数据显示
    @Override
    protected void initData() {
        setTitle("绑定手机");
    }

    //点击事件监听

    @Override
    protected void initListener() {
        // Rejects an empty number before checking its format, so each case gets its own toast and
        // no code is sent.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneTv.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    showShortToast("请输入手机号");
                } else {
                    if (!StringUtil.isMobileNumber(phoneNum)) {
                        showShortToast("请输入正确的手机号");
                    } else {
                        sendCode(phoneNum);
                    }
                }
            }
        });

    }
    @Override
    protected void checkPhone() {
        // Checks the number before the code, so only the first failing check's toast is shown.
        String code = codeEt.getText().toString();  //获得验证码
        final String phoneNum = phoneTv.getText().toString();
        if(TextUtils.isEmpty(phoneNum)){
            showShortToast("请输入手机号");
        }else{
            if(!StringUtil.isMobileNumber(phoneNum)){
                showShortToast("请输入正确的手机号");
            }else {
                if (TextUtils.isEmpty(code)) {
                    showShortToast("请输入验证码");
                } else {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("userId", SharedPrefUtil.getUserId(BindPhoneActivity.this));
                        param.put("mobileDeviceCode", DeviceUtils.getUniqueId(BindPhoneActivity.this));
                        param.put("mobile", phoneNum);
                        // codeId is the inherited value that ties this request to the code that
                        // was sent; it is posted alongside the typed code.
                        param.put("id", codeId);
                        param.put("content", code);
                        // The loading dialog is dismissed in both callbacks, so it closes on
                        // success and on failure.
                        LoadingDialog.show(BindPhoneActivity.this);
                        dataSource.getStringData(dataSource.bindPhone, param, new DataSource.StringCallBack() {
                            @Override
                            public void onWbsCallSuccess(JSONObject result) { /** 返回成功 */
                                LoadingDialog.dismiss();
                                // Updates the cached user info only after the server accepts, so a
                                // failure leaves the old number in place.
                                userInfo.setPhoneNum(phoneNum);   //将phoneNum 存入用户信息
                                showLongToast("绑定成功");
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                            @Override
                            public void onWbsCallFailed(String message) {/** 返回失败 */
                                LoadingDialog.dismiss();
                                showLongToast(message);
                            }
                        });
                    } catch (JSONException e) {
                        LoadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
