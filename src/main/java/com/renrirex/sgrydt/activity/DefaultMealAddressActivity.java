/*
 * Lets the user choose a default delivery region and first-level point from a server-provided
 * list, then saves the chosen point's ID for the current user. onCreate runs initView, initData,
 * registerListener and requestData in that order: initData needs the text views to show the names
 * from the intent extra, and it allocates the lists that requestData fills. Once the area list
 * arrives, initDefaultData turns those names into wheel positions. Clicking the region or
 * first-level field opens a bottom wheel dialog that is cached after it is first built. The save
 * button posts only the first-level point ID, then broadcasts a refresh event and closes the
 * screen.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.AreaBean;
import com.renrirex.sgrydt.bean.WorkPoint;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.ServiceFragment;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultMealAddressActivity extends IBaseToolbarActivity implements View.OnClickListener{
    private TextView tv_region, tv_1address, tv_2address, tv_keep;
    private EditText ed_phoneNumber;

    /**
     * Areas parsed from the server response, each with its own work points; regionPosition and
     * oneAddressPosition index into this list and into the chosen area's work points.
     */
    private ArrayList<AreaBean> datas;

    /**
     * Each dialog stays null until its picker is first shown; convertView then stores the
     * underlying Dialog so later clicks show it again instead of building a new one.
     */
    private Dialog regionDialog, oneAddressDialog, twoAddressDialog;
    private ArrayList<String> regionData, oneAddressData, twoAddressData;
    /**
     * A value of -1 means nothing is chosen yet; initData sets that, and initDefaultData or a
     * dialog's confirm button replaces it.
     */
    private int regionPosition, oneAddressPosition, twoAddressPosition;
    private boolean regionChange, oneAddressChange, twoAddressChange;

    /**
     * Names taken from the intent's "data" extra; they stay empty when no extra is given.
     */
    private String area = "";
    private String workpoint = "";
    private String subpoint = "";
    private JSONObject defaultData;
    private DataSource dataSource;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_default_meal_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = new DataSource();

        // The order matters: initData calls setText on tv_region, so initView must run first, and
        // datas must exist before requestData's callback appends to it.
        initView();
        initData();
        registerListener();
        requestData();

    }
    /**
     * Fetches the area list with a GET and no parameters, appends one AreaBean per array element
     * to datas, and then matches the intent's default names to positions; entries are appended
     * without clearing datas first.
     */
    public void requestData(){

        Log.d("测试 url", dataSource.getAreaList);
        Log.d("测试 参数", "".toString());

        LoadingDialog.show(this);
        dataSource.getStringDataGet(dataSource.getAreaList, "", new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {

                LoadingDialog.dismiss();

                Log.d("测试 返回数据", response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each array element is turned back into a JSON string and mapped onto
                        // AreaBean.
                        AreaBean bean = (AreaBean) JsonUtils.String2Object(((JSONObject) jsonArray.get(i)).toString(), AreaBean.class);
                        datas.add(bean);
                    }
                    // Runs only after every element has been added, because the name lookup scans
                    // the whole list.
                    initDefaultData();
                    Log.d("测试", datas.toString());
                }catch (Exception e){
                    LoadingDialog.dismiss();
                    Toast.makeText(DefaultMealAddressActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onWbsCallFailed(String errMsg) {
                LoadingDialog.dismiss();

                Log.d("测试 返回出错", errMsg);
                Toast.makeText(DefaultMealAddressActivity.this, errMsg ,Toast.LENGTH_LONG).show();
            }
        }, true);

    }

    /**
     * Refuses to save until both a region and a first-level point are chosen; the second-level
     * selection is not part of the request.
     */
    public void setProfile(){

        String userid = SharedPrefUtil.getUserId(this);
        if (regionPosition == -1){
            showToast("请先选择送餐区域");
            return;
        }else if (oneAddressPosition == -1){
            showToast("请先选择一级送餐点");
            return;
        }
        // For example, with regionPosition 1 and oneAddressPosition 0, this is the POINT_ID of the
        // first work point of the second area.
        String DATA_KEY = datas.get(regionPosition).getWorkPoints().get(oneAddressPosition).getPOINT_ID();
        FormBody.Builder formBody = new FormBody.Builder();
        try {
            formBody.add("USER_ID", userid);
            formBody.add("DATA_KEY", DATA_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("测试 url", dataSource.setProfile);
        Log.d("测试 参数", DATA_KEY);

        LoadingDialog.show(this);
        dataSource.getStringDataPost(dataSource.setProfile, formBody, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject response) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", response.toString());
                Toast.makeText(DefaultMealAddressActivity.this, "修改成功",Toast.LENGTH_LONG).show();
                // The refresh event is posted before finish so that listeners such as
                // ServiceFragment can reload the saved default.
                EventBus.getDefault().post(ServiceFragment.myRefresh);
                DefaultMealAddressActivity.this.finish();
            }

            @Override
            public void onWbsCallFailed(String errMsg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", errMsg);
                Toast.makeText(DefaultMealAddressActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void initView(){
        initTitleBar();

        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_1address = (TextView) findViewById(R.id.tv_1address);
        tv_2address = (TextView) findViewById(R.id.tv_2address);
        tv_keep = (TextView) findViewById(R.id.tv_keep);
    }

    public void initTitleBar() {

        setTitle("默认送餐点维护");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void registerListener(){
        tv_region.setOnClickListener(this);
        tv_1address.setOnClickListener(this);
        tv_2address.setOnClickListener(this);
        tv_keep.setOnClickListener(this);
    }

    /**
     * Resets every position to -1 and creates empty lists, then reads the prefilled names. It
     * returns early when the extra is missing or empty. The extra must be JSON with an "Area"
     * object holding AREA_NAME and a top-level POINT_NAME; if either is missing, a toast is shown
     * and the fields keep whatever was read before the error.
     */
    private void initData(){

        regionPosition = -1;
        oneAddressPosition = -1;
        twoAddressPosition = -1;
        datas = new ArrayList<>();
        regionData = new ArrayList<>();
        oneAddressData = new ArrayList<>();
        twoAddressData = new ArrayList<>();
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        if (data == null || data.length() == 0){
            return;
        }
        try {
            defaultData = new JSONObject(data);
            area = defaultData.getJSONObject("Area").getString("AREA_NAME");
            workpoint = defaultData.getString("POINT_NAME");
            tv_region.setText(area);
            tv_1address.setText(workpoint);
        }catch (JSONException e){
            Toast.makeText(this, "异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
    // Selects the wheel positions that match the default area and point passed in the intent
    public void initDefaultData(){
        // The loop scans every area and every work point without breaking, so a later match
        // overwrites an earlier one. For example, if area names "A","B" hold points "x","y" under
        // "B" and the default is "B"/"y", the positions become 1 and 1.
        for (int j = 0; j < datas.size(); j++) {
            if (area.equals(datas.get(j).getAREA_NAME())){
                regionPosition = j;
                for (int i = 0; i < datas.get(j).getWorkPoints().size(); i++) {
                    if (workpoint.equals(datas.get(j).getWorkPoints().get(i).getPOINT_NAME())){
                        oneAddressPosition = i;
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches clicks from the four views registered in registerListener.
        switch (v.getId()){
            case R.id.tv_region:

                selectRegion();
                break;
            case R.id.tv_1address:

                selectOneAddress();
                break;
            case R.id.tv_2address:

                selectTwoAddress();
                break;
            case R.id.tv_keep:

                keep();
                break;
        }
    }


    private void selectRegion(){

        // The names are rebuilt from datas each time the picker opens, so an empty list can be
        // caught before any dialog is created.
        regionData.clear();

        if (datas.size() == 0){
            showToast("无可选区域");
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            regionData.add(datas.get(i).getAREA_NAME());
        }

        // The dialog is built only on the first call; the wheel starts at the current
        // regionPosition, which may come from initDefaultData.
        if (regionDialog == null){
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {

                            regionDialog = dialog.getDialog();

                            TextView confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            WheelView options = (WheelView) holder.getView(R.id.options);

                            options.setGravity(17);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);

                            options.setAdapter(new ArrayWheelAdapter(regionData, 8));
                            options.setCurrentItem(regionPosition);

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Choosing a different region clears both point texts and
                                    // resets their positions to -1. It also drops the cached
                                    // first-level dialog, so the next selectOneAddress builds a
                                    // wheel from the new region's work points.
                                    if (regionPosition != options.getCurrentItem()){
                                        regionChange = true;
                                        tv_1address.setText("");
                                        tv_2address.setText("");
                                        oneAddressPosition = -1;
                                        twoAddressPosition = -1;
                                        oneAddressDialog = null;
                                    }else {
                                        regionChange = false;
                                    }
                                    // The position is stored only after the comparison above,
                                    // because that comparison needs the previous value.
                                    regionPosition = options.getCurrentItem();
                                    tv_region.setText(regionData.get(options.getCurrentItem()));
                                    regionDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(this.getSupportFragmentManager());
        }else {

            regionDialog.show();
        }
    }

    private void selectOneAddress(){

        oneAddressData.clear();

        // The first-level list depends on the selected area, so a region must be chosen first.
        if (regionPosition == -1){
            showToast("请先选择区域");
            return;
        }

        ArrayList<WorkPoint> workPoints = datas.get(regionPosition).getWorkPoints();
        for (int i = 0; i < workPoints.size(); i++) {
            oneAddressData.add(workPoints.get(i).getPOINT_NAME());
        }

        if (oneAddressDialog == null){
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {

                            oneAddressDialog = dialog.getDialog();

                            TextView confirm = (TextView) holder.getView(R.id.tv_color_confirm);
                            WheelView options = (WheelView) holder.getView(R.id.options);

                            options.setGravity(17);
                            options.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);

                            options.setAdapter(new ArrayWheelAdapter(oneAddressData, 8));
                            // The cached dialog keeps its wheel position from when it was built.
                            // A change of area drops the cached dialog, so it is rebuilt here.
                            options.setCurrentItem(oneAddressPosition);

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // A different first-level point clears the second-level text
                                    // and its position; picking the same point keeps them.
                                    if (oneAddressPosition != options.getCurrentItem()){
                                        oneAddressChange = true;
                                        tv_2address.setText("");
                                        twoAddressPosition = -1;
                                    }else {
                                        oneAddressChange = false;
                                    }

                                    oneAddressPosition = options.getCurrentItem();
                                    tv_1address.setText(oneAddressData.get(options.getCurrentItem()));

                                    oneAddressDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(this.getSupportFragmentManager());
        }else {

            oneAddressDialog.show();
        }
    }

    private void selectTwoAddress(){

    }

    /**
     * The save button delegates to setProfile, which does the validation and the request.
     */
    private void keep(){

        setProfile();
    }

    @Override
    public void startActivitys(Class mClass) {
        startActivity(new Intent(DefaultMealAddressActivity.this, mClass));
    }

    /**
     * Short toast used for the validation messages; network errors use long toasts instead.
     */
    public void showToast(String string){
        Toast.makeText(DefaultMealAddressActivity.this, string, Toast.LENGTH_SHORT).show();
    }
}
