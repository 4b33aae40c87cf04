/*
 * Form screen that adds a sub-account bound to the logged-in account. The add button calls
 * addAccount, which first runs checkParamas to read and validate the name, relation and phone. It
 * then posts them as a form, with the stored account id as RELATION_ID. On a success callback it
 * toasts, closes the screen and posts SubaccountManagementActivity.myRefresh on the default
 * EventBus; on failure it shows the returned message.
 */
package com.renrirex.sgrydt.activity;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 添加子账号
 *
 */

public class AddSubaccountActivity extends IBaseToolbarActivity {

    private EditText ed_name,ed_guanxi,ed_phone;
    private TextView tv_btn_add;
    /**
     * These fields are filled by checkParamas from the inputs, and addAccount relies on that call
     * having run first.
     */
    private String name,guanxi,phone;
    private DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        initView();
        initData();
        // Runs after initView, because it attaches a listener to tv_btn_add, which is null until
        // then.
        registerListener();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_subaccount;
    }
    // 校验参数合法性
    public boolean checkParamas(){
        name = ed_name.getText().toString();
        guanxi = ed_guanxi.getText().toString();
        phone = ed_phone.getText().toString();
        // Checks stop at the first failure, in the order name, relation, phone, then phone
        // pattern.
        if(TextUtils.isEmpty(name)){
            showToast("姓名不能为空");
            return false;
        }
        if(TextUtils.isEmpty(guanxi)){
            showToast("关系不能为空");
            return false;
        }
        if(TextUtils.isEmpty(phone)){
            showToast("手机号不能为空");
            return false;
        }
        // The pattern needs exactly 11 digits: a listed 3-digit prefix followed by 8 more digits.
        // For example, 13812345678 passes as 138 plus 12345678, while 12012345678 fails because 12
        // is not a listed prefix.
        if(!checkStringRule(phone,"^(13[0-9]|14[579]|15[0-35-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")){
            showLongToast("请输入正确电话号码");
            return false;
        }
        return true;
    }
    // 添加子账号
    public void addAccount(){
        if(!checkParamas()){
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        Log.d("测试+++", SharedPrefUtil.getAccountId(this));
        Log.d("测试 添加子账号",phone + "   "+name+"    "+guanxi);
        try{
            // RELATION_ID links the new entry to the account id kept in shared preferences.
            builder.add("RELATION_ID",SharedPrefUtil.getAccountId(this));
            builder.add("REF_NAME",guanxi);
            builder.add("BIND_MOBILE",phone);
            builder.add("NICK_NAME", name);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("测试 url",dataSource.addSubAccount);
        Log.d("测试 参数",builder.toString());

        LoadingDialog.show(this);
        dataSource.getStringDataPost(dataSource.addSubAccount, builder, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据",response.toString());
                try{
                    // The response body is not inspected, so any success callback counts as an
                    // added account.
                    Toast.makeText(AddSubaccountActivity.this,"账号添加成功",Toast.LENGTH_LONG).show();
                    finish();
                    // 通知刷新
                    EventBus.getDefault().post(SubaccountManagementActivity.myRefresh);
                } catch (Exception e) {
                    LoadingDialog.dismiss();
//                    设置提示信息
                    Toast.makeText(AddSubaccountActivity.this,"数据结构错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错",message);
//                设置提示信息
                Toast.makeText(AddSubaccountActivity.this,message,Toast.LENGTH_LONG).show();
            }
        });
    }
    // 设置监听
    private void registerListener() {
        //        左上角的返回按钮事件
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAccount();
            }
        });
    }


    private void initView() {
        initTitleBar();
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_guanxi = (EditText) findViewById(R.id.ed_guanxi);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        tv_btn_add = (TextView) findViewById(R.id.tv_btn_add);
    }

    /**
     * Empty; it stays in the onCreate sequence between initView and registerListener.
     */
    private void initData() {

    }

    public void initTitleBar() {
        setTitle("添加子账户");
        showTitleLeftButton();
    }
    // 消息
    public void showToast(String content){
        Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
    }
    // 检查内容是否合法
    public boolean checkStringRule(String input,String regex){
        // The pattern is compiled on each call, and matches requires the whole input to fit, not
        // just part of it.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.matches();
    }
}
