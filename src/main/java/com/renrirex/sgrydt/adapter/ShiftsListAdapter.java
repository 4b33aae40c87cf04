/*
 * Lists shift entries, one per ShiftsInfo, in layout_shifts_list_item rows that show the day, the
 * on-to-off time range and the shift name. getView reuses convertView when the ListView supplies
 * one and looks its TextViews up again on every call. replaceDataList swaps the list and refreshes
 * the view.
 */
package com.renrirex.sgrydt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ShiftsInfo;

import java.util.List;

public class ShiftsListAdapter extends BaseAdapter {
    private List<ShiftsInfo> dataList;

    public ShiftsListAdapter(List<ShiftsInfo> dataList) {
        setDataList(dataList);
    }

    public void replaceDataList(List<ShiftsInfo> dataList) {
        setDataList(dataList);
        notifyDataSetChanged();
    }

    /**
     * Private, so the list is set only by the constructor and by replaceDataList, and only
     * replaceDataList notifies.
     */
    private void setDataList(List<ShiftsInfo> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so layout params on the XML root are not applied to the
            // row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shifts_list_item, null);
        }
        TextView tvDate = convertView.findViewById(R.id.tv_date);
        TextView tvTime = convertView.findViewById(R.id.tv_time);
        TextView tvShiftsName = convertView.findViewById(R.id.tv_shifts_name);
        ShiftsInfo s = (ShiftsInfo) getItem(position);

        tvDate.setText(s.getDayNum() + "日");
        // A 7-character time such as 8:30:00 becomes 08:30:00, while a time of any other length is
        // shown unchanged.
        String onTime = s.getOnTime();
        String offTime = s.getOffTime();
        // 拼接到小于10点前补0
        tvTime.setText((onTime.length() == 7 ? "0" + onTime : onTime) +
                " ~ " + (offTime.length() == 7 ? "0" + offTime : offTime));

        tvShiftsName.setText(s.getShiftName());
        return convertView;
    }
}
