/*
 * Shows a sub-account's orders in three tabs: pending, paid and voided. Each tab is a
 * PendingOrderFragment2 built with index 0, 1 or 2 and placed in R.id.fragment_content. Tapping a
 * row or checking its radio button goes through setCheckd, which leaves exactly one button
 * checked. That button's checked listener then calls the matching show method, which hides the
 * other two fragments and shows or adds its own. initView must run before registerListener,
 * because the listeners use the views and fragment fields that initView fills in.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.fragment.PendingOrderFragment2;

/**
 * 子账号订单
 */
public class SubaccountOrderActivity extends IBaseToolbarActivity {

    /**
     * Each RelativeLayout wraps one radio button and only forwards taps to setCheckd with that
     * tab's index.
     */
    private RelativeLayout rl_daikou;
    private RadioButton rdb_daikou;
    private RelativeLayout rl_yikou;
    private RadioButton rdb_yikou;
    private RelativeLayout rl_yizuofei;
    private RadioButton rdb_yizuofei;

    /**
     * The array order sets the tab index used everywhere: 0 is pending, 1 is paid and 2 is voided,
     * matching the index passed to PendingOrderFragment2.
     */
    private RadioButton[] radioButtons;


    /**
     * This field is reassigned to the support fragment manager at the start of every show method,
     * so it holds nothing between calls.
     */
    private FragmentManager fragmentManager;
    /**
     * The fragment fields stay null until their tab is first shown, or until a tagged instance is
     * found after recreation; the show methods null-check each one before hiding it.
     */
    private Fragment pendingFragemnt;    //待扣（未交费）
    private Fragment alreadyPaidFragment;//已扣（已交费）
    private Fragment cancleFragment;     //已作废

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        registerListener();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_subaccount_order;
    }

    private void initView() {
        initTitleBar();
        rl_daikou = (RelativeLayout) findViewById(R.id.rl_daikou);
        rl_yikou = (RelativeLayout) findViewById(R.id.rl_yikou);
        rl_yizuofei = (RelativeLayout) findViewById(R.id.rl_yizuofei);

        rdb_daikou = (RadioButton) findViewById(R.id.rdb_daikou);
        rdb_yikou = (RadioButton) findViewById(R.id.rdb_yikou);
        rdb_yizuofei = (RadioButton) findViewById(R.id.rdb_yizuofei);

        // setCheckd indexes this array, so its order must stay in step with the 0/1/2 indices used
        // in the listeners.
        radioButtons = new RadioButton[]{rdb_daikou, rdb_yikou, rdb_yizuofei};

        //系统重建后取回已恢复的列表
        pendingFragemnt = getSupportFragmentManager().findFragmentByTag("pendingFragemnt");
        // The tags looked up here must match the tags used in the add calls of the show methods,
        // or a recreated activity would add a second copy of a fragment.
        alreadyPaidFragment = getSupportFragmentManager().findFragmentByTag("alreadyPaidFragment");
        cancleFragment = getSupportFragmentManager().findFragmentByTag("cancleFragment");
        // This runs before registerListener, so it shows the paid list directly rather than
        // through a radio button's checked listener.
        showAlreadyPaid();  //默认选中的是第二个
    }




    /**
     * 初始化顶部标题栏
     */
    public void initTitleBar() {
        setTitle("我的订单");
        showTitleLeftButton();
    }

    private void registerListener() {
        setTitleLeftButtonOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                SubaccountOrderActivity.this.finish();
            }
        });

        // A row click only changes the radio state; the fragment switch happens because
        // setChecked(true) fires that button's checked listener.
        rl_daikou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckd(0);
            }
        });
        rl_yikou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckd(1);
            }
        });
        rl_yizuofei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckd(2);
            }
        });

        rdb_daikou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setCheckd first unchecks every button, which fires this listener with false; the
                // check ensures only the newly checked tab switches fragments.
                if (isChecked) {
                    setCheckd(0);
                    showPending();
                }
            }
        });


        //默认选中的是已交费的（第二个）
        rdb_yikou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    setCheckd(1);
                    showAlreadyPaid();
                }
            }
        });

        rdb_yizuofei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    setCheckd(2);
                    showCancle();
                }
            }
        });
    }

    /**
     * Clears all three buttons to the unchecked colour and then checks and colours the one at
     * index i; any i outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public void setCheckd(int i) {
        for (int j = 0; j < radioButtons.length; j++) {
            radioButtons[j].setChecked(false);
            radioButtons[j].setTextColor(getResources().getColor(R.color.my_visitors_uncheck_text));
        }
        radioButtons[i].setChecked(true);
        radioButtons[i].setTextColor(getResources().getColor(R.color.my_visitors_check_text));
    }

    /**
     * Creates the pending fragment on first use, then hides the paid and voided fragments in a
     * single transaction.
     */
    public void showPending() {
        if (pendingFragemnt == null) {
            pendingFragemnt = new PendingOrderFragment2(0);
        }
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment that is already attached is only shown; otherwise it is added under its tag,
        // so each tab is added at most once.
        if (pendingFragemnt.isAdded()) {
            if (pendingFragemnt != null) {
                if (alreadyPaidFragment != null) {
                    transaction.hide(alreadyPaidFragment);
                }
                if (cancleFragment != null) {
                    transaction.hide(cancleFragment);
                }
                transaction.show(pendingFragemnt);
            }
        } else {
            if (alreadyPaidFragment != null) {
                transaction.hide(alreadyPaidFragment);
            }
            if (cancleFragment != null) {
                transaction.hide(cancleFragment);
            }
            transaction.add(R.id.fragment_content, pendingFragemnt, "pendingFragemnt");
        }
        // commitAllowingStateLoss lets the switch commit even after the state has been saved, and
        // executePendingTransactions applies it at once so isAdded is already accurate on the next
        // tab change.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Follows the same pattern as showPending for the paid tab (index 1), hiding the voided and
     * pending fragments.
     */
    public void showAlreadyPaid() {

        if (alreadyPaidFragment == null) {
            alreadyPaidFragment = new PendingOrderFragment2(1);
        }


        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (alreadyPaidFragment.isAdded()) {
            if (alreadyPaidFragment != null) {
                transaction.show(alreadyPaidFragment);
                if (cancleFragment != null) {
                    transaction.hide(cancleFragment);
                }

                if (pendingFragemnt != null) {
                    transaction.hide(pendingFragemnt);
                }
            }
        } else {
            if (cancleFragment != null) {
                transaction.hide(cancleFragment);
            }
            if (pendingFragemnt != null) {
                transaction.hide(pendingFragemnt);
            }
            transaction.add(R.id.fragment_content, alreadyPaidFragment, "alreadyPaidFragment");
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Follows the same pattern for the voided tab (index 2), hiding the paid and pending
     * fragments.
     */
    public void showCancle() {
        if (cancleFragment == null) {
            cancleFragment = new PendingOrderFragment2(2);
        }


        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (cancleFragment.isAdded()) {
            if (cancleFragment != null) {
                transaction.show(cancleFragment);
                if (alreadyPaidFragment != null) {
                    transaction.hide(alreadyPaidFragment);
                }

                if (pendingFragemnt != null) {
                    transaction.hide(pendingFragemnt);
                }
            }
        } else {
            if (alreadyPaidFragment != null) {
                transaction.hide(alreadyPaidFragment);
            }
            if (pendingFragemnt != null) {
                transaction.hide(pendingFragemnt);
            }
            transaction.add(R.id.fragment_content, cancleFragment, "cancleFragment");
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }




    private void initData() {

    }
}
