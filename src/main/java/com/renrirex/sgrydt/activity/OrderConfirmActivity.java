/*
 * Shows a meal order chosen on an earlier screen and submits it to the server. onCreate creates
 * the DataSource and finds the views. initData then reads the area, work point, meal type, time,
 * total and a JSON list of chosen dishes from the intent extras, fills the labels and builds
 * commitDatas with one JSON object per dish. Tapping confirm sends commitDatas through commitOrder
 * to dataSource.commitOrder. On success it broadcasts two EventBus refresh messages and closes; on
 * failure it shows the error and stays open.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.AreaBean;
import com.renrirex.sgrydt.bean.CookbookBean;
import com.renrirex.sgrydt.bean.MealTypeBean;
import com.renrirex.sgrydt.bean.SubPoint;
import com.renrirex.sgrydt.bean.WorkPoint;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.ServiceFragment;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends IBaseToolbarActivity implements View.OnClickListener {

    private TextView tv_confirm, tv_cancel;
    private TextView tv_time,tv_region,tv_oneaddress,tv_twoaddress,tv_mealtype,tv_taocan,tv_total;
    private DataSource dataSource;
    private WorkPoint workPoint;
    private SubPoint subPoint;
    private MealTypeBean mealTypeBean;
    private AreaBean areaBean;
    private ArrayList<CookbookBean> selectCooks;
    /**
     * Filled only in initData and sent as the POST body. It stays an empty array when the dish
     * list parses to null, so confirming then posts "[]".
     */
    private JSONArray commitDatas;
    /**
     * Posted on the default EventBus after a successful submit. It equals
     * OrderConfirmActivity2.MSG, so one subscriber gets it from either screen.
     */
    public static final String MSG = "OrderConfirmRefresh";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource=new DataSource();
        // initView must run before initData, which writes into the text views that initView looks
        // up; the click listeners are attached last.
        initView();
        initData();
        registerListener();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_confirm;
    }
    //提交订单
    public void commitOrder() {
        Log.d("测试 url",dataSource.commitOrder);
        Log.d("测试 参数",commitDatas.toString());
        // Each of the two callbacks below dismisses this dialog first.
        LoadingDialog.show(this);
        dataSource.getStringDataPost(dataSource.commitOrder, commitDatas.toString(), new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject json) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据",json.toString());
                // Both broadcasts go out before finish(): this screen's MSG, and
                // ServiceFragment.myRefresh for the "my" page.
                EventBus.getDefault().post(MSG);
                EventBus.getDefault().post(ServiceFragment.myRefresh);//通知“我的”刷新
                Toast.makeText(OrderConfirmActivity.this, "订单提交成功", Toast.LENGTH_LONG).show();
                finish();
            }
            @Override
            public void onWbsCallFailed(String ex) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错",ex);
                // The screen stays open on failure, so confirm can be tapped again with the same
                // commitDatas.
                Toast.makeText(OrderConfirmActivity.this,ex,Toast.LENGTH_LONG).show();
            }
        });
    }
    private void initView() {
        initTitleBar();
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_region=(TextView)findViewById(R.id.tv_region);
        tv_oneaddress=(TextView)findViewById(R.id.tv_oneaddress);
        tv_twoaddress=(TextView)findViewById(R.id.tv_twoaddress);
        tv_mealtype=(TextView)findViewById(R.id.tv_mealtype);
        tv_taocan=(TextView)findViewById(R.id.tv_taocan);
        tv_total=(TextView)findViewById(R.id.tv_total);
    }
    public void  initTitleBar(){
        setTitle("确认订单信息");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void registerListener() {
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }
    /**
     * Needs extras with Serializable "region", "one" and "meal" entries; a missing bundle or entry
     * throws a NullPointerException at the first use. "selectCook" holds Gson JSON of a
     * CookbookBean list.
     */
    private void initData() {
        String personId = SharedPrefUtil.getUserId(this);
        commitDatas = new JSONArray();
        selectCooks=new ArrayList<>();
        Bundle extras=getIntent().getExtras();
        Gson gson=new Gson();
        areaBean = (AreaBean) extras.getSerializable("region");
        workPoint = (WorkPoint) extras.getSerializable("one");
        mealTypeBean= (MealTypeBean) extras.getSerializable("meal");
        String cookbookBeans = extras.getString("selectCook");
        // Gson returns null for a null JSON string, which the check below catches; the list
        // created earlier is replaced either way.
        selectCooks = gson.fromJson(cookbookBeans,new TypeToken<ArrayList<CookbookBean>>(){}.getType());
        tv_time.setText(extras.getString("time"));
        tv_region.setText(areaBean.getAREA_NAME());
        tv_oneaddress.setText(workPoint.getPOINT_NAME());
        tv_mealtype.setText(mealTypeBean.getDinnerName());
        tv_total.setText(extras.getString("totalPrice"));
        if(selectCooks==null){
            return;
        }
        String cook="";
        for (int i=0;i<selectCooks.size();i++){
            JSONObject obj = new JSONObject();
            // A JSONException here is only printed, and the object, possibly missing later keys,
            // is still appended.
            try {
                obj.put("POINT_ID",workPoint.getPOINT_ID());
                obj.put("COOKBOOK_ID",selectCooks.get(i).getCOOKBOOK_ID());
                obj.put("PERSON_ID",personId);
                obj.put("ORDER_NUM",selectCooks.get(i).getNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commitDatas.put(obj);
            // Each dish becomes name×count×price. For A (2 at 15) and B (1 at 8) the label reads
            // "A×2×15", a newline, then "B×1×8", with no trailing newline.
            cook+=selectCooks.get(i).getMEAL_NAME()+"×"+selectCooks.get(i).getNumber()+"×"+selectCooks.get(i).getSELL_PRICE();
            if(i!=selectCooks.size()-1){
                cook+="\n";
            }
        }
        tv_taocan.setText(cook);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm posts the order; cancel closes without sending.
            case R.id.tv_confirm:
                commitOrder();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
