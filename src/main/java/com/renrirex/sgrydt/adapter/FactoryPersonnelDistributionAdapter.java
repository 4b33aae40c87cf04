/*
 * Shows each department's present count against its total headcount as two text labels and a
 * progress bar. getView inflates a new row on every call and reads both counts as strings from the
 * bean. It then turns them into a whole-number percentage for the bar.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.view.TotalPerson;

import java.util.ArrayList;
import java.util.List;

public class FactoryPersonnelDistributionAdapter extends BaseAdapter {

    private List<TotalPerson.DistrListBean> dataList;
    private Context context;

    public FactoryPersonnelDistributionAdapter(ArrayList<TotalPerson.DistrListBean> data, Context context) {
        this.dataList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList !=null?dataList.size():0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.factorypersonneldistribution_list_item,null);
        HolderView holderView = new HolderView(view);
        view.setTag(holderView);
        final TotalPerson.DistrListBean bean = dataList.get(position);
        holderView.tv_dept_name.setText(bean.getDeptName());
        // The raw count strings are shown with a suffix, while the parsing below only feeds the
        // bar.
        holderView.in_count.setText(bean.getActualNum()+"人");
        holderView.total_count.setText(bean.getCountNum()+"人");

        int actualNum = 0;
        // A null or empty count is treated as zero; any other text must be a plain integer, or
        // parseInt throws.
        if (bean.getActualNum() != null && bean.getActualNum().length() > 0) {
            actualNum = Integer.parseInt(bean.getActualNum());
        }
        int countNum = 0;
        if (bean.getCountNum() != null && bean.getCountNum().length() > 0) {
            countNum = Integer.parseInt(bean.getCountNum());
        }
        int percent = 0;
        // With no total, the percent stays 0 and no division by zero happens. Otherwise the float
        // result is cut toward zero: 7 of 20 gives 35, and 2 of 3 gives 66.
        if (countNum > 0) {
            int tempValue = (int) (actualNum * 1f / countNum * 100f);
            percent = tempValue;
        }
        holderView.percentBar1.setProgress(percent);
        return view;
    }
    /**
     * Public holder that finds the row's child views once per inflated row and is stored on the
     * view's tag.
     */
    public class HolderView {
        TextView tv_dept_name;
        ProgressBar percentBar1;
        TextView in_count;
        TextView total_count;
        LinearLayout ll_parent;
        public HolderView(View view) {
            tv_dept_name = (TextView) view.findViewById(R.id.tv_dept_name);
            percentBar1 = (ProgressBar) view.findViewById(R.id.percentBar1);
            in_count =  view.findViewById(R.id.in_count);
            total_count = view.findViewById(R.id.total_count);
            ll_parent = view.findViewById(R.id.ll_parent);
        }
    }
}
