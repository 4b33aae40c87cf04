/*
 * Shows one department's sign-in statistics for a given date: a summary row, four tab buttons in a
 * RadioGroup, and a ViewPager with four fragments that stay in sync in both directions. onCreate
 * runs initView, initListener and initData in that order. initView finds the views and places the
 * divider lines. initData reads the "date" and "department" extras, builds fragments for indexes 0
 * to 3, selects the first tab and then calls getData. getData posts the user, department and date,
 * and uses the first record of the response to fill the summary numbers and the button labels.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.FragmentViewPagerAdapter;
import com.renrirex.sgrydt.bean.DepartmentStatis;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.DepartmentDynamicFragment;
import com.renrirex.sgrydt.utils.DisplayUtil;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentDynamicActivity extends BaseToolbarActivity {

    private TextView yqdNumTv;
    private TextView actualNumTv;
    private TextView aspectTv;
    private RadioGroup group;
    private RadioButton signBtn, unSignBtn, businessBtn, leaveBtn;
    private View lineLeft, line, lineRight;

    private ViewPager mViewPager;
    private FragmentViewPagerAdapter framentAdapter;

    /**
     * Both come from the intent and are passed unchanged to each fragment and to the statistics
     * request.
     */
    private String date;
    private String department;
    private DataSource dataSource;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_department_dynamic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();
        initData();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    private void initView(){
        yqdNumTv = (TextView) findViewById(R.id.tv_yqdNum);
        actualNumTv = (TextView) findViewById(R.id.tv_actualNum);
        aspectTv = (TextView) findViewById(R.id.tv_aspect);
        group = (RadioGroup) findViewById(R.id.radio_group);
        signBtn = (RadioButton) findViewById(R.id.btn_sign);
        unSignBtn = (RadioButton) findViewById(R.id.btn_unsign);
        businessBtn = (RadioButton) findViewById(R.id.btn_business);
        leaveBtn = (RadioButton) findViewById(R.id.btn_leave);
        lineLeft = findViewById(R.id.line0);
        line = findViewById(R.id.line1);
        lineRight = findViewById(R.id.line2);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Place the divider lines between the four tab buttons
        float width = DisplayUtil.getScreenWidth(this) / 4f;
        // Half of the 0.6dp divider width in pixels is subtracted, so each divider is centred on a
        // tab boundary. For example, on a 1080px screen each tab is 270px; if dip2px returns 2,
        // the first line sits at 269 and the second at 539.
        float lineMargin = DisplayUtil.dip2px(this,0.6f) / 2f;

        FrameLayout.LayoutParams lineParamsLeft = (FrameLayout.LayoutParams) lineLeft.getLayoutParams();
        int leftMargin = lineParamsLeft.leftMargin = (int) (width - lineMargin);
        lineLeft.setLayoutParams(lineParamsLeft);
        FrameLayout.LayoutParams lineParams = (FrameLayout.LayoutParams) line.getLayoutParams();
        lineParams.leftMargin = (int) (width*2 - lineMargin);
        line.setLayoutParams(lineParams);
        FrameLayout.LayoutParams lineParamsRight = (FrameLayout.LayoutParams) lineRight.getLayoutParams();
        // The third divider reuses the first line's margin from the right edge, which mirrors it
        // onto the last tab boundary.
        lineParamsRight.rightMargin = leftMargin;
        lineRight.setLayoutParams(lineParamsRight);
    }

    private void initListener() {

        // Maps each tab button to its page index, 0 to 3, in the same order as the fragments in
        // initData.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {

                switch (i){
                    case R.id.btn_sign:

                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.btn_unsign:

                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.btn_business:

                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.btn_leave:

                        mViewPager.setCurrentItem(3);
                        break;
                }
            }
        });

        // Keeps the buttons and dividers in step with swipes. Checking a button here fires the
        // group listener, which sets the page that is already showing.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The dividers that touch the selected tab are hidden. For example, page 1 hides
                // the lines on both sides of the second tab, while page 0 hides only the line to
                // its right.
                switch (position) {
                    case 0:
                        signBtn.setChecked(true);
                        lineLeft.setVisibility(View.GONE);
                        line.setVisibility(View.VISIBLE);
                        lineRight.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        lineLeft.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        lineRight.setVisibility(View.VISIBLE);
                        unSignBtn.setChecked(true);
                        break;
                    case 2:
                        lineLeft.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);
                        lineRight.setVisibility(View.GONE);
                        businessBtn.setChecked(true);
                        break;
                    case 3:
                        lineLeft.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        lineRight.setVisibility(View.GONE);
                        leaveBtn.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int positionIndex, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {

        // The left text acts as the back control; onLeftTextClicked finishes the activity.
        showLeftText(R.mipmap.title_back, "返回");

        date = getIntent().getStringExtra("date");
        department = getIntent().getStringExtra("department");
        setTitle(department);

        List<Fragment> framents = new ArrayList<Fragment>();
        framents.add(DepartmentDynamicFragment.newInstance(0, date, department));
        framents.add(DepartmentDynamicFragment.newInstance(1, date, department));
        framents.add(DepartmentDynamicFragment.newInstance(2, date, department));
        framents.add(DepartmentDynamicFragment.newInstance(3, date, department));
        framentAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), framents);
        mViewPager.setAdapter(framentAdapter);
        // The limit equals the page count, so all four fragments stay alive and are not recreated
        // when tabs switch.
        mViewPager.setOffscreenPageLimit(framents.size());

        mViewPager.setCurrentItem(0);
        //底部按钮选中状态
        signBtn.setChecked(true);
        // The first tab's state is set here directly, because onPageSelected is not relied on to
        // run for the initial page.
        lineLeft.setVisibility(View.GONE);
        dataSource = new DataSource();
        getData();
    }

    /**
     * Builds a JSON body from the stored user ID, department name and date. Only the first element
     * of the response's "data" array is read.
     */
    private void getData() {
        //功能请求数据
        try {
            JSONObject json = new JSONObject();
            json.put("userId", SharedPrefUtil.getUserId(this));
            json.put("departmentName", department);
            json.put("statisticDate", date);
            dataSource.getStringData(dataSource.departmentStatis, json, new DataSource.StringCallBack() {
                @Override
                public void onWbsCallSuccess(JSONObject response) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        JSONObject statisJson = (JSONObject) data.get(0);
                        DepartmentStatis statis = convert2DepartmentStatis(statisJson);

                        // Not-signed is the expected count minus the actual count; for example, 50
                        // expected and 46 signed gives 4.
                        int unSignedAmount = statis.getYqdNum() - statis.getActualNum();
                        // This is the percentage of expected people who signed in. For example, 46
                        // out of 50 gives 92.00%. A zero expected count gives 0.00%.
                        float aspectRatio = statis.getYqdNum() == 0 ? 0f : (statis.getActualNum() * 1f / statis.getYqdNum()) * 100f;
                        yqdNumTv.setText(String.valueOf(statis.getYqdNum()));
                        actualNumTv.setText(String.valueOf(statis.getActualNum()));
                        aspectTv.setText(String.format("%.2f", aspectRatio) + "%");

                        // Each label puts the count on the first line and the status text on a
                        // second line.
                        signBtn.setText(statis.getActualNum() + "人\n已签到");
                        unSignBtn.setText(unSignedAmount + "人\n未签到");
                        businessBtn.setText(statis.getEvectionNum() + "人\n出差");
                        leaveBtn.setText(statis.getVacationNum() + "人\n请假");
                    } catch (Exception e) {
                        showLongToast("数据结构错误");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWbsCallFailed(String errMsg) {
                    showLongToast(errMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one statistics record onto DepartmentStatis through its JSON string.
     */
    private DepartmentStatis convert2DepartmentStatis(JSONObject statisJson) {
        return (DepartmentStatis) JsonUtils.String2Object(statisJson.toString(), DepartmentStatis.class);
    }
}
