/*
 * Presents a meal order passed in from a previous screen and posts it to
 * dataSource.commitOrderNew, using the activity_order_confirm2 layout. onCreate sets up the
 * DataSource and the views, then initData reads the order details and a JSON dish list from the
 * intent extras. It fills the summary labels and collects one JSON object per dish into
 * commitDatas. The confirm button sends that array; a successful reply triggers two EventBus
 * refresh posts and closes the screen, and a failure leaves it open with a toast.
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

public class OrderConfirmActivity2 extends IBaseToolbarActivity implements View.OnClickListener {

    private TextView tv_confirm, tv_cancel;
    private TextView tv_time,tv_region,tv_oneaddress,tv_twoaddress,tv_mealtype,tv_taocan,tv_total;
    private DataSource dataSource;
    private WorkPoint workPoint;
    private SubPoint subPoint;
    private MealTypeBean mealTypeBean;
    private AreaBean areaBean;
    private ArrayList<CookbookBean> selectCooks;
    /**
     * Built once in initData and used as the request body. When the dish JSON yields null it is
     * never filled, so a submit sends an empty array.
     */
    private JSONArray commitDatas;
    /**
     * Same string as OrderConfirmActivity.MSG; it is posted on the default EventBus once a submit
     * succeeds.
     */
    public static final String MSG = "OrderConfirmRefresh";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource=new DataSource();
        // Order matters: initData sets text on views that initView must already have found, and
        // the listeners are registered after the data is ready.
        initView();
        initData();
        registerListener();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_confirm2;
    }
    //提交订单
    public void commitOrder() {
        Log.d("测试 url",dataSource.commitOrderNew);
        Log.d("测试 参数",commitDatas.toString());
        // The loading dialog stays up until one of the callbacks dismisses it.
        LoadingDialog.show(this);
        dataSource.getStringDataPost(dataSource.commitOrderNew, commitDatas.toString(), new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject json) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据",json.toString());
                // Sent before finish(): MSG for this order flow, then ServiceFragment.myRefresh to
                // refresh the "my" page.
                EventBus.getDefault().post(MSG);
                EventBus.getDefault().post(ServiceFragment.myRefresh);//通知“我的”刷新
                Toast.makeText(OrderConfirmActivity2.this, "订单提交成功", Toast.LENGTH_LONG).show();
                finish();
            }
            @Override
            public void onWbsCallFailed(String ex) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错",ex);
                // No finish() here, so the order can be resubmitted from this screen.
                Toast.makeText(OrderConfirmActivity2.this,ex,Toast.LENGTH_LONG).show();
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
     * Requires a bundle holding Serializable "region", "one" and "meal" values; if any is absent,
     * the first getter on it throws a NullPointerException. "selectCook" is a Gson-encoded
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
        // fromJson yields null for a null string, which the early return below handles; this
        // result always replaces the empty list made above.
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
            // On a JSONException the trace is printed and the partly filled object is still added
            // to commitDatas.
            try {
                obj.put("POINT_ID",workPoint.getPOINT_ID());
                obj.put("COOKBOOK_ID",selectCooks.get(i).getCOOKBOOK_ID());
                obj.put("PERSON_ID",personId);
                obj.put("ORDER_NUM",selectCooks.get(i).getNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commitDatas.put(obj);
            // Builds one line per dish as name×count×price, e.g. B ordered 3 times at 12 gives
            // "B×3×12"; lines are joined by "\n" with none after the last.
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
            // Confirm sends the order; cancel just closes the screen.
            case R.id.tv_confirm:
                commitOrder();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
