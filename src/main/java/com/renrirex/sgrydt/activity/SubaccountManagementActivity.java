/*
 * Shows the current user's sub-accounts in a list and lets the user delete one or reset its
 * password through the adapter's item callback. The list is loaded by a GET keyed on the stored
 * user id. It is reloaded after a successful delete or whenever the string "SUBACCOUNT" arrives on
 * the default EventBus. The order in onCreate matters: the list view must exist before initData
 * attaches the adapter, and the data list must exist before the request's callback appends to it.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.SubaccountAdapter;
import com.renrirex.sgrydt.bean.SubaccountBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class SubaccountManagementActivity extends IBaseToolbarActivity implements SubaccountAdapter.OnItemClickListener{
    private ListView listView;
    private ArrayList<SubaccountBean> datas;
    private SubaccountAdapter subaccountAdapter;
    /**
     * Every String event received on the bus is compared with this value; only a match reloads the
     * list.
     */
    public static String myRefresh = "SUBACCOUNT";

    private DataSource dataSource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);
        dataSource = new DataSource();
        initView();
        initData();
        registerListener();
        requestData();
    }

    @Subscribe
    public void onEventMainThread(String event) {
        if (myRefresh.equals(event)) {
           refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void refreshList(){
        // requestData only appends to datas, so clearing first keeps a reload from duplicating
        // rows; the emptied list is shown while the request runs.
        datas.clear();
        subaccountAdapter.notifyDataSetChanged();
        requestData();
    }

    public void requestData() {
        // The query string is built by hand as loginId=<stored user id>.
        String data = "loginId=" + SharedPrefUtil.getUserId(SubaccountManagementActivity.this);
        Log.d("测试 url", dataSource.cateringUserInfo);
        Log.d("测试 参数", data.toString());
        LoadingDialog.show(SubaccountManagementActivity.this);
        dataSource.getStringDataGet(dataSource.cateringUserInfo, data, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject data) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", data.toString());
                try {
                    // Expects an AccountInfo object holding a SubAccounts array and an ACCOUNT_ID.
                    // Each array element is converted to a SubaccountBean and appended. A missing
                    // key or an unconvertible element throws, lands in the catch, and shows the
                    // structure-error toast.
                    JSONObject jsonObject = data.getJSONObject("AccountInfo");
                    JSONArray jsonArray = jsonObject.getJSONArray("SubAccounts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonMessage = (JSONObject) jsonArray.get(i);
                        SubaccountBean bean = JsonUtils.String2Object(jsonMessage.toString(),SubaccountBean.class);
                        datas.add(bean);
                    }
                    // The parent account's ACCOUNT_ID is saved to preferences on each successful
                    // load.
                    SharedPrefUtil.putAccountId(SubaccountManagementActivity.this, jsonObject.getString("ACCOUNT_ID"));
                    subaccountAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    Toast.makeText(SubaccountManagementActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", msg);
                Toast.makeText(SubaccountManagementActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    private void initData() {
        datas = new ArrayList<>();
        // The adapter is given this same list instance, so later adds and clears show up after
        // notifyDataSetChanged.
        subaccountAdapter = new SubaccountAdapter(SubaccountManagementActivity.this, datas);
        subaccountAdapter.setListener(this);
        listView.setAdapter(subaccountAdapter);
    }

    private void registerListener() {
        setTitleRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitys(AddSubaccountActivity.class);
            }
        });
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_subaccount_management;
    }

    private void initView() {
        initTitleBar();
        listView = findViewById(R.id.listView);
    }

    public void initTitleBar() {
        setTitle("子账户管理");
        showTitleLeftButton();
        showTitleRightButton();
        setTitleRightButtonText("添加子账户");
        setTitleRightButtonImg(0);
    }

    @Override
    public void onItemClick(int position,int type) {
        // Type 1 from the adapter means a password reset; any other type deletes the account at
        // that position.
        if (type == 1) {
            initPassWord(position);
        }else {
            deleterId(position);
        }
    }

    public void initPassWord(int position) {
        // The password sent as PAY_PSWD is the logged-in user's stored password, paired with the
        // sub-account's ACCOUNT_ID; the nickname is used only in the success toast.
        String uesrPassword =SharedPrefUtil.getUserPwd(SubaccountManagementActivity.this);
        initPassWordRequestData(datas.get(position).getACCOUNT_ID(),uesrPassword,datas.get(position).getNICK_NAME());
    }

    public void deleterId(int position) {
        String id = datas.get(position).getACCOUNT_ID();
        FormBody.Builder data = new FormBody.Builder();
        // Declared final so the callback can name the deleted account in its toast after the
        // request completes.
        final String myname = datas.get(position).getNICK_NAME();
        try {
            data.add("ACCOUNT_ID", id);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.deleteSubAccount);
        Log.d("测试 参数", data.toString());
        LoadingDialog.show(SubaccountManagementActivity.this);
        dataSource.getStringDataPost(dataSource.deleteSubAccount, data, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject data) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", data.toString());
                Toast.makeText(SubaccountManagementActivity.this, "\"" + myname + "\"" + "账户删除成功", Toast.LENGTH_SHORT).show();
                // A successful delete reloads the whole list from the server instead of removing
                // the row locally.
                refreshList();
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", msg);
                Toast.makeText(SubaccountManagementActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void initPassWordRequestData(String id,String password,final String nickName) {
        FormBody.Builder data = new FormBody.Builder();
        try {
            data.add("ACCOUNT_ID", id);
            data.add("PAY_PSWD", password);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.updateSubPSWD);
        Log.d("测试 参数", data.toString());
        LoadingDialog.show(SubaccountManagementActivity.this);
        dataSource.getStringDataPost(dataSource.updateSubPSWD, data, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject data) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", data.toString());
                // Unlike a delete, a successful password reset leaves the list unchanged.
                Toast.makeText(SubaccountManagementActivity.this, "\"" + nickName + "\"" + "密码初始化成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", msg);
                Toast.makeText(SubaccountManagementActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
