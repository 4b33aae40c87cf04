/*
 * Collects a visit invitation, validates it and posts it to the server. The invitation holds the
 * visit start and end times, a reason, the main visitor's name, phone, employer and optional ID
 * number, and editable lists of accompanying visitors and cars. Two list adapters draw the
 * follower and car rows from followInfos and carDatas. They call back into this activity to delete
 * rows or to pick a car owner, and the activity edits the lists and refreshes the adapters. One
 * reusable bottom date dialog fills either the start or the end field, chosen by the shared type
 * flag. After a successful submit it notifies other screens, opens the new record's detail screen
 * and closes itself.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.VisitorsRegisterAdapter;
import com.renrirex.sgrydt.adapter.VisitorsRegisterCarAdapter;
import com.renrirex.sgrydt.bean.FollowVisitorInfo;
import com.renrirex.sgrydt.bean.MyVisitorsMsg;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.bean.VisitorCarInfo;
import com.renrirex.sgrydt.bean.VisitorsRegister;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.renrirex.sgrydt.view.NoScrollListView;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.Gson;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorsRegisterActivity extends IBaseToolbarActivity implements View.OnClickListener, VisitorsRegisterAdapter.Callback, VisitorsRegisterCarAdapter.CallbackCar {
    private NoScrollListView lv_person, lv_car;
    private TextView tv_addvisitors, tv_addvisitors_car, tv_startDate, tv_endDate, tv_submit;
    private VisitorsRegisterAdapter adapter;
    private VisitorsRegisterCarAdapter adapterCar;
    /**
     * Set by onClick just before showDialog. The picker's confirm listener reads it to decide
     * which text field gets the chosen time, so it must be written before the dialog opens.
     */
    private int type;//0开始时间 1结束时间
    private EditText ed_remind, ed_reason, ed_company, ed_phone_main, ed_name_main, ed_userId;
    /**
     * The adapters display these same list instances, so every edit here must be followed by
     * notifyDataSetChanged. The lists are also placed directly into the submitted request.
     */
    private ArrayList<FollowVisitorInfo> followInfos;
    private ArrayList<VisitorCarInfo> carDatas;
    private DataSource dataSource;
    /**
     * Both this and myDatePicker are filled inside the dialog's convertView the first time
     * showDialog runs. A null myDialog means the dialog has not been built yet.
     */
    private Dialog myDialog;
    private MyDatePicker myDatePicker;
    private ArrayWheelAdapter arrayWheelAdapter;
    private View followInfo_line;
    /**
     * The car row index saved by showNameDialog. The wheel dialog's confirm click reads it to know
     * which row receives the chosen owner.
     */
    private int namePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        initView();
    }

    private void initView() {
        initTitleBar();
        lv_person = (NoScrollListView) findViewById(R.id.lv_person);
        lv_car = (NoScrollListView) findViewById(R.id.lv_car);
        tv_addvisitors = (TextView) findViewById(R.id.tv_addvisitors);
        tv_addvisitors_car = (TextView) findViewById(R.id.tv_addvisitors_car);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ed_remind = (EditText) findViewById(R.id.ed_remind);
        ed_reason = (EditText) findViewById(R.id.ed_reason);
        ed_company = (EditText) findViewById(R.id.ed_company);
        ed_phone_main = (EditText) findViewById(R.id.tv_phone_main);
        ed_name_main = (EditText) findViewById(R.id.ed_name_main);
        ed_userId = (EditText) findViewById(R.id.ed_userId);
        followInfo_line = findViewById(R.id.followInfo_line);

        tv_addvisitors.setOnClickListener(this);
        tv_addvisitors_car.setOnClickListener(this);
        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // The car list starts with one blank row, so a car entry shows at once, while the follower
        // list starts empty.
        followInfos = new ArrayList<>();
        carDatas = new ArrayList<>();
        carDatas.add(new VisitorCarInfo());
        adapter = new VisitorsRegisterAdapter(this, followInfos);
        adapterCar = new VisitorsRegisterCarAdapter(this, carDatas, getSupportFragmentManager());
        adapter.setCallback(this);
        adapterCar.setCallback(this);
        lv_person.setAdapter(adapter);
        lv_car.setAdapter(adapterCar);
    }

    public void initTitleBar() {
        setTitle("邀请访问");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_startDate:
                type = 0;
                showDialog();
                break;
            case R.id.tv_endDate:
                type = 1;
                showDialog();
                break;
            case R.id.tv_submit:
                requstData();
                break;
            case R.id.tv_addvisitors:
                addVisitors();
                break;
            case R.id.tv_addvisitors_car:
                addVisitorsCar();
                break;
        }
    }

    public void addVisitors() {
        followInfos.add(new FollowVisitorInfo());
        adapter.notifyDataSetChanged();
        // Shows the separator once the follower list has a row; deleteCallBack hides it again when
        // the list becomes empty.
        followInfo_line.setVisibility(View.VISIBLE);
    }

    public void addVisitorsCar() {
        carDatas.add(new VisitorCarInfo());
        adapterCar.notifyDataSetChanged();
    }

    /**
     * Reads every field, then validates in a fixed order and stops at the first failure with a
     * toast, so the user sees one error at a time. The host's contact number, department and name
     * come from the logged-in UserInfo, not from input. The loading dialog is shown and the
     * request sent only after every check passes.
     */
    private void requstData() {
        UserInfo userInfo = UserInfo.getInstance();
        String reminText = ed_remind.getText().toString();
        String endDate = tv_endDate.getText().toString();
        String reason = ed_reason.getText().toString();
        String startDate = tv_startDate.getText().toString();
        String visitedContactNum = userInfo.getPhoneNum();
        String visitedDept = userInfo.getOrgName();
        String visitedUserName = userInfo.getFullName();
        String mainPhone = ed_phone_main.getText().toString();
        String units = ed_company.getText().toString();
        String userIds = ed_userId.getText().toString();
        String mainName = ed_name_main.getText().toString();

        if (stringNull(startDate)) {
            showLongToast("开始时间必填");
            return;
        }

        if (stringNull(endDate)) {
            showLongToast("结束时间必填");
            return;
        }

        if (stringNull(reason)) {
            showLongToast("访问事由必填");
            return;
        }

        if (stringNull(mainName)){
            showLongToast("主访人姓名必填");
            return;
        }

        if (stringNull(mainPhone)) {
            showLongToast("主访人电话必填");
            return;
        }

        // Accepts exactly 11 digits: one of the listed three-digit prefixes starting with 1, then
        // eight more digits. matches() must cover the whole string, so spaces or a country prefix
        // fail.
        if (!checkStringRule(mainPhone, "^(13[0-9]|14[579]|15[0-35-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
            showLongToast("请输入正确电话号码");
            return;
        }

        if (stringNull(units)) {
            showLongToast("主访人工作单位必填");
            return;
        }

        // The ID number is optional, and only a non-empty value is checked. It must be 15 digits,
        // or 17 digits followed by a digit or an uppercase X. matches() requires the whole string
        // to fit one alternative.
        if (!stringNull(userIds)) {
            if (!checkStringRule(userIds, "(^[0-9]{15}$)|([0-9]{17}([0-9]|X)$)")) {
                showLongToast("请输入正确身份证号");
                return;
            }
        }

        // Every follower row needs a name and a valid phone; its ID number follows the same
        // optional rule as the main visitor's.
        for (int i = 0; i < followInfos.size(); i++) {
            if (stringNull(followInfos.get(i).getVisitorName())) {
                showLongToast("随访人姓名必填");
                return;
            }

            if (stringNull(followInfos.get(i).getVisitorContactNum())) {
                showLongToast("随访人电话必填");
                return;
            }

            if (!checkStringRule(followInfos.get(i).getVisitorContactNum(), "^(13[0-9]|14[579]|15[0-35-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
                showLongToast("请输入正确电话号码");
                return;
            }

            if (!stringNull(followInfos.get(i).getVisitorIdNum())) {
                if (!checkStringRule(followInfos.get(i).getVisitorIdNum(), "(^[0-9]{15}$)|([0-9]{17}([0-9]|X)$)")) {
                    showLongToast("请输入正确身份证号");
                    return;
                }
            }
        }

        // A row with no plate counts as unused and is removed in place; i-- makes the next pass
        // look at the element that slid into the current index. Example: for rows [plate A, empty,
        // plate B], at i = 1 the empty row is removed, i drops to 0, the loop raises it to 1 and
        // checks plate B. Removed rows stay removed even if a later check returns early.
        for (int i = 0; i < carDatas.size(); i++) {
            if (null == carDatas.get(i).getPlateNum() || carDatas.get(i).getPlateNum().length() == 0) {
                carDatas.remove(i);
                adapterCar.notifyDataSetChanged();
                i--;
                continue;
            }
            // A valid plate has seven characters: one CJK character, one Latin letter other than
            // I, four letters (no I), digits or underscores, and a final letter, digit, underscore
            // or CJK character.
            if (!checkStringRule(carDatas.get(i).getPlateNum(), "^[\\u4e00-\\u9fa5]{1}[a-hj-zA-HJ-Z]{1}[a-hj-zA-HJ-Z_0-9]{4}[a-hj-zA-HJ-Z_0-9_\\u4e00-\\u9fa5]$")) {
                showLongToast("请输入正确车牌号");
                return;
            }

            // A row with a plate also needs a brand, a plate color and an owner. The owner can be
            // filled through showNameDialog.
            if (stringNull(carDatas.get(i).getTrademark())) {
                showLongToast("品牌必填");
                return;
            }

            if (stringNull(carDatas.get(i).getPlateColor())) {
                showLongToast("颜色必填");
                return;
            }

            if (stringNull(carDatas.get(i).getCarOwner())) {
                showLongToast("名字必填");
                return;
            }
        }
        //时间转Long
        String end = stringToDate(endDate);
        // Both times become epoch-millisecond strings. The difference must be strictly positive,
        // so a start time equal to the end time is rejected.
        String start = stringToDate(startDate);
        if ((Long.parseLong(end) - Long.parseLong(start)) <= 0) {
            showLongToast("结束时间必须大于开始时间");
            return;
        }

        LoadingDialog.show(this);
        VisitorsRegister visitorsRegisterBean = new VisitorsRegister();
        visitorsRegisterBean.setRemindText(reminText);
        visitorsRegisterBean.setVisitEndDateStr(end);
        visitorsRegisterBean.setVisitReason(reason);
        visitorsRegisterBean.setVisitStartDateStr(start);
        visitorsRegisterBean.setVisitType("1");
        visitorsRegisterBean.setVisitedContactNum(visitedContactNum);
        visitorsRegisterBean.setVisitedDept(visitedDept);
        visitorsRegisterBean.setVisitedUserName(visitedUserName);
        visitorsRegisterBean.setVisitorContactNum(mainPhone);
        visitorsRegisterBean.setVisitorContactUnit(units);
        visitorsRegisterBean.setVisitorIdNum(userIds);
        visitorsRegisterBean.setVisitorName(mainName);
        // The live lists are attached, so the car list sent is the one left after the empty rows
        // were removed above.
        visitorsRegisterBean.setVisitCarList(carDatas);
        visitorsRegisterBean.setVisitorList(followInfos);
        visitorsRegisterBean.setUserId(SharedPrefUtil.getUserId(this));

        // Gson serializes the bean, and the text is parsed again into a JSONObject because
        // getStringData takes a JSONObject body.
        Gson gson=new Gson();
        String jSonData = gson.toJson(visitorsRegisterBean);
        JSONObject data = null;
        try {
            data = new JSONObject(jSonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("测试随访人", data.toString());
        dataSource.getStringData(dataSource.visitorsRegisterUrl, data, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject responseObject) {
                LoadingDialog.dismiss();
                try {
                    int status = responseObject.getInt("status");
                    String message = responseObject.getString("message");
                    // Only status -1 is treated as a rejection; any other status counts as
                    // success.
                    if (status == -1) {
                        showLongToast("申请失败! 原因" + message);
                        return;
                    }
                    showLongToast("申请成功!");
                    // Success is announced twice: once as a MyVisitorsMsg with backRefresh set,
                    // posted on EventBus, and once as the home refresh broadcast below.
                    MyVisitorsMsg msg = new MyVisitorsMsg();
                    msg.setBackRefresh(true);
                    EventBus.getDefault().post(msg);
                    //返回首页刷新首页
                    HomeFragment.sendHomeRefreshBroadcast(VisitorsRegisterActivity.this);
                    //发起后跳转到详情，结束页面
                    JSONArray data = responseObject.optJSONArray("data");
                    // Reads the new record's id from the first object of the data array. A missing
                    // array, a missing first element or a missing key each give null, through
                    // optString's null fallback.
                    String visitApplyId = (null != data && null != data.optJSONObject(0)) ? data.optJSONObject(0).optString("visitApplyId", null) : null;
                    if (null != visitApplyId) {
                        Intent intent = new Intent(VisitorsRegisterActivity.this, VisitorsDetalisActivity.class);
                        intent.putExtra("docId", visitApplyId);
                        startActivity(intent);
                    } else {
                        showLongToast("visitApplyId获取失败");
                    }
                    // Finishes whether or not the detail screen could be opened. If a JSON read
                    // above throws, the exception is only printed and the screen stays open, with
                    // the loading dialog already dismissed.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                LoadingDialog.dismiss();
                showLongToast(message);
            }
        });
    }

    /**
     * Only null and zero length count as empty. Input made only of spaces passes, so a name of a
     * single space is accepted.
     */
    public boolean stringNull(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Compiles the pattern on every call. It uses matches(), which must cover the entire input
     * instead of finding a substring.
     */
    public boolean checkStringRule(String str, String rule) {
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Expects the picker's text as yyyy-MM-dd HH:mm. Appending :00 lets the full seconds pattern
     * parse it in the device's default time zone; for example, a value ending in 09:30 is parsed
     * as 09:30:00. The result is epoch milliseconds as a decimal string.
     */
    public String stringToDate(String dateString) {
        //　匹配本地时间
        dateString += ":00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date strtodate = null;
        try {
            strtodate = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String end = String.valueOf(strtodate.getTime());
        return end;
    }

    @Override
    public void deleteCallBack(int position) {
        // Removes the row at the adapter's position, then hides the separator once no follower
        // rows remain.
        followInfos.remove(position);
        if (followInfos.size() == 0) {
            followInfo_line.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_visitors_register;
    }

    /**
     * The first call builds the bottom dialog through NiceDialog, and convertView captures its
     * Dialog and MyDatePicker. Later calls reuse that dialog. If the field being edited already
     * holds text, they first preset the picker from it. The first opening is not preset.
     */
    public void showDialog() {
        if (myDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            myDialog = dialog.getDialog();
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String time) {
                                    if (type == 0) {
                                        tv_startDate.setText(time);
                                    } else {
                                        tv_endDate.setText(time);
                                    }
                                    // myDialog stays set after cancel, so later calls take the
                                    // reuse branch and call show on the same instance.
                                    myDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            String time;
            if (type == 0) {
                time = tv_startDate.getText().toString();
            } else {
                time = tv_endDate.getText().toString();
            }

            if (time != null && time.length() > 0) {
                // For text ending in 14:05, formart gives hour 14 and minute 5. The part before
                // the space is then passed to setDay as the day.
                String[] s = formart(time);
                myDatePicker.setHourAndMiunte(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
                //设置日期
                String[] elements = time.split(" ");
                myDatePicker.setDay(elements[0]);
            }
            myDialog.show();
        }
    }

    /**
     * Takes the text after the first space and splits it on colons, so text of the form date HH:mm
     * gives [HH, mm]. Text with no space throws ArrayIndexOutOfBoundsException on strings[1].
     */
    public String[] formart(String time) {
        String[] strings = time.split(" ");
        String[] strings1 = strings[1].split(":");
        return strings1;
    }

    @Override
    public void deleteCallCarBack(int position) {
        // Any row can be removed, the first blank one too. An empty car list simply skips the car
        // checks on submit.
        carDatas.remove(position);
        adapterCar.notifyDataSetChanged();
    }

    /**
     * Offers only names already on this form: the main visitor first, then each follower in list
     * order. Spaces are removed and blank names are skipped. If no name is left, it shows a toast
     * and opens no dialog.
     */
    @Override
    public void showNameDialog(int position) {
        namePosition = position;
        final List<String> datas = new ArrayList<>();
        String mainName = ed_name_main.getText().toString().replace(" ", "");
        if (mainName != null && mainName.length() > 0) {
            datas.add(mainName);
        }

        for (int i = 0; i < followInfos.size(); i++) {
            String name = followInfos.get(i).getVisitorName();
            if (name != null && name.length() > 0) {
                name = name.replace(" ", "");
            }
            if (name != null && name.length() > 0) {
                datas.add(name);
            }
        }

        arrayWheelAdapter = null;
        // Built anew on each call so the wheel shows the names as they are now.
        arrayWheelAdapter = new ArrayWheelAdapter(datas, 8);
        if (datas.size() == 0) {
            Toast.makeText(this, "没有可选姓名", Toast.LENGTH_LONG).show();
            return;
        }
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_visitors_carinfo)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView tv_sure = (TextView) holder.getView(R.id.tv_color_confirm);
                        final WheelView wheelView = (WheelView) holder.getView(R.id.options);
                        wheelView.setGravity(Gravity.CENTER);
                        wheelView.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                        wheelView.setTextColorCenter(Color.WHITE);
                        wheelView.setCyclic(false);
                        wheelView.setAdapter(arrayWheelAdapter);
                        wheelView.setCurrentItem(0);
                        tv_sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the wheel's current index to pick from the same datas list
                                // the adapter was built on. It writes that name as the owner of
                                // the row saved in namePosition, then refreshes the car list.
                                carDatas.get(namePosition).setCarOwner(datas.get(wheelView.getCurrentItem()));
                                dialog.dismiss();
                                adapterCar.notifyDataSetChanged();
                            }
                        });
                    }
                })
                .setShowBottom(true)
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }
}
