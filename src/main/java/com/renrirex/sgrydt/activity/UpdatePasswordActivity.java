/*
 * Changes a password in one of two modes, chosen by the "modifyType" intent extra. With "Login",
 * the old password, new password and user id are sent as JSON to dataSource.updatePwd, and success
 * returns RESULT_OK. With any other value, the old password is checked against the stored one,
 * then ACCOUNT_ID and PAY_PSWD are posted as a form to dataSource.updateSubPSWD. The "mustFlag"
 * extra hides the title back button and ignores the back key. Both paths store the new password
 * with SharedPrefUtil.putUserPwd on success.
 */
package com.renrirex.sgrydt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码，暂时有两种使用的地方。
 * 第一种参数 modifyType 为Login ,   表示 登录前修改旧密码
 *
 * @name UpdatePasswordActivity
 */
public class UpdatePasswordActivity extends IBaseToolbarActivity {

    private EditText ed_oldpassword;// 输入的旧密码


    private EditText ed_password;// 输入的新密码
    private EditText ed_cpassword;// 再次输入的确认密码

    private TextView tv_btn_update;// 修改/提交

    /**
     * dataSource is created in onCreate before initView, so it exists by the time the submit
     * button can be tapped.
     */
    private DataSource dataSource;

    public static final String MODIFY_PWD_TYPE_LOGIN = "Login";// modifyType参数中，用于判断是否Login登录前修改密码标识
    /**
     * After initData this is never null, because a missing extra becomes "", so the equals call in
     * the click handler cannot throw a NullPointerException.
     */
    private String modifyType;// Login 判断是否Login登录前修改密码标识
    private boolean mustFlag;// true 强制修改密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        // initData must come before initView, because initTitleBar and the click handler read
        // mustFlag and modifyType.
        initData();
        initView();
        registerListener();

    }

    private void registerListener() {

        // 返回
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
    private void initData(){
        modifyType=getIntent().getStringExtra("modifyType");
        mustFlag=getIntent().getBooleanExtra("mustFlag",false);
        if(TextUtils.isEmpty(modifyType)){
            modifyType="";
        }
    }
    private void initView() {
        initTitleBar();
        ed_oldpassword = (EditText) findViewById(R.id.ed_oldpassword);

        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_cpassword = (EditText) findViewById(R.id.ed_cpassword);
        tv_btn_update = (TextView) findViewById(R.id.tv_btn_update);
        tv_btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "Login" selects the pre-login path; every other value,
                // including "", uses updatePassWordRequestData.
                if(modifyType.equals(MODIFY_PWD_TYPE_LOGIN)){//登录前修改密码
                    modifyLoginPwd();
                }else{
                    updatePassWordRequestData();
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_update_password;
    }

    /**
     * 初始化顶部标题栏
     */
    public void initTitleBar() {
        setTitle("修改密码");
        if(!mustFlag)
            showTitleLeftButton();// 强制修改密码不显示返回按钮
    }
    @Override
    public void onBackPressed() {
        // When mustFlag is true, the back key is swallowed, so the screen stays open until a
        // change succeeds and calls finish.
        if(!mustFlag)
            super.onBackPressed();//强制修改密码不处理返回键
    }
    /**
     * 修改管理密码
     */
    public void updatePassWordRequestData() {
        // If no account id is stored, the default "" is what gets posted as ACCOUNT_ID.
        String accountID = SharedPrefUtil.getString(this, "ACCOUNT_ID", "");
        String oldPwd=SharedPrefUtil.getUserPwd(this);
        String oldPwdInput=ed_oldpassword.getText().toString();
        String newPwd = ed_password.getText().toString();
        String confirmPwd = ed_cpassword.getText().toString();
        // The old password is compared locally with the stored one, so a mismatch stops here
        // before any validation of the new password or any request.
        if(!oldPwd.equals(oldPwdInput)){
            showShortToast("旧密码不正确，请检查");
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            showShortToast("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            showShortToast("请输入确认密码");
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            showShortToast("两次密码输入不一致");
            return;
        }
        // Accepts lengths 6 through 19. For example, "abc123" (6 characters) passes, while a
        // 20-character password reaches the else branch.
        if (newPwd.length() >= 6 && newPwd.length() < 20) {


            FormBody.Builder params = new FormBody.Builder();
            try {
                params.add("ACCOUNT_ID", accountID);
                params.add("PAY_PSWD", newPwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("测试 url", dataSource.updateSubPSWD);
            Log.d("测试 参数", params.toString());
            LoadingDialog.show(this);
            dataSource.getStringDataPost(dataSource.updateSubPSWD, params, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject jsonObject) {
                    LoadingDialog.dismiss();
                    Log.d("测试 返回数据", jsonObject.toString());
                    // This reads the new-password field again at callback time, rather than the
                    // newPwd captured before sending.
                    SharedPrefUtil.putUserPwd(UpdatePasswordActivity.this,ed_password.getText().toString());
                    Toast.makeText(UpdatePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    // This path finishes without calling setResult, unlike modifyLoginPwd, which
                    // returns RESULT_OK.
                    finish();
                }

                @Override
                public void onWbsCallFailed(String errorDesc) {

                    // On failure the loading dialog is dismissed and the screen stays open with
                    // the typed fields intact, so the user can retry.
                    LoadingDialog.dismiss();
                    Log.d("测试 返回出错", errorDesc);
                    Toast.makeText(UpdatePasswordActivity.this, errorDesc, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            showShortToast("密码长度必须大于等于6位,小于20位");
        }
    }
    /**
     * 登录前修改旧密码
     */

    private void modifyLoginPwd() {
        String userId = SharedPrefUtil.getUserId(this);
        String oldPwdInput = ed_oldpassword.getText().toString();
        // Declared final so the success callback can store exactly the value that was sent.
        final String newPwd = ed_password.getText().toString();
        String confirmPwd = ed_cpassword.getText().toString();
        // In this mode the old password is only checked for being non-empty; it is not compared
        // locally but sent as oldUserKey.
        if (TextUtils.isEmpty(oldPwdInput)) {
            showShortToast("请输入旧密码");
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            showShortToast("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            showShortToast("请输入确认密码");
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            showShortToast("两次密码输入不一致");
            return;
        }
        // Uses the same 6 to 19 character rule as the other path.
        if (newPwd.length() >= 6 && newPwd.length() < 20) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userKey", newPwd);
                jsonObject.put("oldUserKey", oldPwdInput);
                jsonObject.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoadingDialog.show(this);
            dataSource.getStringData(dataSource.updatePwd, jsonObject, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject jsonObject) {
                    LoadingDialog.dismiss();
                    showShortToast("密码修改成功");
                    SharedPrefUtil.putUserPwd(UpdatePasswordActivity.this,newPwd);
                    // RESULT_OK lets a caller that started this screen for a result tell that the
                    // password change went through.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onWbsCallFailed(String errorDesc) {
                    LoadingDialog.dismiss();
                    // The failure path only shows the error text, leaving the screen and its
                    // inputs as they are.
                    showShortToast(errorDesc);

                }
            });

        } else {
            showShortToast("密码长度必须大于等于6位,小于20位");
        }
    }


}
