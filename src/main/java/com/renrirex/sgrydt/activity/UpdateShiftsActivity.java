/*
 * Lets a user view one person's monthly shift schedule and change the shift of a single day.
 * onCreate reads the person from the intent, builds the views and listeners, then initData points
 * the view at the current month and starts a pull-refresh, whose listener loads that month's days
 * into the list. The list of assignable shifts is fetched separately at startup. Tapping a day
 * opens a wheel of shift names, confirming fills the pending date and code fields, a prompt dialog
 * asks for confirmation, and a successful update refreshes the month.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.ShiftsListAdapter;
import com.renrirex.sgrydt.bean.ShiftsInfo;
import com.renrirex.sgrydt.bean.UpdateShiftsInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.datasource.MineDataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改班制
 */
public class UpdateShiftsActivity extends BaseToolbarActivity {

    private XRefreshView xRefreshView;
    private ListView listView;
    private ShiftsListAdapter adapter;
    private TextView dateTv;
    private ImageView pickerPre;
    private ImageView pickerNext;


    /**
     * Loads the per-day shift list for the shown month; mydataSource is used for the
     * assignable-shift list and the update request.
     */
    private MineDataSource dataSource;
    private String personId;
    private String personName;
    /**
     * format yields the "yyyy-MM" string sent as queryDate; showTimeFormat is only used for the
     * header text.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat showTimeFormat = new SimpleDateFormat("yyyy年MM月");
    /**
     * Always kept on the first day of a month at midnight, so equals and after comparisons against
     * today depend only on the month.
     */
    private Calendar showDate;
    /**
     * First instant of the current month, fixed in initData; it is not the actual current day.
     */
    private Date today;
    private String queryDate;
    private TextView emptyView;
    private LoadViewHelper mLoadViewHelper;

    private DataSource mydataSource;
    /**
     * Null until the first successful getUpdateShiftsInfo response; the item click uses null to
     * decide whether to fetch before showing the picker.
     */
    private ArrayList<UpdateShiftsInfo> shiftsInfos;
    private Dialog personShiftsDialog;
    private int dayposition; //  点击的item

    /**
     * day, updateDay, updateCode and updateName are set by the picker's confirm button and read
     * later by showPromptDialog and updateShiftsInfo, so the picker always runs first.
     */
    private String day; // 天数
    private String updateDay;
    private String updateCode;
    private String updateName;
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        personId = intent.getStringExtra("personId");
        personName = intent.getStringExtra("personName");

