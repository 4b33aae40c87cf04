/*
 * Two side-by-side wheels that each select one entry from a list of strings. initView inflates the
 * layout, zeroes the indices and styles both wheels. setData binds the lists, and each wheel's
 * listener stores its index in myYear or myMonth and reports both. setHour and setMinute select an
 * entry by matching text. getTime builds "<first-list entry>-<second index + 1, two digits>".
 * setData must run before setHour, setMinute or getTime, since they read the lists.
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

public class MyDateView extends RelativeLayout {


    /**
     * These hold indices into options1Items and options2Items, not the values.
     */
    private int myMonth, myYear;
    private OptionsChnageListener optionsChnageListener;
    private List<String> options1Items, options2Items;
    private WheelView wv_option1, wv_option2;


    public MyDateView(Context context) {
        this(context, null);
    }

    public MyDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.my_timepickerview, this, true);
        wv_option1 = (WheelView) findViewById(R.id.options1);
        wv_option2 = (WheelView) findViewById(R.id.options2);
        // Zero matches the wheel positions setData sets, so the fields and the wheels agree before
        // any scrolling.
        myYear = 0;
        myMonth = 0;

        setGravity();

    }

    /**
     * 设置wheelview的其他属性
     */
    public void setGravity() {
        // The first wheel aligns right and the second left, which pulls the two columns toward the
        // middle.
        wv_option1.setGravity(Gravity.RIGHT);
        wv_option2.setGravity(Gravity.LEFT);

        //分割线
        wv_option1.setDividerColor(getResources().getColor(R.color.timepicker_bgl));
        wv_option2.setDividerColor(getResources().getColor(R.color.timepicker_bgr));
        wv_option1.setTextColorCenter(Color.WHITE);
        wv_option2.setTextColorCenter(Color.WHITE);
        wv_option2.setCyclic(false);
        wv_option1.setCyclic(false);
    }

    @NonNull
    public void setData(List<String> options1Items, List<String> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;

        wv_option1.setAdapter(new ArrayWheelAdapter(options1Items, 4));//设置显示的数据
        wv_option1.setCurrentItem(0);//初始化时显示的数据

        wv_option2.setAdapter(new ArrayWheelAdapter(options2Items));
        // This copies the first wheel's index, just set to 0, so both wheels start at the top.
        wv_option2.setCurrentItem(wv_option1.getCurrentItem());

        wv_option1.setIsOptions(true);
        wv_option2.setIsOptions(true);
        wv_option1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Each wheel updates only its own index but reports both, so the listener always
                // gets the full pair.
                myYear = index;
                if (optionsChnageListener != null) {
                    optionsChnageListener.changgeListener(myYear, myMonth);
                }
            }
        });

        wv_option2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                myMonth = index;
                if (optionsChnageListener != null) {
                    optionsChnageListener.changgeListener(myYear, myMonth);
                }
            }
        });

    }

    /**
     * This is a linear scan: if several entries are equal, the last one wins. If none matches,
     * myYear keeps its earlier index.
     */
    public void setHour(String hour) {
        for (int i = 0; i < options1Items.size(); i++) {
            if (hour.equals(options1Items.get(i))) {
                myYear = i;
            }
        }

        wv_option1.setCurrentItem(myYear);
    }

    public void setMinute(String minute) {
        for (int i = 0; i < options2Items.size(); i++) {
            if (minute.equals(options2Items.get(i))) {
                myMonth = i;
            }
        }
        // Same scan rule as setHour, for the second list.
        wv_option2.setCurrentItem(myMonth);
    }

    public int getHour() {
        return myYear;
    }

    public int getMiunte() {
        return myMonth;
    }

    /**
     * With options1Items {"A","B"}, myYear 1 and myMonth 2, the result is "B-03". The second part
     * comes from the index, not from options2Items.
     */
    public String getTime() {
        String months = String.format("%02d", myMonth + 1);
        return options1Items.get(myYear) + "-" + months;
    }

    public void setOptionsChnageListener(OptionsChnageListener optionsChnageListener) {
        this.optionsChnageListener = optionsChnageListener;
    }

    public interface OptionsChnageListener {
        void changgeListener(int hour, int miunte);
    }
}
