/*
 * Renders order records into rows of item_myorder_subaccount2, inflating a new view for every
 * call. A "custom meal" mode (the cookType flag) lists each dish of the order separately. When an
 * order's isCookType is true, the single-meal fields are hidden and one item_order_menu row per
 * MealBean is appended inside ll_content. The cancel area then follows the constructor's type.
 * Type 0 always offers cancelling. Type 1 offers it depending on how the eat date compares with
 * tomorrow and on the 15:00 cutoff. Other types show the refund reason. Cancel taps go by position
 * to the listener set with setListener. The date helpers share one Calendar and two
 * SimpleDateFormat instances, so call them from one thread.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MealBean;
import com.renrirex.sgrydt.bean.MyOrderBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyOrderAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Stored as given, not copied; getCount treats null as empty, but the other methods need a
     * non-null list.
     */
    private ArrayList<MyOrderBean> data;
    private int type; //0待确认 1确认已预约 2已经退款
    private OnItemClickListener listener;
    private Calendar calendar;
    /**
     * Shared by all calls: formatter handles date-only text, and simpleDateFormat parses a date
     * plus a fixed clock time. A four-digit year is read literally by the yy pattern because it is
     * not exactly two digits.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat simpleDateFormat;

    public MyOrderAdapter2(Context context, ArrayList<MyOrderBean> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        calendar = new GregorianCalendar();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // convertView is ignored and a new row is inflated each time. So ll_content starts with
        // only its layout children, and the dish rows added below never pile up across rebinds.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_myorder_subaccount2, null);
        ViewHodler viewHodler = new ViewHodler(contentView);
        contentView.setTag(viewHodler);
        //自定义套餐展示
        if (data.get(position).isCookType()) {
            // Custom meals hide the single-meal name, type and detail sections. The dishes are
            // listed instead.
            viewHodler.rl_meal_name.setVisibility(View.GONE);
            viewHodler.rl_meal_type.setVisibility(View.GONE);
            viewHodler.tv_detail.setVisibility(View.GONE);
            viewHodler.tv_content.setText("");
            viewHodler.rl_detail.setVisibility(View.GONE);

            // The meal list must be non-null when isCookType is true, or the loop throws.
            ArrayList<MealBean> mealList = data.get(position).getMealList();
            for (int i = 0; i < mealList.size(); i++) {
                MealBean bean = mealList.get(i);
                // Each dish gets its own row showing name, ×quantity and ￥price.
                View view1 = LayoutInflater.from(context).inflate(R.layout.item_order_menu, null);
                TextView tv_mune_name = (TextView) view1.findViewById(R.id.tv_mune_name);
                TextView tv_number = (TextView) view1.findViewById(R.id.tv_number);
                TextView tv_price = (TextView) view1.findViewById(R.id.tv_price);
                tv_mune_name.setText(bean.getMealName());
                tv_number.setText("×" + bean.getNumber());
                tv_price.setText("￥" + bean.getMealPrice());
                // Inflating with a null parent attaches no layout params from the XML root, so
                // wrap-content params are set before adding the row.
                view1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHodler.ll_content.addView(view1);
            }
        }

        viewHodler.tv_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so setListener must run before any cancel
                // button is tapped.
                listener.onItemClick(position);
            }
        });

        // Type 0 always offers the cancel button and hides the refund title and reason.
        if (type == 0) {
            viewHodler.rl_cancel.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_title1.setVisibility(View.VISIBLE);
            viewHodler.tv_btn_delete.setVisibility(View.VISIBLE);

            viewHodler.tv_cancel_title.setVisibility(View.GONE);
            viewHodler.tv_cancel_reason.setVisibility(View.GONE);
        } else if (type == 1) {
            String eatDate = data.get(position).getEatDate();
            // getTimeType is called again in each condition, each time against the current clock.
            // 0 means the eat date is before tomorrow, which hides the cancel area. 2 means after
            // tomorrow, which shows it.
            if (getTimeType(eatDate) == 0) {
                hideView(viewHodler);
            } else if (getTimeType(eatDate) == 1) {//在三点之前可以退款
                // 1 means the eat date is tomorrow, so the cancel area is shown only while it is
                // still before 15:00 today.
                if (afternoon3Type()) {
                    showView(viewHodler);
                } else {
                    hideView(viewHodler);
                }
            } else if (getTimeType(eatDate) == 2) {
                showView(viewHodler);
            } else if (getTimeType(eatDate) == -1) {
                // Reached when the eat date is missing or does not parse. This branch only logs,
                // so the cancel area keeps the visibility the layout gives it.
                Log.d("测试", "时间判断异常");
            }
            viewHodler.tv_payname.setText("实际付");
        } else {
            // Any type other than 0 or 1 is shown as refunded, with the cancel reason in place of
            // the cancel button.
            viewHodler.rl_cancel.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_title1.setVisibility(View.GONE);
            viewHodler.tv_btn_delete.setVisibility(View.GONE);

            viewHodler.tv_cancel_title.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_reason.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_reason.setText(data.get(position).getCancelText());
            viewHodler.tv_payname.setText("已退款");
        }

        viewHodler.tv_dinnerType.setText(data.get(position).getDinnerType());
        if (data.get(position).getEatDate() != null) {
            // Only null is checked, so a non-null eat date must have at least 10 characters; the
            // first 10 are yyyy-MM-dd.
            viewHodler.tv_eatDate.setText(data.get(position).getEatDate().substring(0, 10));
        }
        viewHodler.tv_subPoint.setText(data.get(position).getSubPoint());
        viewHodler.tv_mealName.setText(data.get(position).getMealName());
        viewHodler.tv_mealNumber.setText("×" + data.get(position).getMealNumber());
        // Appending an empty string gives a String whatever the getter's type, so setText never
        // takes a number as a resource id. A null value shows as the text null.
        viewHodler.tv_price.setText(data.get(position).getMealPrice() + "");
        viewHodler.tv_content.setText(data.get(position).getMealContent() + "");
        viewHodler.tv_mealType.setText(data.get(position).getMealType() + "");
        if (data.get(position).getOrderDate() != null) {
            // The date and time separator T becomes a space and the text is cut to yyyy-MM-dd
            // HH:mm:ss. The value must have at least 19 characters.
            viewHodler.tv_orderDate.setText(data.get(position).getOrderDate().replace("T", " ").substring(0, 19));
        }

        viewHodler.tv_totalPrice.setText("￥" + data.get(position).getTotalPrice());
        return contentView;
    }

    /**
     * Holds the child views of one inflated row, each looked up once.
     */
    class ViewHodler {
        TextView tv_dinnerType;
        TextView tv_subPoint;
        TextView tv_mealName;
        TextView tv_mealNumber;
        TextView tv_price;
        TextView tv_content;
        TextView tv_mealType;
        TextView tv_eatDate;
        TextView tv_orderDate;
        TextView tv_totalPrice;
        TextView tv_cancel_title;
        TextView tv_cancel_reason;
        TextView tv_btn_delete;
        TextView tv_cancel_title1;
        TextView tv_payname;
        RelativeLayout rl_cancel;
        RelativeLayout rl_meal_name;
        RelativeLayout rl_meal_type;
        TextView tv_detail;
        LinearLayout ll_content;
        RelativeLayout rl_detail;

        public ViewHodler(View contentView) {
            tv_btn_delete = (TextView) contentView.findViewById(R.id.tv_btn_delete);
            rl_cancel = (RelativeLayout) contentView.findViewById(R.id.rl_cancel);
            tv_cancel_title = (TextView) contentView.findViewById(R.id.tv_cancel_title);
            tv_cancel_reason = (TextView) contentView.findViewById(R.id.tv_cancel_reason);//取消原因
            tv_cancel_title1 = (TextView) contentView.findViewById(R.id.tv_cancel_title1);
            tv_dinnerType = (TextView) contentView.findViewById(R.id.tv_dinnerType);
            tv_eatDate = (TextView) contentView.findViewById(R.id.tv_eatDate);
            tv_subPoint = (TextView) contentView.findViewById(R.id.tv_subPoint);
            tv_mealName = (TextView) contentView.findViewById(R.id.tv_mealName);
            tv_mealNumber = (TextView) contentView.findViewById(R.id.tv_mealNumber);
            tv_price = (TextView) contentView.findViewById(R.id.tv_price);
            tv_content = (TextView) contentView.findViewById(R.id.tv_content); //标签介绍
            tv_mealType = (TextView) contentView.findViewById(R.id.tv_mealType);
            tv_orderDate = (TextView) contentView.findViewById(R.id.tv_orderDate); //下单时间
            tv_totalPrice = (TextView) contentView.findViewById(R.id.tv_totalPrice);
            tv_payname = (TextView) contentView.findViewById(R.id.tv_payname);
            rl_meal_name = (RelativeLayout) contentView.findViewById(R.id.rl_meal_name);
            rl_meal_type = (RelativeLayout) contentView.findViewById(R.id.rl_meal_type);
            tv_detail = (TextView) contentView.findViewById(R.id.tv_detail);
            ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
            rl_detail = (RelativeLayout) contentView.findViewById(R.id.rl_detail);

        }
    }

    /**
     * Hides only the container; fresh inflation means no other view needs resetting.
     */
    public void hideView(ViewHodler viewHodler) {
        viewHodler.rl_cancel.setVisibility(View.GONE);
    }

    /**
     * Same state as type 0: cancel title and button shown, refund title and reason hidden.
     */
    public void showView(ViewHodler viewHodler) {
        viewHodler.rl_cancel.setVisibility(View.VISIBLE);
        viewHodler.tv_cancel_title1.setVisibility(View.VISIBLE);
        viewHodler.tv_btn_delete.setVisibility(View.VISIBLE);

        viewHodler.tv_cancel_title.setVisibility(View.GONE);
        viewHodler.tv_cancel_reason.setVisibility(View.GONE);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Classifies date against tomorrow: 0 before, 1 on, 2 after, -1 if any exception is thrown
     * while parsing. Only the leading yyyy-MM-dd is parsed, so date becomes that day's local
     * midnight.
     */
    public int getTimeType(String date) {
        Date dat = new Date();
        calendar.setTime(dat);
        calendar.add(calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
        dat = calendar.getTime();    //这个时间就是日期往后推一天的结果
        // Tomorrow's date as text; the next lines append 00:00:00 and 23:59:59 to get tomorrow's
        // bounds.
        String sr_time2 = formatter.format(dat);
        try {
            long time = formatter.parse(date).getTime();
            long time2 = simpleDateFormat.parse(sr_time2 + " " + "00:00:00").getTime();
            long time3 = simpleDateFormat.parse(sr_time2 + " " + "23:59:59").getTime();
            if (time < time2) {
                return 0;
            } else if (time >= time2 && time <= time3) {
                return 1;
            } else if (time > time3) {
                return 2;
            }
        } catch (Exception e1) {
            // A null or malformed date ends here, and the method returns -1.
            e1.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns true while now is earlier than 15:00 today. If parsing fails, time stays 0 and the
     * result is false.
     */
    public boolean afternoon3Type() {
        String sr_time2 = formatter.format(new Date());
        long time = 0L;
        try {
            time = simpleDateFormat.parse(sr_time2 + " " + "15:00:00").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time2 = new Date().getTime();
        if (time2 < time) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the position of the row whose cancel button was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
