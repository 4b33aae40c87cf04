package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.UpdateShiftPersonBean;

import java.util.List;

/**
 * 修改班制人员: one row per person (name and employee number). The list is held, not copied; the
 * activity appends to it and calls notifyDataSetChanged.
 */
public class PersonShiftUpdateListAdapter extends BaseAdapter {
    private Context context;
    private List<UpdateShiftPersonBean> data;

    public PersonShiftUpdateListAdapter(Context context, List<UpdateShiftPersonBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person_shift_update, null);
        }
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvCode = convertView.findViewById(R.id.tv_code);
        UpdateShiftPersonBean bean = data.get(position);
        tvName.setText(bean.getUn());
        tvCode.setText(bean.getUc());
        return convertView;
    }
}
