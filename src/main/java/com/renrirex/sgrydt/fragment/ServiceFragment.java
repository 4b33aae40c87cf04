package com.renrirex.sgrydt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.DefaultMealAddressActivity;
import com.renrirex.sgrydt.activity.DepartmentMealShareActivity;
import com.renrirex.sgrydt.activity.OnlineOrderingActivity;
import com.renrirex.sgrydt.activity.OnlineOrderingActivity2;
import com.renrirex.sgrydt.activity.SubaccountManagementActivity;
import com.renrirex.sgrydt.activity.SubaccountOrderActivity;
import com.renrirex.sgrydt.datasource.BaseDataSource;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 餐饮服务：餐饮账户概况（/appapi/getacinfo）和订餐、订单、默认送餐点、部门餐分享、子账户管理的入口。
 * 订餐、修改送餐点、取消订单和推送（类型4/5）后会在EventBus上发送myRefresh，收到后重新加载。
 */
public class ServiceFragment extends Fragment implements View.OnClickListener {

    public static final String myRefresh = "ServiceRefresh";

    private TextView titleTv, tv_summary;
    private DataSource dataSource;
    /**
     * 默认送餐点 {POINT_ID, POINT_NAME, Area:{AREA_NAME}}，作为"data"传给订餐和默认送餐点维护页面；未设置时为空串
     */
    private String defaultPoint = "";

    public static ServiceFragment newInstance() {
        ServiceFragment fragment = new ServiceFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        EventBus.getDefault().register(this);
        dataSource = new DataSource();
        initView(view);
        requestData(true);
        return view;
    }

    private void initView(View view) {
        titleTv = (TextView) view.findViewById(R.id.tv_title);
        titleTv.setText("餐饮服务");
        tv_summary = (TextView) view.findViewById(R.id.tv_summary);
        view.findViewById(R.id.tv_online_ordering).setOnClickListener(this);
        view.findViewById(R.id.tv_online_ordering2).setOnClickListener(this);
        view.findViewById(R.id.tv_subaccount_order).setOnClickListener(this);
        view.findViewById(R.id.tv_default_meal_address).setOnClickListener(this);
        view.findViewById(R.id.tv_department_meal_share).setOnClickListener(this);
        view.findViewById(R.id.tv_subaccount_management).setOnClickListener(this);
    }

    @Subscribe
    public void onEventMainThread(String event) {
        if (myRefresh.equals(event)) {
            requestData(false);
        }
    }

    /**
     * 餐饮账户：余额、子账户个数和默认送餐点；账户id存下来，添加子账户时作RELATION_ID。
     * 收到myRefresh时用户还在别的页面，不显示加载框（加载框全局只有一个，不能关掉别的页面的）
     */
    private void requestData(final boolean showLoading) {
        String str = "loginId=" + SharedPrefUtil.getUserId(getContext());
        Log.d("测试 url", dataSource.cateringUserInfo);
        Log.d("测试 参数", str);
        if (showLoading) LoadingDialog.show(getContext());
        dataSource.getStringDataGet(dataSource.cateringUserInfo, str, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject object) {
                if (showLoading) LoadingDialog.dismiss();
                Log.d("测试 返回数据", object.toString());
                try {
                    JSONObject accountInfo = object.getJSONObject("AccountInfo");
                    SharedPrefUtil.putAccountId(getContext(), accountInfo.getString("ACCOUNT_ID"));
                    JSONArray subAccounts = accountInfo.optJSONArray("SubAccounts");
                    JSONObject workPoint = object.optJSONObject("WorkPoint");
                    defaultPoint = workPoint == null ? "" : workPoint.toString();
                    tv_summary.setText("账户余额：" + accountInfo.optString("CURR_AMOUNT", "0")
                            + "    子账户：" + (subAccounts == null ? 0 : subAccounts.length()) + "个\n默认送餐点："
                            + (workPoint == null ? "未设置" : workPoint.optString("POINT_NAME")));
                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                Log.d("测试 返回出错", message);
                // 第一次连不上时切换到备用地址再请求一次
                if (message.equals("服务器连接失败，请检测网络设置") && !BaseDataSource.SWITCHAPIURLC) {
                    BaseDataSource.SWITCHAPIURLC = true;
                    requestData(showLoading);
                } else {
                    if (showLoading) LoadingDialog.dismiss();
                    if (getActivity() != null) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_online_ordering:
                intent = new Intent(getActivity(), OnlineOrderingActivity.class).putExtra("data", defaultPoint);
                break;
            case R.id.tv_online_ordering2:
                intent = new Intent(getActivity(), OnlineOrderingActivity2.class).putExtra("data", defaultPoint);
                break;
            case R.id.tv_subaccount_order:
                intent = new Intent(getActivity(), SubaccountOrderActivity.class);
                break;
            case R.id.tv_default_meal_address:
                intent = new Intent(getActivity(), DefaultMealAddressActivity.class).putExtra("data", defaultPoint);
                break;
            case R.id.tv_department_meal_share:
                // 分享人（当前用户）的工号，作OBJECT_Key
                intent = new Intent(getActivity(), DepartmentMealShareActivity.class).putExtra("empId", SharedPrefUtil.getUserId(getContext()));
                break;
            case R.id.tv_subaccount_management:
                intent = new Intent(getActivity(), SubaccountManagementActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
