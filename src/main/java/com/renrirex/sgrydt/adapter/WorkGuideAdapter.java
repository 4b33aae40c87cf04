package com.renrirex.sgrydt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WorkGuideBean;

import java.util.List;

/**
 * 办事指南列表: one row per guide (title, publisher, upload time).
 */
public class WorkGuideAdapter extends BaseAdapter {
    private List<WorkGuideBean> dataList;

    public WorkGuideAdapter(List<WorkGuideBean> dataList) {
        this.dataList = dataList;
    }

    public void replaceDataList(List<WorkGuideBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addDataList(List<WorkGuideBean> dataList) {
        // Appends into the held list, so that list must be modifiable.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_guide, null);
        }
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        TextView tvPublisher = convertView.findViewById(R.id.tv_publisher);
        TextView tvTime = convertView.findViewById(R.id.tv_time);
        WorkGuideBean bean = dataList.get(position);
        tvTitle.setText(bean.getTitle());
        tvPublisher.setText("发布人：" + bean.getCreateUser());
        tvTime.setText(bean.getUploadTime());
        return convertView;
    }
}
