/*
 * Renders a list of application records of five kinds ("1" to "5": leave, business trip, overtime,
 * missed punch and leave cancellation) as rows for a ListView-style widget. getView inflates a new
 * row for each call, picks the labels, dates and detail Activity for the record's type, and builds
 * one Intent carrying applyId. It then fills the approver strip from getOptUserLists(). Taps on
 * the row or the strip hand that Intent to the registered OnClickListener. isapply decides whether
 * the header shows the current UserInfo or the first opt user. setApproveType(0) enables a
 * checkbox that writes back into the bean and reports to the listener. getTime and stringToDate
 * turn overtime begin and end strings into a duration text.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.AskLeaveDetialActivity;
import com.renrirex.sgrydt.activity.BusinessTripDetailsActivity;
import com.renrirex.sgrydt.activity.OvertimeApplyDetailsActivity;
import com.renrirex.sgrydt.activity.WorkOverTimeDetailsActivity;
import com.renrirex.sgrydt.bean.ApprovedViewBean;
import com.renrirex.sgrydt.bean.MyApplyListBean;
import com.renrirex.sgrydt.bean.OptUserListBean;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.GlideImgManager;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.ApprovedView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MyApplySelectRecyclerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyApplyListBean> data;
    private OnClickListener listener;
    private UserInfo userInfo;
    /**
     * Starts at -1 in the constructor and changes only through setApproveType; getView configures
     * the checkbox only when it is 0.
     */
    private int approveType;

    private boolean isapply;//我发起的

    /**
     * The list is stored by reference, so later changes the caller makes to it show up on the next
     * getCount or getView; UserInfo is read once, here.
     */
    public MyApplySelectRecyclerAdapter(ArrayList<MyApplyListBean> data, Context context, boolean isapply) {
        this.data = data;
        this.context = context;
        userInfo = UserInfo.getInstance();
        this.isapply = isapply;

        approveType = -1;

    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView, which index data directly, are
        // not reached for it.
        return data != null ? data.size() : 0;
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
    public View getView(final int position, View view, ViewGroup parent) {


        // A fresh row is inflated on every call and the recycled view is not reused, so no state
        // carries over between rows; the tag is set but not read in this class.
        view = LayoutInflater.from(context).inflate(R.layout.item_my_apply_select, null);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setTag(holder);

        MyApplyListBean bean = data.get(position);
        // A null record returns the new row with only its layout defaults.
        if (bean == null) return view;
        String typestr = "";
        String datestr = "";
        String enddatestr = "";
        String kindStr = "";
        String startdatestr = "";

        final MyApplyListBean fbean = data.get(position);
        final Intent fintent = new Intent();
        // Every type gets the applyId extra, but the target class is set only inside the branches
        // below, so a type outside "1" to "5" leaves the Intent without a component.
        fintent.putExtra("applyId", data.get(position).getApplyId());


        String sTime = "";
        String eTime = "";

        // Cutting to 16 characters keeps the "yyyy-MM-dd HH:mm" prefix; a non-empty value shorter
        // than 16 characters throws StringIndexOutOfBoundsException.
        if (bean.getBeginTime().length() > 0)
            sTime = bean.getBeginTime().substring(0, 16);

        if (bean.getEndTime().length() > 0)
            eTime = bean.getEndTime().substring(0, 16);


        if ("1".equals(bean.getType())) {

            String ed = "";
            String bd = "";
            // sTime and eTime are never null at this point; leave rows keep only the 10-character
            // date part.
            if (eTime != null && eTime.length() >= 10) {
                ed = eTime.substring(0, 10);
            } else {
                ed = eTime;
            }
            if (sTime != null && sTime.length() >= 10) {
                bd = sTime.substring(0, 10);
            } else {
                bd = sTime;
            }

            typestr = "请假类型：";
            datestr = getType(bean.getType(), bean.getApplyType());
            kindStr = "请假";
            enddatestr = "结束时间：" + ed;
            startdatestr = "开始时间：" + bd;
            fintent.setClass(context, AskLeaveDetialActivity.class);
            holder.tv_leave_num.setVisibility(View.VISIBLE);
            holder.tv_leave_reason.setVisibility(View.VISIBLE);
            // Hours are divided by 8 and printed as a double, e.g. workTime "12" gives "1.5" and
            // "16" gives "2.0"; a null or non-numeric workTime makes Double.valueOf throw.
            double day = Double.valueOf(bean.getWorkTime()) / 8;
            holder.tv_leave_num.setText("请假天数：" + day + "天");
            holder.tv_leave_reason.setText("请假原因：" + bean.getMemoText());
        } else if ("2".equals(bean.getType())) {
            typestr = "出差地点：";
            datestr = bean.getEvectionTravel();
            kindStr = "出差";
            String ed = "";
            String bd = "";
            if (eTime != null && eTime.length() >= 10) {
                ed = eTime.substring(0, 10);
            } else {
                ed = eTime;
            }
            if (sTime != null && sTime.length() >= 10) {
                bd = sTime.substring(0, 10);
            } else {
                bd = sTime;
            }
            enddatestr = "结束时间：" + ed;
            startdatestr = "开始时间：" + bd;
            fintent.setClass(context, BusinessTripDetailsActivity.class);
            holder.tv_leave_num.setVisibility(View.GONE);
            holder.tv_leave_reason.setVisibility(View.GONE);
        } else if ("3".equals(bean.getType())) {
            typestr = "加班时长：";

            // Unlike the other branches, this one passes the untrimmed strings. stringToDate
            // appends ":00" and uses DateFormat.parse(String), which reads from the start of the
            // text, so a value that already has seconds still parses.
            datestr = getTime(bean.getBeginTime(), bean.getEndTime());
            kindStr = "加班";
            enddatestr = "结束时间：" + eTime;
            startdatestr = "开始时间：" + sTime;
            fintent.setClass(context, WorkOverTimeDetailsActivity.class);
            holder.tv_leave_num.setVisibility(View.GONE);
            holder.tv_leave_reason.setVisibility(View.GONE);
        } else if ("4".equals(bean.getType())) {
            typestr = "补打类型：";
            // The in/out flag is turned into a string so that getType can match "1" or "2".
            datestr = getType(bean.getType(), bean.getIsInOut() + "");
            enddatestr = "补打事由：" + bean.getMemoText();
            startdatestr = "补打时间：" + (bean.getSignedTime().length() > 0 ? bean.getSignedTime().substring(0, 16) : "");
            kindStr = "补打";
            fintent.setClass(context, OvertimeApplyDetailsActivity.class);
            holder.tv_leave_num.setVisibility(View.GONE);
            holder.tv_leave_reason.setVisibility(View.GONE);
        } else if ("5".equals(bean.getType())) {

            // No start or end text is set for this type, so both date lines are hidden further
            // down; the isRevoke extra is added to the shared leave detail Activity.
            typestr = "请假类型：";
            datestr = getType(bean.getType(), bean.getApplyType());
            kindStr = "销假";
            fintent.setClass(context, AskLeaveDetialActivity.class);
            fintent.putExtra("isRevoke", true);
            holder.tv_leave_num.setVisibility(View.VISIBLE);
            holder.tv_leave_reason.setVisibility(View.VISIBLE);
            double day = Double.valueOf(bean.getWorkTime()) / 8;
            holder.tv_leave_num.setText("请假天数：" + day + "天");
            holder.tv_leave_reason.setText("销假原因：" + bean.getMemoText());
        }


        if (isapply) {
            String str = DataSource.imgurl + userInfo.getPhoneUrl();
            GlideImgManager.glideLoader(context, str, R.mipmap.touxiang_zhanwei, R.mipmap.touxiang_zhanwei, holder.img_user_icon, 0);
            holder.tv_user_type.setText(userInfo.getFullName() + "的" + kindStr);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            // For any other approveType the checkbox keeps its layout default, and because the row
            // is new each time, no stale listener remains.
            if (approveType == 0) {
                if (SharedPrefUtil.getBoolean(context, "batchApproval", false)) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                holder.checkBox.setChecked(bean.isChecked());
                // The checked state is stored in the bean, so a row inflated again restores it
                // through setChecked above; the listener is told the position only after the bean
                // is updated.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        fbean.setChecked(checkBox.isChecked());
                        if (listener != null) {
                            listener.onItemSelecedChange(position);
                        }
                    }
                });
            }
            // getOptUserLists() must not be null. Backslashes are stripped from the image path
            // before DataSource.imgurl is prefixed, and only the first entry feeds the header.
            if (data.get(position).getOptUserLists().size() > 0) {
                String str = DataSource.imgurl + data.get(position).getOptUserLists().get(0).getUserImg().replace("\\", "");
                GlideImgManager.glideLoader(context, str, R.mipmap.touxiang_zhanwei, R.mipmap.touxiang_zhanwei, holder.img_user_icon, 0);
                holder.tv_user_type.setText(data.get(position).getOptUserLists().get(0).getUserName() + "的" + kindStr);
            }
        }

        holder.tv_apply_type.setText(typestr + datestr);
        holder.tv_start_date.setText(startdatestr);
        holder.tv_end_date.setText(enddatestr);


        // An empty text hides its line, which covers type "5" and unknown types.
        holder.tv_start_date.setVisibility(TextUtils.isEmpty(startdatestr) ? View.GONE : View.VISIBLE);
        holder.tv_end_date.setVisibility(TextUtils.isEmpty(enddatestr) ? View.GONE : View.VISIBLE);

        // A non-empty apply date must have at least 16 characters; a null date is passed to
        // setText unchanged.
        if (bean.getApplyDate() != null && bean.getApplyDate().length() > 0) {
            holder.tv_create_time.setText(bean.getApplyDate().substring(0, 16));
        } else {
            holder.tv_create_time.setText(bean.getApplyDate());
        }


        // Builds one ApprovedViewBean per opt user, in list order. An empty or null status becomes
        // 5, and a non-numeric status makes Integer.parseInt throw.
        ArrayList<ApprovedViewBean> apbean = new ArrayList<ApprovedViewBean>();
        for (int i = 0; i < data.get(position).getOptUserLists().size(); i++) {
            ApprovedViewBean apr = new ApprovedViewBean();
            apr.setUrl(DataSource.imgurl + data.get(position).getOptUserLists().get(i).getUserImg().replace("\\", ""));
            if (data.get(position).getOptUserLists().get(i).getStatus() != null && !"".equals(data.get(position).getOptUserLists().get(i).getStatus())) {
                apr.setStatus(Integer.parseInt(data.get(position).getOptUserLists().get(i).getStatus()));
            } else {
                apr.setStatus(5);
            }
            apr.setName(data.get(position).getOptUserLists().get(i).getUserName());
            apr.setUserCode(data.get(position).getOptUserLists().get(i).getUserId());
            apbean.add(apr);
        }
        holder.approved_view.setData(apbean);
        // The row and the approver strip send the same prepared Intent; with no listener
        // registered, only a toast appears.
        holder.ll_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onClick(fintent);
                }else{
                    Toast.makeText(context, "回调对象为空...", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.approved_view.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onClick(fintent);
                }else{
                    Toast.makeText(context, "回调对象为空...", Toast.LENGTH_LONG).show();
                }
            }
        });
        holder.approved_view.setclick(fintent);
        return view;
    }

    public void setApproveType(int type) {
        this.approveType = type;
    }

    /**
     * For "1" and "5", status is a 1-based index into askleavearray: "3" gives element 2. A status
     * that does not parse falls back to 1, the first entry, while "0" or a value past the array's
     * length throws IndexOutOfBoundsException. For "4", only "1" and "2" map to text, and every
     * other input returns "".
     */
    public String getType(String type, String status) {
        String str = "";
        if ("1".equals(type) || "5".equals(type)) {
            List<String> ls = Arrays.asList(context.getResources().getStringArray(R.array.askleavearray));
            int num = 1;
            try {
                num = Integer.parseInt(status);
            } catch (Exception e) {

            }
            str = ls.get(num - 1);
        } else if ("4".equals(type)) {
            if ("1".equals(status)) {
                str = "签到";
            } else if ("2".equals(status)) {
                str = "签出";
            }
        }
        return str;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * onClick receives the Intent prepared in getView; onItemSelecedChange fires after the bean's
     * checked flag has been set from the checkbox.
     */
    public interface OnClickListener {
        void onClick(Intent fintent);

        void onItemSelecedChange(int position);
    }

    /**
     * Used only as a holder of view references; ll_horizontal_listparent is looked up but never
     * used by getView.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ApprovedView approved_view;
        LinearLayout ll_horizontal_listparent;
        LinearLayout ll_send;
        private ImageView img_user_icon;
        private TextView tv_user_type, tv_apply_type, tv_end_date, tv_start_date;
        private TextView tv_create_time, tv_leave_num, tv_leave_reason;
        private CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            approved_view = (ApprovedView) itemView.findViewById(R.id.approved_view);
            ll_send = (LinearLayout) itemView.findViewById(R.id.ll_send);
            img_user_icon = (ImageView) itemView.findViewById(R.id.img_user_icon);
            tv_user_type = (TextView) itemView.findViewById(R.id.tv_user_type);
            tv_apply_type = (TextView) itemView.findViewById(R.id.tv_apply_type);
            tv_start_date = (TextView) itemView.findViewById(R.id.tv_start_date);
            tv_end_date = (TextView) itemView.findViewById(R.id.tv_end_date);
            tv_create_time = (TextView) itemView.findViewById(R.id.tv_create_time);
            tv_leave_num = (TextView) itemView.findViewById(R.id.tv_leave_num);
            tv_leave_reason = (TextView) itemView.findViewById(R.id.tv_leave_reason);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            ll_horizontal_listparent = (LinearLayout) itemView.findViewById(R.id.ll_horizontal_listparent);
        }
    }

    //得到时间差
    public String getTime(String beginStr, String endStr) {
        // Units are in milliseconds: 60000, 3600000 and 86400000, all within int range.
        int timeType1 = 1000 * 60;//分钟
        int timeType2 = 1000 * 3600;//小时
        int timeType3 = timeType2 * 24;//天
        beginStr = stringToDate(beginStr);
        endStr = stringToDate(endStr);
        // stringToDate returns "" when parsing fails; such rows show an empty duration.
        if (TextUtils.isEmpty(beginStr) || TextUtils.isEmpty(endStr)) {
            return "";
        }
        long diff;
        long d1 = Long.parseLong(beginStr);
        long d2 = Long.parseLong(endStr);
        diff = d2 - d1;
        // Worked example: 90061000 ms is 1 day, with 3661000 ms left, which is 1 hour and 61000
        // ms, so 1 minute, giving "1天1小时1分钟"; 5400000 ms gives "1小时30分钟". Anything under a minute
        // gives "0分钟", and zero or a negative difference gives "0" with no unit.
        if (diff > 0) {
            String str = "";
            if (diff >= timeType2 && diff < timeType3) {
                //只有时分
                long hours = (diff / (timeType2));
                long mins = ((diff % (timeType2)) / (timeType1));
                str = String.valueOf(hours) + "小时" + String.valueOf(mins) + "分钟";
            } else if (diff >= timeType3) {
                //时、分、天
                long day = diff / (timeType3);
                long hour = (diff % (timeType3)) / (timeType2);
                long minute = ((diff % (timeType3)) % (timeType2)) / (timeType1);
                str = String.valueOf(day) + "天" + String.valueOf(hour) + "小时" + String.valueOf(minute) + "分钟";
            } else if (diff < timeType2) {
                //只有分钟
                str = String.valueOf((diff / (timeType1))) + "分钟";
            }
            return str;
        } else {
            return "0";
        }
    }

    //转化成毫秒
    public String stringToDate(String strTime) {
        // Appends ":00" so that "yyyy-MM-dd HH:mm" input matches the pattern, and parses in the
        // default time zone. A null input becomes "null:00", which fails to parse, so the method
        // returns "" just as for any other parse failure.
        String my = strTime + ":00";
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(my);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long tims = date.getTime();
        return String.valueOf(tims);
    }
}
