package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ShareUserBean;

import java.util.ArrayList;

/**
 * 部门餐分享人员: one row per colleague (name, employee number, post). The list is held, not
 * copied; the activity changes it and calls notifyDataSetChanged.
 */
public class DeptMealShareAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShareUserBean> data;

    public DeptMealShareAdapter(Context context, ArrayList<ShareUserBean> data) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_dept_meal_share, null);
        TextView tv_userName = view.findViewById(R.id.tv_userName);
        TextView tv_userId = view.findViewById(R.id.tv_userId);
        TextView tv_useremp = view.findViewById(R.id.tv_useremp);
        ShareUserBean bean = data.get(position);
        tv_userName.setText(bean.getFULL_NAME());
        tv_userId.setText("(" + bean.getPERSON_ID() + ")");
        tv_useremp.setText(bean.getPERFORMANCE_POSI());
        return view;
    }
}
