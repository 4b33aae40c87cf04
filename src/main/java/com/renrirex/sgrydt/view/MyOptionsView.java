/*
 * A two-wheel picker whose left wheel holds an "hour" index and right wheel a "minute" index.
 * setData installs adapters and selection listeners on both wheels. Each settled scroll updates
 * one stored index and reports both to the registered OptionsChnageListener. setHour and setMinute
 * move the wheels from code, and getTime formats the two indices as "HH:MM". The listener must be
 * set before the user scrolls, because the callbacks call it without a null check.
 */
package com.renrirex.sgrydt.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.renrirex.sgrydt.R;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.List;

/**
 * 自定义
 */
public class MyOptionsView<T> extends RelativeLayout {
    /**
     * Receives both current indices each time either wheel settles on an item.
     */
    private OptionsChnageListener optionsChnageListener;
    private WheelView wv_option1;
    private WheelView wv_option2;

    private List<T> options1Items;
    private List<T> options2Items;

    /**
     * These hold wheel item indices, not clock values; getTime formats them directly, so indices 7
     * and 5 give "07:05".
     */
    private int myhour;
    private int myminute;

    public MyOptionsView(Context context) {
        this(context, null);
    }

    public MyOptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // Attaching the layout to this view (attachToRoot true) is what lets the findViewById
        // calls below find both wheels.
        LayoutInflater.from(context).inflate(R.layout.my_timepickerview, this, true);
        wv_option1 = (WheelView) findViewById(R.id.options1);
        wv_option2 = (WheelView) findViewById(R.id.options2);

        myhour = 1;
        myminute = 1;
        setGravity();
    }

    /**
     * 设置是否循环滚动
     */
    public void setGravity() {
        // Right-aligning the left wheel and left-aligning the right wheel draws the two columns
        // toward each other; the colours and cyclic scrolling below are set here as well.
        wv_option1.setGravity(Gravity.RIGHT);
        wv_option2.setGravity(Gravity.LEFT);

        wv_option1.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
        wv_option2.setDividerColor(getResources().getColor(R.color.timepicker_bgr));

        wv_option1.setTextColorCenter(Color.WHITE);
        wv_option2.setTextColorCenter(Color.WHITE);

        // Both wheels wrap around, so scrolling past the last item returns to the first.
        wv_option2.setCyclic(true);
        wv_option1.setCyclic(true);
    }



    @NonNull
    public void setData(List<T> options1Items, List<T> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        wv_option1.setAdapter(new ArrayWheelAdapter(options1Items, 4));// 设置显示数据
        wv_option1.setCurrentItem(0);// 初始化时显示的数据

        wv_option2.setAdapter(new ArrayWheelAdapter(options2Items));// 设置显示数据
        // Right after the first wheel is set to 0, this also starts the second wheel at index 0.
        wv_option2.setCurrentItem(wv_option1.getCurrentItem());// 初始化时显示的数据


        wv_option1.setIsOptions(true);
        wv_option2.setIsOptions(true);

        //联动监听器
        wv_option1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Only the changed index is replaced and the other keeps its last value, so the
                // callback always gets the pair as it now stands.
                myhour = index;
                optionsChnageListener.changgeListener(myhour, myminute);
            }
        });
        wv_option2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                myminute = index;
                optionsChnageListener.changgeListener(myhour, myminute);
            }
        });
    }

    /**
     * Storing the index and moving the wheel together keeps getHour, getTime and the visible wheel
     * in agreement.
     */
    public void setHour(int hour) {
        this.myhour = hour;
        wv_option1.setCurrentItem(myhour);
    }


    public void setMinute(int minute) {
        this.myminute = minute;
        wv_option2.setCurrentItem(myminute);
    }

    public int getHour() {
        return myhour;
    }


    public int getMiunte() {
        return myminute;
    }


    /**
     * "%02d" pads to at least two digits: indices 9 and 30 give "09:30", while an index of 100 or
     * more prints all its digits.
     */
    public String getTime() {
        return String.format("%02d", myhour) + ":" + String.format("%02d", myminute);
    }

    public void setOptionsChnageListener(OptionsChnageListener optionsChnageListener) {
        this.optionsChnageListener = optionsChnageListener;
    }

    /**
     * 内部接口，滚动监听器
     */
    public interface OptionsChnageListener {

        /**
         * 滚动时回调
         */
        void changgeListener(int hour, int minute);
    }

}
