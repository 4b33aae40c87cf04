/*
 * Hosts two tabs of apply records and a right-side filter drawer. The two radio buttons, or the
 * title-area layouts that check them, call showFragment to swap between a home fragment and a
 * select fragment kept in the fragment manager under fixed tags. The drawer's checkboxes are
 * shared by both tabs, so each tab's filter choice lives in its own set of L/R booleans. setType
 * loads the current tab's set into the boxes when the drawer opens; the confirm button saves them
 * with getType and then sendMsg posts a MyApplyMsg on the default EventBus. The boolean "type"
 * intent extra picks the title and the tab labels.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyApplyMsg;
import com.renrirex.sgrydt.fragment.MyApplyFragmentHome;
import com.renrirex.sgrydt.fragment.MyApplyFragmentSelect;
import com.renrirex.sgrydt.view.MyCheckBox;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class MyApplyActivity extends IBaseToolbarActivity implements TextView.OnEditorActionListener, View.OnClickListener, MyCheckBox.OnCheckChangeListener {

    private RadioGroup radioGroup;
    private RadioButton rdb_confirmed, rdb_unconfirmed;
    private DrawerLayout drawerLayout;
    private boolean drawerIsOpen;
    /**
     * Read from the "type" intent extra, defaulting to false; true gives the "我的申请" title, false
     * relabels the tabs and titles the page "我的审批".
     */
    public boolean myType;
    private MyCheckBox mybox_all_s, mybox_completed, mybox_approving, mybox_revoked;
    private MyCheckBox mybox_all_t, mybox_replenish_card, mybox_ask_leave, mybox_business_trip, mybox_work_over_time;
    /**
     * Saved filter choice per tab: names ending in L belong to the first tab and names ending in R
     * to the second. Only the type boxes (mybox_all_t and its four children) are stored here.
     */
    private boolean allL, replenishCardL, askLeaveL, businessTripL, workOverL, allR, replenishCardR, askLeaveR, businessTripR, workOverR;
    /**
     * True while the first tab is selected; it chooses which L/R set getType and setType use and
     * is carried in the posted message.
     */
    private boolean isLeftType;
    /**
     * Children of mybox_all_s and mybox_all_t respectively, checked together by getboolean to keep
     * each "all" box in step with them.
     */
    private MyCheckBox[] viewsS;
    private MyCheckBox[] viewsT;


    private TextView tv_select_confirm;

    private LinearLayout drawer_view;
    private String applyType;

    private MyApplyFragmentHome myApplyFragmentHome;
    private MyApplyFragmentSelect myApplyFragmentSelect;
    private FragmentManager fragmentManager;

    private RelativeLayout rl_leftbtn, rl_rightbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myType = getIntent().getBooleanExtra("type", false);
        initView();
    }

    private void initView() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        radioGroup = (RadioGroup) findViewById(R.id.radio);
        rdb_confirmed = (RadioButton) findViewById(R.id.rdb_confirmed);
        rdb_unconfirmed = (RadioButton) findViewById(R.id.rdb_unconfirmed);

        mybox_all_s = (MyCheckBox) findViewById(R.id.mybox_all_s);
        mybox_completed = (MyCheckBox) findViewById(R.id.mybox_completed);
        mybox_approving = (MyCheckBox) findViewById(R.id.mybox_approving);
        mybox_revoked = (MyCheckBox) findViewById(R.id.mybox_revoked);

        mybox_all_t = (MyCheckBox) findViewById(R.id.mybox_all_t);
        mybox_replenish_card = (MyCheckBox) findViewById(R.id.mybox_replenish_card);
        mybox_ask_leave = (MyCheckBox) findViewById(R.id.mybox_ask_leave);
        mybox_business_trip = (MyCheckBox) findViewById(R.id.mybox_business_trip);
        mybox_work_over_time = (MyCheckBox) findViewById(R.id.mybox_work_over_time);

        tv_select_confirm = (TextView) findViewById(R.id.tv_select_confirm);
        drawer_view = (LinearLayout) findViewById(R.id.drawer_view);

        rl_leftbtn = (RelativeLayout) findViewById(R.id.rl_leftbtn);
        rl_rightbtn = (RelativeLayout) findViewById(R.id.rl_rightbtn);

        initTitleBar();

        // Starts on the first tab; the "leave" branch below switches to the second tab.
        isLeftType = true;
        viewsS = new MyCheckBox[]{mybox_completed, mybox_approving, mybox_revoked};
        viewsT = new MyCheckBox[]{mybox_replenish_card, mybox_ask_leave, mybox_business_trip, mybox_work_over_time};

        mybox_all_s.setOnChangeLisenter(this);
        mybox_all_t.setOnChangeLisenter(this);
        mybox_completed.setOnChangeLisenter(this);
        mybox_approving.setOnChangeLisenter(this);
        mybox_revoked.setOnChangeLisenter(this);
        mybox_replenish_card.setOnChangeLisenter(this);
        mybox_ask_leave.setOnChangeLisenter(this);
        mybox_business_trip.setOnChangeLisenter(this);
        mybox_work_over_time.setOnChangeLisenter(this);
        tv_select_confirm.setOnClickListener(this);
        drawer_view.setOnClickListener(this);
        applyType = this.getIntent().getStringExtra("applyType");
        // An empty or missing applyType opens the first tab. The value "leave" opens the second
        // tab with only the ask-leave filter preselected: askLeaveR is set and setType copies it
        // into the boxes.
        if (TextUtils.isEmpty(applyType)) {
            applyType = "";
            showFragment(0);
        } else if (applyType.equals("leave")) {
            isLeftType = false;
            askLeaveR = true;
            // The radio listeners are only registered later in registerListener, so these
            // setChecked calls do not switch fragments by themselves; showFragment(1) does it
            // explicitly.
            rdb_confirmed.setChecked(false);
            rdb_unconfirmed.setChecked(true);
            setType();
            showFragment(1);
        }


        this.registerListener();
    }

    /**
     * 页面的显示类型
     */
    public boolean getPageType() {
        return myType;
    }

    /**
     * 显示页面
     */
    private void showFragment(int position) {
        // Fragments are first looked up by tag so that instances the fragment manager already
        // holds, for example after the activity is recreated, are reused instead of added twice.
        // Position 0 highlights the first tab and shows the home fragment; any other value
        // highlights the second tab and shows the select fragment, which is built with the current
        // applyType.
        fragmentManager = this.getSupportFragmentManager();
        if (myApplyFragmentHome == null) {
            myApplyFragmentHome = (MyApplyFragmentHome) fragmentManager.findFragmentByTag("MyApplyFragmentHome");
        }
        if (myApplyFragmentSelect == null) {
            myApplyFragmentSelect = (MyApplyFragmentSelect) fragmentManager.findFragmentByTag("MyApplyFragmentSelect");
        }
        //开始事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (position == 0) {
            rdb_confirmed.setTextColor(getResources().getColor(R.color.my_visitors_check_text));
            rdb_unconfirmed.setTextColor(getResources().getColor(R.color.my_visitors_uncheck_text));
            if (myApplyFragmentHome == null) {
                myApplyFragmentHome = MyApplyFragmentHome.newInstance();
            }
            if (myApplyFragmentSelect != null) {
                fragmentTransaction.hide(myApplyFragmentSelect);
            }
            // Each fragment is added once and afterwards only hidden or shown, so its state
            // survives tab switches.
            if (myApplyFragmentHome.isAdded()) {
                fragmentTransaction.show(myApplyFragmentHome);
            } else {
                fragmentTransaction.add(R.id.fragment_content, myApplyFragmentHome, "MyApplyFragmentHome");
            }

        } else {
            rdb_unconfirmed.setTextColor(getResources().getColor(R.color.my_visitors_check_text));
            rdb_confirmed.setTextColor(getResources().getColor(R.color.my_visitors_uncheck_text));
            if (myApplyFragmentSelect == null) {
                myApplyFragmentSelect = MyApplyFragmentSelect.newInstance(applyType);
            }
            if (myApplyFragmentHome != null) {
                fragmentTransaction.hide(myApplyFragmentHome);
            }
            if (myApplyFragmentSelect.isAdded()) {
                fragmentTransaction.show(myApplyFragmentSelect);
            } else {
                fragmentTransaction.add(R.id.fragment_content, myApplyFragmentSelect, "MyApplyFragmentSelect");
            }

        }
        // Allowing state loss keeps a commit made after the state is saved from throwing.
        // Executing pending transactions at once makes isAdded accurate for the next call.
        fragmentTransaction.commitAllowingStateLoss();//防止崩溃
        fragmentManager.executePendingTransactions();
    }

    /**
     * 事件处理
     */
    public void registerListener() {
        // drawerIsOpen follows the drawer. Opening reloads the current tab's saved filters into
        // the boxes, so box changes from an earlier opening that were never confirmed are
        // discarded.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerIsOpen = true;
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
        // Each radio button unchecks the other by hand, and only the newly checked one acts (b
        // true), so a tab change runs showFragment once; the unchecked button's callback with
        // false is ignored.
        this.rdb_confirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    rdb_unconfirmed.setChecked(false);
                    isLeftType = true;
                    showFragment(0);
                }

            }
        });
        this.rdb_unconfirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    rdb_confirmed.setChecked(false);
                    isLeftType = false;
                    showFragment(1);
                }
            }
        });

        // Checking a radio button fires its listener above, which sets isLeftType and switches
        // fragments. Tapping the tab that is already selected changes nothing, because setChecked
        // only notifies when the state changes.
        this.rl_leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdb_confirmed.setChecked(true);
                isLeftType = true;
            }
        });
        this.rl_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdb_unconfirmed.setChecked(true);
                isLeftType = false;
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Consumes every editor action without doing anything.
        return true;
    }

    /**
     * 初始化TitleBar
     */
    public void initTitleBar() {
        showTitleLeftButton();
        showTitleRightButton();
        setTitleRightButtonText("筛选");
        if (myType) {
            setTitle("我的申请");

        } else {
            rdb_confirmed.setText("待我审批");
            rdb_unconfirmed.setText("我已审批");
            setTitle("我的审批");

        }
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow closes an open drawer first. The flag is flipped at once because
                // closeDrawer animates and onDrawerClosed arrives later. Only with the drawer
                // closed does it finish with RESULT_OK.
                if (drawerIsOpen) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    drawerIsOpen = !drawerIsOpen;
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        setTitleRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter button toggles the drawer, loading the current tab's saved filters
                // into the boxes before opening.
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    setType();
                    drawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.closeDrawer(Gravity.RIGHT);

                }

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_apply;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_select_confirm:
                // Confirm only acts while the drawer is open: it closes the drawer, saves the
                // boxes into the current tab's set and then posts the filter.
                if (drawerIsOpen) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    drawerIsOpen = !drawerIsOpen;
                    getType();
                    sendMsg();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the filter from the type boxes only. With mybox_all_t checked, the array stays empty.
     * Otherwise each checked child adds its code: replenish card 4, ask leave 1, business trip 2,
     * work over time 3. Example: ask leave and work over time checked gives [1,3]; with no box
     * checked the array is also empty.
     */
    public void sendMsg() {
        MyApplyMsg msg = new MyApplyMsg();
        JSONArray jsonArray = new JSONArray();
        msg.setType(isLeftType);
        if (mybox_all_t.isCheck()) {
            msg.setJsonArray(jsonArray);

            EventBus.getDefault().post(msg);
            return;
        }
        if (mybox_replenish_card.isCheck()) {
            jsonArray.put(4);
        }
        if (mybox_ask_leave.isCheck()) {
            jsonArray.put(1);
        }
        if (mybox_business_trip.isCheck()) {
            jsonArray.put(2);
        }
        if (mybox_work_over_time.isCheck()) {
            jsonArray.put(3);
        }
        msg.setJsonArray(jsonArray);

        EventBus.getDefault().post(msg);
    }

    public void getType() {
        // Copies the type boxes into the L or R set chosen by isLeftType. setType is the reverse,
        // so both must run with the same isLeftType for a tab's choice to round-trip.
        if (isLeftType) {
            allL = mybox_all_t.isCheck();
            replenishCardL = mybox_replenish_card.isCheck();
            askLeaveL = mybox_ask_leave.isCheck();
            businessTripL = mybox_business_trip.isCheck();
            workOverL = mybox_work_over_time.isCheck();
        } else {
            allR = mybox_all_t.isCheck();
            replenishCardR = mybox_replenish_card.isCheck();
            askLeaveR = mybox_ask_leave.isCheck();
            businessTripR = mybox_business_trip.isCheck();
            workOverR = mybox_work_over_time.isCheck();
        }
    }

    public void setType() {
        if (isLeftType) {
            mybox_all_t.setCheck(allL);
            mybox_replenish_card.setCheck(replenishCardL);
            mybox_ask_leave.setCheck(askLeaveL);
            mybox_business_trip.setCheck(businessTripL);
            mybox_work_over_time.setCheck(workOverL);
        } else {
            mybox_all_t.setCheck(allR);
            mybox_replenish_card.setCheck(replenishCardR);
            mybox_ask_leave.setCheck(askLeaveR);
            mybox_business_trip.setCheck(businessTripR);
            mybox_work_over_time.setCheck(workOverR);
        }
    }

    @Override
    public void onChangeListener(MyCheckBox box, boolean isCheck) {
        // Keeps each "all" box consistent with its children. Checking or clearing an "all" box
        // sets every child to match, and changing a child sets the "all" box to whether all of its
        // children are now checked. Example: with completed and revoked checked, checking
        // approving makes getboolean(viewsS) true and checks mybox_all_s.
        switch (box.getId()) {
            case R.id.mybox_all_s:
                mybox_completed.setCheck(isCheck);
                mybox_approving.setCheck(isCheck);
                mybox_revoked.setCheck(isCheck);
                break;
            case R.id.mybox_completed:
                mybox_all_s.setCheck(getboolean(viewsS));
                break;
            case R.id.mybox_approving:
                mybox_all_s.setCheck(getboolean(viewsS));
                break;
            case R.id.mybox_revoked:
                mybox_all_s.setCheck(getboolean(viewsS));
                break;
            case R.id.mybox_all_t:
                mybox_replenish_card.setCheck(isCheck);
                mybox_ask_leave.setCheck(isCheck);
                mybox_business_trip.setCheck(isCheck);
                mybox_work_over_time.setCheck(isCheck);
                break;
            case R.id.mybox_replenish_card:
                mybox_all_t.setCheck(getboolean(viewsT));
                break;
            case R.id.mybox_ask_leave:
                mybox_all_t.setCheck(getboolean(viewsT));
                break;
            case R.id.mybox_business_trip:
                mybox_all_t.setCheck(getboolean(viewsT));
                break;
            case R.id.mybox_work_over_time:
                mybox_all_t.setCheck(getboolean(viewsT));

                break;

        }
    }

    /**
     * Returns true only if every box in the array is checked; an empty array gives true. Example:
     * for {checked, unchecked, checked} the loop stops at index 1 and returns false.
     */
    public boolean getboolean(MyCheckBox[] views) {
        for (int i = 0; i < views.length; i++) {
            if (!views[i].isCheck())
                return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same as the back arrow: close an open drawer first, otherwise finish with RESULT_OK.
        if (drawerIsOpen) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            drawerIsOpen = !drawerIsOpen;
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
