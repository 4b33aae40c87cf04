/*
 * Hosts two visitor lists in one container, plus a right-side drawer of filters used with the
 * second list. The radio buttons and the two title halves set fm_Type and call showFragment, which
 * swaps the visible fragment and locks the drawer for type 0. The title's right button opens
 * VisitorsRegisterActivity for type 0 or toggles the drawer for type 1. getType saves the filter
 * values into fields when the drawer's confirm is pressed, and setType writes them back each time
 * the drawer opens. sendmsg turns the filters into JSON arrays and millisecond strings and posts a
 * MyVisitorsMsg on the default EventBus.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyVisitorsMsg;
import com.renrirex.sgrydt.fragment.VisitorsConfirmedFragment;
import com.renrirex.sgrydt.fragment.VisitorsUnConfirmedFragment;
import com.renrirex.sgrydt.view.MyCheckBox;
import com.renrirex.sgrydt.view.MyDatePicker;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class MyVisitorsActivity extends IBaseToolbarActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton rdb_confirmed, rdb_unconfirmed;
    private FragmentManager fragmentManager;
    private VisitorsConfirmedFragment visitorsConfirmedFragment;
    private VisitorsUnConfirmedFragment visitorsUnConfirmedFragment;
    private int fm_Type; // 0表示显示待确认访客，1表示显示已确认访客
    private DrawerLayout drawerLayout;
    /**
     * Set by the drawer listener and cleared early by the close paths below; the back key and the
     * title's left button use it to close the drawer instead of finishing.
     */
    private boolean drawerIsOpen = false;
    private LinearLayout ll_startDate, ll_endDate, drawer_view;
    private TextView tv_startDate, tv_endDate, tv_select_confirm;
    private MyCheckBox mybox_closed, mybox_end, mybox_apply, mybox_invite;
    /**
     * Last confirmed filter choices. Only getType writes them, so checkbox changes not followed by
     * the drawer's confirm button are undone when setType restores these on the next open. All
     * start false, which sendmsg treats as no restriction.
     */
    private boolean blClosed, blEnd, blApply, blInvite;
    private String startTime, endTime; // 开始时间和结束时间
    private int dateType; // 时间段查询时，标识是开始，还是结束时间，0为开始，1为结束
    /**
     * Built on the first showDialogs call and reused afterwards, together with myDatePicker.
     */
    private Dialog myDialog; // 日期选择器
    private MyDatePicker myDatePicker;
    private RelativeLayout rl_leftbtn, rl_rightbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_visitors;
    }

    private void initView() {
        initTitleBar();
        radioGroup = (RadioGroup) findViewById(R.id.radio);
        rdb_confirmed = (RadioButton) findViewById(R.id.rdb_confirmed);
        rdb_unconfirmed = (RadioButton) findViewById(R.id.rdb_unconfirmed);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        ll_startDate = (LinearLayout) findViewById(R.id.ll_startDate);
        ll_endDate = (LinearLayout) findViewById(R.id.ll_endDate);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_select_confirm = (TextView) findViewById(R.id.tv_select_confirm);
        mybox_closed = (MyCheckBox) findViewById(R.id.mybox_closed);
        mybox_end = (MyCheckBox) findViewById(R.id.mybox_end);
        mybox_apply = (MyCheckBox) findViewById(R.id.mybox_apply);
        mybox_invite = (MyCheckBox) findViewById(R.id.mybox_invite);
        drawer_view = (LinearLayout) findViewById(R.id.drawer_view);
        rl_leftbtn = (RelativeLayout) findViewById(R.id.rl_leftbtn);
        rl_rightbtn = (RelativeLayout) findViewById(R.id.rl_rightbtn);

        fm_Type = 0; // 默认显示待确认访客信息

        registerListener();

        // Type 0 shows visitorsConfirmedFragment first and locks the drawer shut.
        showFragment(fm_Type);
    }

    public void initTitleBar() {
        setTitle("我的访客");
        showTitleLeftButton();
        showTitleRightButton();
        setTitleRightButtonText("邀请");
        setTitleRightButtonImg(R.mipmap.my_visitors_invite_uncheck);
    }

    private void registerListener() {
        ll_startDate.setOnClickListener(this);
        ll_endDate.setOnClickListener(this);
        tv_select_confirm.setOnClickListener(this);
        drawer_view.setOnClickListener(this); // 拦截事件传递（什么都不做）

        // The two buttons uncheck each other by hand. Each listener acts only on the checked
        // transition, so the setChecked(false) it makes on the other button does not re-enter
        // showFragment.
        rdb_confirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdb_unconfirmed.setChecked(false);
                    setTitleRightButtonText("邀请");
                    setTitleRightButtonImg(R.mipmap.my_visitors_invite_uncheck);
                    fm_Type = 0;
                    showFragment(fm_Type);
                }
            }
        });
        rdb_unconfirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdb_confirmed.setChecked(false);
                    setTitleRightButtonText("筛选");
                    setTitleRightButtonImg(R.mipmap.title_select);
                    fm_Type = 1;
                    showFragment(fm_Type);
                }
            }
        });
        // Tapping either title half only checks a radio button; the listeners above do the actual
        // switch.
        rl_leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdb_confirmed.setChecked(true);
            }
        });
        rl_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdb_unconfirmed.setChecked(true);
            }
        });


        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerIsOpen = true;
                // Restores the saved filter whether the drawer was opened by swipe or by the title
                // button.
                setType();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerIsOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerIsOpen) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    // The flag is cleared at once rather than in onDrawerClosed, so a second tap
                    // during the close animation finishes the activity.
                    drawerIsOpen = !drawerIsOpen;
                } else {
                    finish();
                }
            }
        });

        setTitleRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same button, two roles: for type 0 it opens the register screen; otherwise it
                // toggles the drawer, restoring saved filter values before opening.
                if (fm_Type == 0) {
                    startActivitys(VisitorsRegisterActivity.class);
                } else {
                    if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        setType();
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            }
        });
    }

    /**
     * Snapshots the drawer's checkboxes and date texts; called only from the confirm button while
     * the drawer is open.
     */
    public void getType() {
        blClosed = mybox_closed.isCheck();
        blEnd = mybox_end.isCheck();
        blApply = mybox_apply.isCheck();
        blInvite = mybox_invite.isCheck();
        startTime = tv_startDate.getText().toString();
        endTime = tv_endDate.getText().toString();
    }

    /**
     * Writes the last snapshot back into the drawer, discarding edits made since the last confirm.
     */
    public void setType() {
        mybox_closed.setCheck(blClosed);
        mybox_end.setCheck(blEnd);
        mybox_apply.setCheck(blApply);
        mybox_invite.setCheck(blInvite);
        tv_startDate.setText(startTime);
        tv_endDate.setText(endTime);

    }

    /**
     * 显示日期选择器
     */
    public void showDialogs() {
        // The first call only builds and shows the dialog. convertView fills myDialog and
        // myDatePicker once the dialog's view exists, and later calls in the else branch rely on
        // both being set.
        if (myDialog == null) {
            NiceDialog.init()
                    .setLayoutId(R.layout.bottom_visitors_register_dateselect_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            myDialog = dialog.getDialog();
                            myDatePicker = (MyDatePicker) holder.getView(R.id.main_mdp);
                            myDatePicker.setDatePickerType(MyDatePicker.MyDatePickerType.DAY);
                            myDatePicker.setConfirmClickListener(new MyDatePicker.OnDateConfirmOnClickListener() {
                                @Override
                                public void onClick(String day) {
                                    // dateType, set by onClick just before showDialogs, decides
                                    // which text field receives the picked day.
                                    if (dateType == 0)
                                        tv_startDate.setText(day);
                                    else
                                        tv_endDate.setText(day);
                                    myDialog.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            // Presets the picker from the field being edited, passing only the text before the
            // first space; an empty field leaves the picker as it was.
            String text = dateType == 0 ? tv_startDate.getText().toString() : tv_endDate.getText().toString();
            if (text != null && text.length() > 0)
                myDatePicker.setDay(text.split(" ")[0]);
            myDialog.show();
        }
    }

    /**
     * Adds each fragment to fragment_content on first use and afterwards only hides and shows it,
     * so both keep their state. For type 0 the other fragment is hidden only when
     * visitorsConfirmedFragment was already added; for type 1 the first fragment is always hidden
     * if it exists.
     */
    private void showFragment(int Type) {
        fragmentManager = getSupportFragmentManager();
        if (visitorsConfirmedFragment == null) {
            visitorsConfirmedFragment = (VisitorsConfirmedFragment) fragmentManager.findFragmentByTag("VisitorsConfirmedFragment");
        }
        if (visitorsUnConfirmedFragment == null) {
            visitorsUnConfirmedFragment = (VisitorsUnConfirmedFragment) fragmentManager.findFragmentByTag("VisitorsUnConfirmedFragment");
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (Type == 0) { // 待确认访客列表
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // 关闭抽屉手势事件
            rdb_confirmed.setTextColor(getResources().getColor(R.color.my_visitors_check_text)); // 选中文字颜色
            rdb_unconfirmed.setTextColor(getResources().getColor(R.color.my_visitors_uncheck_text)); // 未选中文字颜色
            if (visitorsConfirmedFragment == null) { // 第一次显示待确认访客列表时，实例化
                visitorsConfirmedFragment = VisitorsConfirmedFragment.newInstance();
            }
            if (visitorsConfirmedFragment.isAdded()) { // 如果待确认访客列表“已添加”，
                if (visitorsUnConfirmedFragment != null) { // 如果已存在已确认访客列表
                    transaction.hide(visitorsUnConfirmedFragment); // 隐藏“已确认”访客列表
                }
                // 显示待确认访客列表
                transaction.show(visitorsConfirmedFragment);
            } else { // 如果待确认访客列表未添加，就添加待确认列表
                transaction.add(R.id.fragment_content, visitorsConfirmedFragment, "VisitorsConfirmedFragment");
            }

        } else {// （已）确认访客列表
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); // 开启抽屉手势事件
            rdb_unconfirmed.setTextColor(getResources().getColor(R.color.my_visitors_check_text)); // 选中文字颜色
            rdb_confirmed.setTextColor(getResources().getColor(R.color.my_visitors_uncheck_text)); // 未选中文字颜色
            if (visitorsUnConfirmedFragment == null) {
                visitorsUnConfirmedFragment = VisitorsUnConfirmedFragment.newInstance();
            }
            if (visitorsConfirmedFragment != null) {
                transaction.hide(visitorsConfirmedFragment);
            }
            if (visitorsUnConfirmedFragment.isAdded()) {
                transaction.show(visitorsUnConfirmedFragment);
            } else {
                transaction.add(R.id.fragment_content, visitorsUnConfirmedFragment, "VisitorsUnConfirmedFragment");
            }
        }
        transaction.commitAllowingStateLoss();
        // Executing the transaction at once makes isAdded true before the next switch, so a quick
        // second toggle shows the fragment instead of adding it again.
        fragmentManager.executePendingTransactions();
    }


    @Override
    public void startActivitys(Class c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_startDate:
                dateType = 0;
                showDialogs();
                break;
            case R.id.ll_endDate:
                dateType = 1;
                showDialogs();
                break;
            case R.id.tv_select_confirm:
                // Confirm saves the drawer values only while the drawer is open, but always posts
                // a message.
                if (drawerIsOpen) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    drawerIsOpen = !drawerIsOpen;
                    getType();
                }
                sendmsg();
                break;
            default:
                break;
        }
    }

    //发送改变数据消息
    public void sendmsg() {
        MyVisitorsMsg msg = new MyVisitorsMsg();
        //参数
        JSONArray status = new JSONArray();
        JSONArray type = new JSONArray();

        // Codes come from the saved flags. Closed alone gives status [2, 4]; end alone gives [3];
        // both give [2, 4, 3]; neither gives [2, 3, 4]. type follows the same rule: apply gives
        // [2], invite gives [1], both give [2, 1], neither gives [1, 2].
        if (blClosed) {
            status.put(2);
            status.put(4);

        }
        if (blEnd) {
            status.put(3);
        }
        if (!blClosed && !blEnd) {
            status.put(2);
            status.put(3);
            status.put(4);
        }
        if (blApply) {
            type.put(2);
        }
        if (blInvite) {
            type.put(1);
        }
        if (!blApply && !blInvite) {
            type.put(1);
            type.put(2);
        }
        // Dates are read straight from the text fields rather than from the saved startTime and
        // endTime; an empty field stays an empty string in the message.
        String startDate = tv_startDate.getText().toString();
        String endDate = tv_endDate.getText().toString();
        String start = "";
        String end = "";
        if (startDate != null && startDate.length() != 0)
            start = stringToDate(tv_startDate.getText().toString());
        if (endDate != null && endDate.length() != 0)
            end = stringToDate(tv_endDate.getText().toString());
        // The dates are compared only when both are set. An end earlier than the start shows a
        // toast and posts nothing, while equal values pass.
        if (start != null && start.length() > 0 && end != null && end.length() > 0) {
            if (Long.parseLong(end) - Long.parseLong(start) < 0) {
                Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_LONG).show();
                return;
            }
        }
        msg.setStatus(status);
        msg.setType(type);
        msg.setStartDate(start);
        msg.setEndDate(end);
        EventBus.getDefault().post(msg);
    }

    /**
     * 将时间字符串转换为毫秒时间
     *
     * @param strTime 时间字符串
     */
    public String stringToDate(String strTime) {
        // Appends ":00" and parses with a day-only pattern. parse reads only the leading
        // year-month-day and ignores the rest, so a day followed by a space and a time yields
        // midnight of that day in the default time zone, returned as decimal epoch milliseconds.
        strTime = strTime + ":00";
        String formatType = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            showShortToast("时间格式异常");
            e.printStackTrace();
        }
        return String.valueOf(date.getTime());
    }

    @Override
    public void onBackPressed() {
        if (drawerIsOpen) {// 如果drawer打开，就关闭drawerLayout
            drawerLayout.closeDrawer(Gravity.RIGHT);
            drawerIsOpen = !drawerIsOpen;
            return;
        }
        finish();
    }
}
