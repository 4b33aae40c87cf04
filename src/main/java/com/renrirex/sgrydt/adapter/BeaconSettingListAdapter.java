/*
 * Keeps a live list of nearby beacons for a ListView, one row per PriviLinView, keyed by its MAC
 * address. Scan results enter through addData, which updates a matching entry in place or appends
 * a new one, then sorts by signal strength and redraws. getView shows each beacon's identifiers,
 * distance and measured power, plus a signal icon chosen from RSSI bands and a battery icon chosen
 * from 20-point bands.
 */
package com.renrirex.sgrydt.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.PriviLinView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BeaconSettingListAdapter extends BaseAdapter {

    private List<PriviLinView> dataList;

    /**
     * addData holds this lock while it updates and sorts the list; the other methods do not take
     * it.
     */
    private Object lock = new Object();

    public BeaconSettingListAdapter(List<PriviLinView> dataList) {
        setDataList(dataList);
    }

    public void replaceDataList(List<PriviLinView> datas) {
        setDataList(datas);
        this.notifyDataSetChanged();
    }

    public void setDataList(List<PriviLinView> dataList) {
        this.dataList = dataList;
    }


    /**
     * A null result is ignored. Matching by MAC keeps one row per device: the first entry with the
     * same MAC takes the new values through reset, the list is sorted again, and the method
     * returns without appending.
     */
    public void addData(PriviLinView beaconView) {
        if (beaconView == null) {
            return;
        }
        synchronized (lock) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getMac().equals(beaconView.getMac())) {
                    dataList.get(i).reset(beaconView);
                    sortDevices();
                    return;
                }
            }
            dataList.add(beaconView);
            sortDevices();
        }
    }

    private void sortDevices() {
        // Descending RSSI puts the strongest signal first, e.g. -55 sorts ahead of -70; each sort
        // also redraws the list.
        Collections.sort(dataList, new Comparator<PriviLinView>() {
            @Override
            public int compare(PriviLinView lhs, PriviLinView rhs) {
                return rhs.getRssi() - lhs.getRssi();
            }
        });
        notifyDataSetChanged();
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused, and every view in it is looked up and set again, so no value
        // from the previous beacon stays on screen.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_beacon_setting_list_item, null);
        }
        TextView tvUuid = view.findViewById(R.id.tv_uuid);
        TextView tvMac = view.findViewById(R.id.tv_mac);
        TextView tvMajor = view.findViewById(R.id.tv_major);
        TextView tvMinor = view.findViewById(R.id.tv_minor);
        TextView tvRssi = view.findViewById(R.id.tv_rssi);
        ImageView tvRssiStatus = view.findViewById(R.id.tv_rssi_status);
        TextView tvBattery = view.findViewById(R.id.tv_battery);
        // 发射功率
        TextView tvMeasurePower = view.findViewById(R.id.tv_measure_power);
        // 测距距离
        TextView tvDistance = view.findViewById(R.id.tv_distance);

        PriviLinView beaconview = (PriviLinView) getItem(i);

        tvUuid.setText(beaconview.getUuid());
        tvMac.setText("mac:" + beaconview.getMac());
        tvMajor.setText("major:" + beaconview.getMajor());
        tvMinor.setText("minor:" + beaconview.getMinor());
        // Two decimals, e.g. a distance of 1.234 becomes "1.23m".
        tvDistance.setText(String.format("%.02f", beaconview.getDistance()) + "m");
        //发射功率
        tvMeasurePower.setText("测量功率:" + beaconview.getMeasuredPower());
        //断连状态下为0
        int rssi = beaconview.getRssi();
        tvRssi.setText(String.valueOf(rssi));
        if (rssi == 0) {
            tvRssiStatus.setImageResource(R.mipmap.icon_wuxinhao);
        } else {
            // Below -80 gets icon_xinhao2, -80 to -66 gets icon_xinhao3, and -65 or stronger gets
            // icon_xinhao4; e.g. -70 picks icon_xinhao3.
            if (rssi < -80) {
                tvRssiStatus.setImageResource(R.mipmap.icon_xinhao2);
            } else if (rssi < -65) {
                tvRssiStatus.setImageResource(R.mipmap.icon_xinhao3);
            } else {
                tvRssiStatus.setImageResource(R.mipmap.icon_xinhao4);
            }
        }

        int battery = beaconview.getBattery();
        int imageResId;
        // Battery picks one of five icons in steps of 20, e.g. 35 gives dianliang_2, and 80 or
        // more gives dianliang_5.
        if (battery < 20) {
            imageResId = R.mipmap.dianliang_1;
        } else if (battery < 40) {
            imageResId = R.mipmap.dianliang_2;
        } else if (battery < 60) {
            imageResId = R.mipmap.dianliang_3;
        } else if (battery < 80) {
            imageResId = R.mipmap.dianliang_4;
        } else {
            imageResId = R.mipmap.dianliang_5;
        }
        Drawable drawable;
        // API 21 added the getDrawable overload that takes a theme; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = viewGroup.getResources().getDrawable(imageResId, null);
        } else {
            drawable = viewGroup.getResources().getDrawable(imageResId);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Places the battery icon to the left of the percentage text.
        tvBattery.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tvBattery.setText(battery + "%");
        return view;
    }
}