        // Order matters: initData needs the views from initViews, and its checkDate call starts a
        // refresh whose listener is registered in initListener.
        mydataSource = new DataSource();
        initViews();
        initListener();
        initData();
        // Fetches the assignable shifts without opening the picker, so a later tap can show it at
        // once.
        getUpdateShiftsInfo(false);
    }

    private void initViews() {
        dateTv = (TextView) findViewById(R.id.work_over_time_date);
        pickerPre = (ImageView) findViewById(R.id.date_picker_pre);
        pickerNext = (ImageView) findViewById(R.id.date_picker_next);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        emptyView = (TextView) findViewById(R.id.tv_empty);

    }

    private void initListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored before any fetch so that the confirm button reads the tapped row even
                // when the picker opens from the fetch callback.
                dayposition = position;
                if (shiftsInfos == null) {
                    // Covers a failed or still pending startup fetch; the picker then opens from
                    // the success callback because isShow is true.
                    getUpdateShiftsInfo(true);
                } else {
                    showPersonShiftsListDialog();
                }


            }
        });

        pickerPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preDate();
            }
        });
        pickerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextDate();
            }
        });
        // Only pull-down refresh is used; pinned content keeps the list in place during a refresh.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedContent(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Every month change and every successful update reaches this through
                // startRefresh.
                getShiftsData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }

        });
    }

    public void showPersonShiftsListDialog() { // 选择要修改的班制

        //  stringInfos 装修改班制的名称的list集合
        final ArrayList<String> stringInfos = new ArrayList<>();
        // Names are added in shiftsInfos order, so a wheel index maps straight back to the entry
        // holding its shift code.
        if (shiftsInfos != null && shiftsInfos.size() > 0) {
            for (int i = 0; i < shiftsInfos.size(); i++) {
                stringInfos.add(shiftsInfos.get(i).getShiftName());

            }
        } else {
            showLongToast("无可修改班制");
            return;
        }

        // The NiceDialog is built once and convertView keeps its real Dialog; later calls reshow
        // that dialog, whose wheel keeps the names from the first build.
        if (personShiftsDialog == null) {
            NiceDialog.init().setLayoutId(R.layout.dialog_visitors_carinfo).setConvertListener(new ViewConvertListener() {
                @Override
                public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {

                    personShiftsDialog = dialog.getDialog();
                    TextView tvConfirm = holder.getView(R.id.tv_color_confirm);
                    final WheelView wheelView = holder.getView(R.id.options);
                    wheelView.setGravity(Gravity.CENTER);// 设置对齐方式

                    wheelView.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
                    //设置分割线之间的文字颜色
                    wheelView.setTextColorCenter(Color.WHITE);
                    //设置是否循环滚动
                    wheelView.setCyclic(false);
                    wheelView.setAdapter(new ArrayWheelAdapter<>(stringInfos, 8));
                    // Each build starts the wheel on the first shift.
                    wheelView.setCurrentItem(0);

                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The adapter row at dayposition is the day that was tapped.
                            ShiftsInfo info = (ShiftsInfo) adapter.getItem(dayposition); // 选择该天（日期）的班制

                            if (info.getDayNum() == null || info.getDayNum().length() <= 0) {
                                showLongToast("选择日期错误");
                                return;
                            }
                            day = info.getDayNum();
                            // Pads single-digit days so updateDay is yyyy-MM-dd: dayNum "7" gives
                            // queryDate + "-07", while "15" gives queryDate + "-15".
                            if (Integer.parseInt(info.getDayNum()) < 10) {
                                updateDay = queryDate + "-0" + info.getDayNum(); // 选择要修改班制日期

                            } else {
                                updateDay = queryDate + "-" + info.getDayNum(); // 选择要修改班制日期
                            }
                            // The wheel index is valid for shiftsInfos because stringInfos was
                            // built in the same order.
                            updateCode = shiftsInfos.get(wheelView.getCurrentItem()).getShiftCode(); //  修改的班制code
                            updateName = shiftsInfos.get(wheelView.getCurrentItem()).getShiftName(); //  修改的值
                            // The pending fields are all set by this point, so the prompt can show
                            // them and the confirm button can send them.
                            showPromptDialog();
                            personShiftsDialog.cancel();
                        }
                    });
                }
            }).setShowBottom(true).setOutCancel(true).show(getSupportFragmentManager());
        } else { // 避免多次显示Dialog
            personShiftsDialog.show();
        }
    }


    /**
     * Kept as a field so the reuse branch of showPromptDialog can rewrite the text of the dialog
     * built earlier.
     */
    TextView tv_contentvalue = null;

    public void showPromptDialog() { // 修改班制 提示框

        if (promptDialog == null) {
            NiceDialog.init().setLayoutId(R.layout.dialog_update_shifts).setConvertListener(new ViewConvertListener() {
                @Override
                public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {

                    promptDialog = dialog.getDialog();
                    TextView tvCancel = holder.getView(R.id.tv_cancel);
                    TextView tvConfirm = holder.getView(R.id.tv_confirm);

                    tv_contentvalue = holder.getView(R.id.tv_content);
                    // Only runs when the dialog is first built, so later prompts rely on the reuse
                    // branch to update this text.
                    tv_contentvalue.setText("确定将" + day + "日班制修改为" + updateName);

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            promptDialog.cancel();
                        }
                    });

                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Sends the updateDay and updateCode values the picker stored.
                            updateShiftsInfo(); // 请求修改班制的接口
                            promptDialog.cancel();

                        }
                    });

                }
            }).setOutCancel(false).show(getSupportFragmentManager());
        } else { // 避免多次显示Dialog

            // convertView does not run again for a reused dialog, so the text for the newly chosen
            // day and shift is set here.
            tv_contentvalue.setText("确定将" + day + "日班制修改为" + updateName);

            // Dismiss and show so the dialog comes up again even if it was already visible.
            if (promptDialog.isShowing()) {
                promptDialog.dismiss();
            }
            promptDialog.show();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_update_shifts;
    }

    private void initData() {

        setTitle(personName + "的班制");
        showLeftText(R.mipmap.title_back, "返回");
        dataSource = new MineDataSource();
        // Truncating to the first of the month at midnight makes today and showDate compare by
        // month only.
        showDate = Calendar.getInstance();
        showDate.set(Calendar.DAY_OF_MONTH, 1);
        showDate.set(Calendar.HOUR_OF_DAY, 0);
        showDate.set(Calendar.MINUTE, 0);
        showDate.set(Calendar.SECOND, 0);
        showDate.set(Calendar.MILLISECOND, 0);
        today = showDate.getTime();
        queryDate = format.format(today);
        adapter = new ShiftsListAdapter(new ArrayList<ShiftsInfo>());
        listView.setAdapter(adapter);
        // Sets the header and queryDate and starts the first refresh.
        checkDate();
    }

    @Override
    protected void onRightTextClicked() {

    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    private void preDate() {
        // Calendar.add handles year boundaries: January minus one month gives December of the
        // previous year.
        showDate.add(Calendar.MONTH, -1);
        checkDate();
    }

    private void nextDate() {
        showDate.add(Calendar.MONTH, 1);
        checkDate();
    }

    private void checkDate() {
        Date date = showDate.getTime();
        dateTv.setText(showTimeFormat.format(date));
        queryDate = format.format(date);

        // Only two months can be reached: on the current month the back arrow hides; one month
        // ahead, date.after(today) hides the forward arrow, so only the back arrow returns.
        if (date.equals(today)) {
            pickerPre.setVisibility(View.GONE);
            pickerNext.setVisibility(View.VISIBLE);
        } else if (date.after(today)) {
            pickerPre.setVisibility(View.VISIBLE);
            pickerNext.setVisibility(View.GONE);
        }
        // Triggers onRefresh and so getShiftsData with the queryDate just set.
        xRefreshView.startRefresh();

    }

    private void getShiftsData() {
        try {
            JSONObject obj = new JSONObject();
            // Sends the month as "yyyy-MM" together with the viewed person's id from the intent.
            obj.put("queryDate", queryDate);
            obj.put("personId", personId);
            dataSource.getShiftsInfo(obj, new MineDataSource.GetShiftsCallback() {
                @Override
                public void onSuccess(List<ShiftsInfo> shiftsInfos) {
                    xRefreshView.stopRefresh();
                    // An empty result hides the list and shows emptyView; otherwise the adapter's
                    // data is replaced as a whole.
                    if (shiftsInfos.size() < 1) {
                        xRefreshView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        xRefreshView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        mLoadViewHelper.restore();
                        adapter.replaceDataList(shiftsInfos);
                    }
                }

                @Override
                public void onWbsCallFailed(String msg) {
                    xRefreshView.stopRefresh();
                    showShortToast(msg);
                    // On failure the list stays visible and showEmptyView puts the load helper's
                    // empty state, with retry, on the list.
                    xRefreshView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    showEmptyView();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取 修改班制列表
    public void getUpdateShiftsInfo(final boolean isShow) {
        JSONObject obj = new JSONObject();
        // The choices are those of the person from the intent, whose shift is being changed.
        try {
            obj.put("personId", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        LoadingDialog.show(this);
        Log.d("测试 参数", obj.toString());
        mydataSource.getStringData(mydataSource.updateShiftsInfo, obj, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject json) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", json.toString());
                // Replaced before parsing, so a parse error leaves a partial or empty list; the
                // next tap then skips the fetch, and an empty list shows "无可修改班制".
                shiftsInfos = new ArrayList<>();
                try {
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        UpdateShiftsInfo info = (UpdateShiftsInfo) JsonUtils.String2Object(array.get(i).toString(), UpdateShiftsInfo.class);
                        shiftsInfos.add(info);
                    }
                    // Only the item-click path passes true; the startup call just caches the list.
                    if (isShow) {
                        showPersonShiftsListDialog();

                    }

                } catch (Exception e) {
                    Toast.makeText(UpdateShiftsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Toast.makeText(UpdateShiftsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 修改班制
    public void updateShiftsInfo() {
        JSONObject obj = new JSONObject();
        // The id from shared preferences goes out as userId, next to the target personId taken
        // from the intent.
        String userId = SharedPrefUtil.getUserId(UpdateShiftsActivity.this);
        try {
            obj.put("personId", personId);
            // updateDay holds the yyyy-MM-dd date built in the picker.
            obj.put("queryDate", updateDay); // 日期
            obj.put("shiftCode", updateCode);
            obj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this);
        Log.d("测试1 参数", obj.toString());
        mydataSource.getStringData(mydataSource.updateShifts, obj, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject json) {

                LoadingDialog.dismiss();
                Log.d("测试1 返回数据", json.toString());

                try {
                    // getInt and getString throw if a key is missing, which lands in the catch
                    // below as "数据结构错误".
                    int status = json.getInt("status");
                    String message = json.getString("message");

                    // A status of 1 counts as success; the refresh then reloads the month so the
                    // list shows the new shift.
                    if (1 == status) {
                        showLongToast("修改成功");
                        xRefreshView.startRefresh();
                    } else {
                        showLongToast("修改失败:" + message);
                    }

                } catch (Exception e) {
                    Toast.makeText(UpdateShiftsActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                Toast.makeText(UpdateShiftsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showEmptyView() {
        // The 300 ms delay lets stopRefresh finish before the empty state replaces the list
        // content.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                //显示空视图，点击后重新刷新
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xRefreshView.setPullLoadEnable(true);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.startRefresh();
                    }
                });
            }
        }, 300);

    }
}
