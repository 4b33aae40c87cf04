/*
 * Lists attendance records, one row per MyAttendanceInfo, each with a status icon, a coloured
 * status text and the shift date with its clock-in and clock-out times. getView maps the record's
 * type code to text, colour and icon. For absent or missed-punch rows it forwards taps on the
 * status text to the Callback as a sign-in or sign-out request. The list comes through the
 * constructor or replaceDataList and grows through addDataList; those two later calls redraw,
 * while setDataList alone does not.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.MyAttendanceInfo;
import com.renrirex.sgrydt.utils.StringUtil;

import java.util.List;

/**
 * 我的考勤的记录的列表适配器
 */
public class AttendanceRecordAdapter extends BaseAdapter {

    private Context context;

    /**
     * Must be non-null, because getCount reads its size without a check.
     */
    private List<MyAttendanceInfo> dataList;

    private Callback callBack;

    public AttendanceRecordAdapter(List<MyAttendanceInfo> dataList, Context context) {
        setDataList(dataList, context);
    }

    public void setDataList(List<MyAttendanceInfo> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    public void replaceDataList(List<MyAttendanceInfo> datas, Context context) {
        setDataList(datas, context);
        this.notifyDataSetChanged();
    }

    public void addDataList(List<MyAttendanceInfo> datas) {
        this.dataList.addAll(datas);
        this.notifyDataSetChanged();
    }

    public void setCallBack(Callback callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Indexed in getView: 0 for type 1, 1 for type 2, 2 for type 3, and 3 for types 4, 5 and 6.
     */
    private int[] imgs = new int[]{R.mipmap.icon_zhengchangchuqin,
            R.mipmap.icon_chidao_chuqin, R.mipmap.icon_zaotui_chuqin,
            R.mipmap.icon_kuanggong_chuqin,R.mipmap.icon_buka_chuqin};
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HolderView holderView = new HolderView();
        view = LayoutInflater.from(context).inflate(R.layout.attendance_records_item, null);
        holderView.img_status = view.findViewById(R.id.img_status);
        holderView.time = view.findViewById(R.id.time);
        holderView.status_desc = (TextView) view.findViewById(R.id.status_desc);
        view.setTag(holderView);
        final MyAttendanceInfo newsInfo = (MyAttendanceInfo) getItem(position);
        switch (newsInfo.getType()) {
            case "1":
                holderView.status_desc.setText("正常出勤");
                holderView.status_desc.setTextColor(context.getResources().getColor(R.color.home_gray));
                holderView.img_status.setImageResource(imgs[0]);
                break;
            case "2":
                // The late value is read as seconds and divided by 60, e.g. "150" gives 2 minutes.
                // Anything under 60 gives 0, which is shown as 1, so a late row never reads zero
                // minutes.
                int minutes = (int) (StringUtil.convertToInt(newsInfo.getLateTime()) / 60);
                holderView.status_desc.setText("迟到" + (minutes == 0 ? 1 : minutes) + "分钟");
                holderView.status_desc.setTextColor(context.getResources().getColor(R.color.text_chidao));
                holderView.img_status.setImageResource(imgs[1]);
                break;
            case "3":
                // Same rule for leaving early: seconds divided by 60, with 0 shown as 1 minute.
                minutes = (int) (StringUtil.convertToInt(newsInfo.getEarlyTime()) / 60);
                holderView.status_desc.setText("早退" + (minutes == 0 ? 1 : minutes) + "分钟");
                holderView.status_desc.setTextColor(context.getResources().getColor(R.color.text_zaotui));
                holderView.img_status.setImageResource(imgs[2]);
                break;
            case "4":
                holderView.status_desc.setText("旷工");
                holderView.status_desc.setTextColor(context.getResources().getColor(R.color.text_kuanggong));
                holderView.img_status.setImageResource(imgs[3]);
                break;
            case "5":
                holderView.status_desc.setText("未签到,请补打");
                holderView.status_desc.setTextColor(context.getResources().getColor(R.color.text_kuanggong));
                holderView.img_status.setImageResource(imgs[3]);
                break;
            case "6":
                holderView.status_desc.setText("未签退,请补打");
                holderView.status_desc.setTextColor(context.getResources().getColor(R.color.text_kuanggong));
                holderView.img_status.setImageResource(imgs[3]);
                break;
            // Any other type leaves the status text, its colour and the icon as the layout defines
            // them.
            default:
                break;
        }
        String processdate = newsInfo.getAttendDate() + "日班";
        // Each timestamp is cut between its first space and its last colon, so a date followed by
        // "08:30:45" becomes "08:30". An empty or null value shows "未打卡", giving a row such as
        // "<date>日班 08:30~未打卡".
        String begintime = TextUtils.isEmpty(newsInfo.getBeginTime()) ? "未打卡" : newsInfo.getBeginTime().substring(newsInfo.getBeginTime().indexOf(" ") + 1, newsInfo.getBeginTime().lastIndexOf(":"));
        String endtime = TextUtils.isEmpty(newsInfo.getEndTime()) ? "未打卡" : newsInfo.getEndTime().substring(newsInfo.getEndTime().indexOf(" ") + 1, newsInfo.getEndTime().lastIndexOf(":"));
        holderView.time.setText(processdate + " " + begintime + "~" + endtime);
        // Types 4 and 5 ask for a sign-in and type 6 for a sign-out; other types, or a callback
        // that is not set, leave the tap with no effect.
        holderView.status_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (newsInfo.getType()) {
                    case "4":
                    case "5":
                        if (callBack != null) {
                            callBack.onStatusClicked(position, Callback.SIGNIN);
                        }
                        break;
                    case "6":
                        if (callBack != null) {
                            callBack.onStatusClicked(position, Callback.SIGNOUT);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Used only as the row's tag.
     */
    public class HolderView {
        ImageView img_status;
        TextView time;
        TextView status_desc;
    }

    /**
     * Receives the row index and either SIGNIN or SIGNOUT.
     */
    public interface Callback {

        int SIGNIN = 1;
        int SIGNOUT = 2;

        void onStatusClicked(int index, int type);
    }
}
