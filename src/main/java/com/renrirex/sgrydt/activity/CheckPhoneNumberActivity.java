/*
 * Verifies the user's current phone number with an SMS code before opening the rebind screen,
 * using views and state inherited from BaseBindActivity. initData shows the stored number,
 * formatted and read-only, and the send button requests a code for it. checkPhone posts the
 * entered code with codeId and the device id; on status 1, bindPhone opens BindPhoneActivity with
 * the same bindType.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.StringUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneNumberActivity extends BaseBindActivity {

    @Override
    protected void initData() {
        setTitle("验证原手机号");

        tipTv.setVisibility(View.VISIBLE);
        // TYPE_NULL keeps the keyboard from editing the field, so the displayed number always
        // comes from userInfo.
        phoneTv.setInputType(InputType.TYPE_NULL);
        phoneTv.setText(StringUtil.formatMobileNumber(userInfo.getPhoneNum()));
    }

    @Override
    protected void initListener() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No code is requested when userInfo is null.
                if (userInfo != null) {
                    sendCode(userInfo.getPhoneNum());
                }
            }
        });
    }

    @Override
    protected void checkPhone() {
        String code = codeEt.getText().toString();
        // An empty code stops here with a toast and sends nothing.
        if(TextUtils.isEmpty(code)) {
            showShortToast("请输入验证码");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPrefUtil.getUserId(this));
            jsonObject.put("mobileDeviceCode", DeviceUtils.getUniqueId(this));
            jsonObject.put("mobile", userInfo.getPhoneNum());
            jsonObject.put("id", codeId);
            jsonObject.put("content", code);
            LoadingDialog.show(this);
            dataSource.getStringData(dataSource.checkPhone, jsonObject, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject response) {
                    LoadingDialog.dismiss();
                    // optInt gives 0 when "status" is missing, so such a reply counts as a failure
                    // and its message is shown.
                    if (response.optInt("status") == 1) {
                        bindPhone();
                    } else {
                        showLongToast(response.optString("message"));
                    }
                }

                @Override
                public void onWbsCallFailed(String errData) {
                    LoadingDialog.dismiss();
                    showLongToast(errData);
                }
            });
        } catch (JSONException e) {
            // A put can throw before the dialog is shown; dismissing here covers both cases.
            LoadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    private void bindPhone() {
        // Forwards bindType and starts the screen with request code 1000.
        startActivityForResult(new Intent(this, BindPhoneActivity.class).putExtra("bindType", bindType), 1000);
    }
}
