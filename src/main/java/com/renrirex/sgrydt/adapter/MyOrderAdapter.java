/*
 * Turns a list of order records into rows of item_myorder_subaccount, inflating a new view for
 * every call. The type fixed in the constructor decides what each row's cancel area shows. For
 * type 1, getTimeType compares the eat date with tomorrow and afternoon3Type checks whether it is
 * still before 15:00 today; together they decide whether the cancel button appears. A tap on that
 * button passes the row position to the listener set through setListener. The Calendar and both
 * SimpleDateFormat fields are shared by every call and are not synchronized, so call these methods
 * from one thread.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyOrderBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is stored as given, not copied, so the caller's later changes to it show
     * up here.
     */
    private ArrayList<MyOrderBean> data;
    private int type; //0待确认 1确认已预约 2已经退款
    private OnItemClickListener listener;
    /**
     * Scratch calendar for getTimeType; every call overwrites its time before using it.
     */
    private Calendar calendar;
    /**
     * Fields are reused by every call: simpleDateFormat parses a date followed by a fixed clock
     * time, and formatter formats or parses only the date. A four-digit year is not exactly two
     * digits, so the yy pattern reads it literally.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat simpleDateFormat;

    public MyOrderAdapter(Context context, ArrayList<MyOrderBean> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        calendar = new GregorianCalendar();
    }

    @Override
    public int getCount() {
        // A null list reports no rows, but getItem and getView still assume the list is non-null.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when items move.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The convertView argument is ignored and a new row is inflated on every call. So the
        // holder set as the tag is never read back, and each row starts from the layout's default
        // visibilities.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_myorder_subaccount, null);
        ViewHodler viewHodler = new ViewHodler(contentView);
        contentView.setTag(viewHodler);
        // The listener field is read when the tap happens, so setListener must be called before
        // any cancel button is tapped.
        viewHodler.tv_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        if (type == 0) {
            viewHodler.rl_cancel.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_title1.setVisibility(View.VISIBLE);
            viewHodler.tv_btn_delete.setVisibility(View.VISIBLE);

            viewHodler.tv_cancel_title.setVisibility(View.GONE);
            viewHodler.tv_cancel_reason.setVisibility(View.GONE);
        } else if (type == 1) {
            // Mapping of results: 0 (eat date before tomorrow) hides the cancel area. 1 (eat date
            // is tomorrow) shows it only before 15:00 today. 2 (after tomorrow) shows it. -1
            // (parse failed) hides it. Each condition calls getTimeType again against the current
            // clock.
            String eatDate = data.get(position).getEatDate();
            if (getTimeType(eatDate) == 0) {
                hideView(viewHodler);
            } else if (getTimeType(eatDate) == 1) {//在三点之前可以退款
                if (afternoon3Type()) {
                    showView(viewHodler);
                } else {
                    hideView(viewHodler);
                }
            } else if (getTimeType(eatDate) == 2) {
                showView(viewHodler);
            } else if (getTimeType(eatDate) == -1) {
                Log.d("测试", "时间判断异常");
                hideView(viewHodler);
            }
            viewHodler.tv_payname.setText("实际付");
        } else {
            // Any type other than 0 or 1 is shown as refunded: the cancel reason replaces the
            // cancel button.
            viewHodler.rl_cancel.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_title1.setVisibility(View.GONE);
            viewHodler.tv_btn_delete.setVisibility(View.GONE);

            viewHodler.tv_cancel_title.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_reason.setVisibility(View.VISIBLE);
            viewHodler.tv_cancel_reason.setText(data.get(position).getCancelText());
            viewHodler.tv_payname.setText("已退款");
        }

        viewHodler.tv_dinnerType.setText(data.get(position).getDinnerType());
        viewHodler.tv_subPoint.setText(data.get(position).getSubPoint());
        viewHodler.tv_mealName.setText(data.get(position).getMealName());
        viewHodler.tv_mealNumber.setText("×" + data.get(position).getMealNumber());
        // Appending an empty string gives a String whatever the getter's type, so setText never
        // takes a number as a resource id. A null value shows as the text null.
        viewHodler.tv_price.setText(data.get(position).getMealPrice() + "");
        viewHodler.tv_content.setText(data.get(position).getMealContent() + "");
        viewHodler.tv_mealType.setText(data.get(position).getMealType() + "");
        viewHodler.tv_totalPrice.setText("￥" + data.get(position).getTotalPrice());
        // A non-empty eat date must have at least 10 characters; the first 10 are the yyyy-MM-dd
        // part.
        if (data.get(position).getEatDate() != null && data.get(position).getEatDate().length() > 0) {
            viewHodler.tv_eatDate.setText(data.get(position).getEatDate().substring(0, 10));
        }
        if (data.get(position).getOrderDate() != null && data.get(position).getOrderDate().length() > 0) {
            // A value shaped like yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss. The value
            // needs at least 19 characters.
            viewHodler.tv_orderDate.setText(data.get(position).getOrderDate().replace("T", " ").substring(0, 19));
        }
        return contentView;
    }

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
        }
    }

    /**
     * Only the container is hidden. Its children keep their layout defaults, which works because
     * every row is freshly inflated.
     */
    public void hideView(ViewHodler viewHodler) {
        viewHodler.rl_cancel.setVisibility(View.GONE);


    }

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
     * Returns 0 if date falls before tomorrow, 1 if it is tomorrow, 2 if it is later, and -1 if
     * parsing throws. Only the leading yyyy-MM-dd of date is parsed, so trailing time text is
     * ignored and the result is that day's local midnight.
     */
    public int getTimeType(String date) {
        Date dat = new Date();
        calendar.setTime(dat);
        calendar.add(calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
        dat = calendar.getTime();    //这个时间就是日期往后推一天的结果
        // Tomorrow's date as text, used below to build the first and last second of tomorrow.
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
            // A missing or malformed date lands here and falls through to -1.
            e1.printStackTrace();
        }
        return -1;

    }

    /**
     * Returns true while the current time is earlier than 15:00 today.
     */
    public boolean afternoon3Type() {
        String sr_time2 = formatter.format(new Date());
        long time = 0L;
        try {
            // If this parse fails, time stays 0. The current time is never below 0, so the method
            // then returns false.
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
