/*
 * Lists attendance-rate rows from ShiftsRateInfo items, reusing convertView when the ListView
 * supplies one. For each row it picks an icon from the shift name and draws it above the name. It
 * then shows the expected and actual head counts and the rate between them. replaceDataList swaps
 * the list and notifies, while setDataList alone does not refresh the view.
 */
package com.renrirex.sgrydt.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ShiftsRateInfo;

import java.util.List;

/**
 * <出勤率列表适配器>
 *
 */
public class ShiftsRateAdapter extends BaseAdapter {
    private List<ShiftsRateInfo> dataList;

    public ShiftsRateAdapter(List<ShiftsRateInfo> dataList) {
        setDataList(dataList);
    }

    public void replaceDataList(List<ShiftsRateInfo> dataList) {
        setDataList(dataList);
        notifyDataSetChanged();
    }

    public void setDataList(List<ShiftsRateInfo> dataList) {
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shifts_rate_list_item, null);
        }
        TextView tvShiftsName = convertView.findViewById(R.id.tv_shifts_name);
        TextView tvYdnum = convertView.findViewById(R.id.tv_ydnum);
        TextView tvActualNum = convertView.findViewById(R.id.tv_actualNum);
        TextView tvRate = convertView.findViewById(R.id.tv_rate);
        ShiftsRateInfo info = (ShiftsRateInfo) getItem(position);

        // A null or empty name is replaced on the item itself, so the switch never gets null;
        // switching on a null String throws NullPointerException.
        if (TextUtils.isEmpty(info.getShiftName())) {
            info.setShiftName("");
        }
        // The default icon stays for the last listed name and for any unlisted name, including the
        // empty one.
        int icon = R.mipmap.iconrandom;
        switch (info.getShiftName()) {
            case "白班":
                icon = R.mipmap.iconday;
                break;
            case "中班":
                icon = R.mipmap.iconsun;
                break;
            case "晚班":
                icon = R.mipmap.iconmoon;
                break;
            case "机动":
                break;
        }
        tvShiftsName.setText(info.getShiftName());
        // Bounds must be set before setCompoundDrawables; passing the drawable in the top slot
        // puts the icon above the name.
        Drawable drawable = convertView.getResources().getDrawable(icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvShiftsName.setCompoundDrawables(null, drawable, null, null);

        tvYdnum.setText(info.getYqdNum() + "人");
        // In the rate below, multiplying by 1F first forces floating division, so 9 of 12 gives
        // 0.75 rather than the 0 that integer division would give.
        tvActualNum.setText(info.getActualNum() + "人");
        // Rate = actual / expected × 100 to two decimals, e.g. 9 of 12 gives "75.00%". Zero
        // expected gives "0.00%".
        tvRate.setText(String.format("%.2f", info.getYqdNum() == 0 ? 0F : info.getActualNum() * 1F / info.getYqdNum() * 100) + "%");
        return convertView;
    }

}
