/*
 * Shows the details of one visit application, whose id arrives as the "docId" intent extra.
 * onCreate binds the views, then requestData posts that id with the stored user id and fills the
 * visitor fields and the companion and car lists from the first element of the response's "data"
 * array. When the confirmation status is 1, a second request through getacceptQrCode fetches a
 * code string and renders it as a QR image with a logo. Otherwise the QR area is hidden. A loading
 * dialog shown before the first request is dismissed on every success, parse-error and failure
 * path of whichever request runs last.
 */
package com.renrirex.sgrydt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.AccessConfirmationAdapter;
import com.renrirex.sgrydt.adapter.AccessConfirmationCarAdapter;
import com.renrirex.sgrydt.bean.VisitorsDetailsInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.BitmapUtil;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.NoScrollListView;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorsDetalisActivity extends IBaseToolbarActivity{
    private NoScrollListView lv_person;
    private NoScrollListView lv_car;
    private TextView tv_name_main;
    private TextView tv_phone_main;
    private TextView tv_userId;
    private TextView tv_company;
    private TextView tv_startDate;
    private TextView tv_endDate;
    private TextView tv_reason;
    private TextView tv_isagree;
    private TextView tv_remind,tv_qrcode;
    private ImageView img_code;
    private RelativeLayout rl_car;
    private View view_car;
    private BaseAdapter adapter;
    /**
     * Both lists start empty in initData and are replaced by the lists parsed from the response,
     * but only when those lists are non-empty.
     */
    private BaseAdapter carAdapter;private List<VisitorsDetailsInfo.VisitorListBean> followData;
    private List<VisitorsDetailsInfo.VisitCarListBean> carData;
    private VisitorsDetailsInfo visitorsDetailsInfo;
    /**
     * Sent as "visitApplyId" in the details request and as "applyId" in the QR request.
     * getStringExtra gives null when the extra is absent, and org.json's put then drops the key.
     */
    private String docId;
    private DataSource dataSource;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_visitors_detalis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        docId = getIntent().getStringExtra("docId");
        dataSource=new DataSource();
        // Views must be bound before initData starts the request, because the response callbacks
        // write straight into these fields.
        initView();
        initData();
    }

    private void initView() {
        initTitleBar();

        lv_person = findViewById(R.id.lv_person);
        lv_car = findViewById(R.id.lv_car);
        tv_name_main = findViewById(R.id.tv_name_main);
        tv_phone_main = findViewById(R.id.tv_phone_main);
        tv_userId = findViewById(R.id.tv_userId);
        tv_company = findViewById(R.id.tv_company);
        tv_startDate = findViewById(R.id.tv_startDate);
        tv_endDate = findViewById(R.id.tv_endDate);
        tv_reason = findViewById(R.id.tv_reason);
        tv_remind=findViewById(R.id.tv_remind);
        tv_isagree = findViewById(R.id.tv_isagree);
        tv_qrcode=findViewById(R.id.tv_qrcode);
        img_code=findViewById(R.id.img_code);
        rl_car=findViewById(R.id.rl_car);
        view_car=findViewById(R.id.view_car);
    }

    public void initData(){
        followData = new ArrayList<>();
        carData=new ArrayList<>();
        requestData();
    }

    /**
     * Needs visitorsDetailsInfo to be already parsed. A status outside 1 to 4 sets no text, so
     * tv_isagree keeps whatever the layout gave it.
     */
    public void setData(){
        tv_name_main.setText(visitorsDetailsInfo.getVisitorName());
        tv_phone_main.setText(visitorsDetailsInfo.getVisitorContactNum());
        tv_userId.setText(visitorsDetailsInfo.getVisitorIdNum());
        tv_company.setText(visitorsDetailsInfo.getVisitorContactUnit());
        tv_startDate.setText(visitorsDetailsInfo.getVisitStartDate());
        tv_endDate.setText(visitorsDetailsInfo.getVisitEndDate());
        tv_reason.setText(visitorsDetailsInfo.getVisitReason());
        tv_remind.setText(visitorsDetailsInfo.getRemindText());
        if (visitorsDetailsInfo.getConfirmStatus() == 1){
            tv_isagree.setText("同意");
        }else if (visitorsDetailsInfo.getConfirmStatus() == 2){
            tv_isagree.setText("已过期");
        }else if (visitorsDetailsInfo.getConfirmStatus() == 3){
            tv_isagree.setText("已完成");
        }else if (visitorsDetailsInfo.getConfirmStatus() == 4){
            tv_isagree.setText("已拒绝");
        }
    }

    public void requestData(){
        // A JSONException while filling the body is only printed; the request is still sent with
        // whatever keys were put.
        JSONObject object = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        try {
            object.put("userId",userId);
            object.put("visitApplyId",docId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // From here the dialog stays up until a callback dismisses it. For status 1 that happens
        // in the QR request's callbacks, not in this one.
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.visitorsApproved, object, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                Log.d("返回数据",response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Only element 0 of "data" is used. An empty or missing array throws, and the
                    // catch below turns that into the error toast.
                    visitorsDetailsInfo = (VisitorsDetailsInfo) JsonUtils.String2Object(jsonArray.get(0).toString(), VisitorsDetailsInfo.class);
                    // With an empty or absent visitor list no adapter is set, so the person list
                    // shows nothing.
                    if(visitorsDetailsInfo.getVisitorList()!= null && visitorsDetailsInfo.getVisitorList().size()>0) {
                        followData = visitorsDetailsInfo.getVisitorList();
                        adapter = new AccessConfirmationAdapter(VisitorsDetalisActivity.this, followData);
                        lv_person.setAdapter(adapter);
                    }
                    if(visitorsDetailsInfo.getVisitCarList() != null && visitorsDetailsInfo.getVisitCarList().size()>0){
                        carData=visitorsDetailsInfo.getVisitCarList();
                        carAdapter=new AccessConfirmationCarAdapter(VisitorsDetalisActivity.this,carData);
                        lv_car.setAdapter(carAdapter);
                    }else{
                        rl_car.setVisibility(View.GONE);
                        view_car.setVisibility(View.GONE);
                    }

                    // Only status 1 gets a QR code. Dismissal is left to getacceptQrCode because
                    // its request is still pending.
                    if (visitorsDetailsInfo.getConfirmStatus() == 1){
                        getacceptQrCode();
                    }else{
                        LoadingDialog.dismiss();
                        img_code.setVisibility(View.GONE);
                        // INVISIBLE keeps the label's space in the layout, while the image is
                        // fully removed with GONE.
                        tv_qrcode.setVisibility(View.INVISIBLE);
                    }
                    // Runs after the list and QR handling, so for status 1 the text fields are
                    // filled while the QR request is still in flight.
                    setData();
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    Toast.makeText(VisitorsDetalisActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                Toast.makeText(VisitorsDetalisActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called only from the details callback when the status is 1. It relies on that callback
     * having left the loading dialog showing.
     */
    public void getacceptQrCode() {
        JSONObject object = new JSONObject();
        String userId = SharedPrefUtil.getUserId(this);
        try {
            object.put("userId",userId);
            object.put("applyId",docId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试",object.toString());
        dataSource.getStringData(dataSource.acceptQrCode, object, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                // Dismissing first means every later outcome of this callback, including the
                // parse-error toast, runs with the dialog closed.
                LoadingDialog.dismiss();
                Log.d("测试 二维码返回数据",response.toString());
                try {
                    JSONObject jsonObject=(JSONObject) response.getJSONArray("data").get(0);
                    try {
                        // The logo is decoded from resources on each call and passed to
                        // BitmapUtil, which embeds it in the QR image built from "qrCode".
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tubiao);
                        final Bitmap qrCodeBitmap = BitmapUtil.createQRCodeWithLogo(jsonObject.getString("qrCode"), bitmap);
                        // The image is set through runOnUiThread. A null result leaves img_code
                        // with its previous content.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (qrCodeBitmap != null){
                                    img_code.setImageBitmap(qrCodeBitmap);
                                }
                            }
                        });
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    Toast.makeText(VisitorsDetalisActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                Toast.makeText(VisitorsDetalisActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The left title button just finishes the activity; nothing is saved or returned to the
     * caller.
     */
    public void initTitleBar() {
        setTitle("访客详情");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
