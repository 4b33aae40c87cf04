/*
 * Lists drop-off places, one row per WashStateBean, each showing the place name, its
 * POST_DEV_STATUS text and three locker counts labelled free, occupied and timed out. getView
 * builds each row fresh and copies the bean's fields into labelled text. It colours the status
 * green only for one exact value.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WashStateBean;

import java.util.ArrayList;

public class WashStateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WashStateBean> data;

    public WashStateAdapter(Context context, ArrayList<WashStateBean> data) {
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
        // Each row is new, so the green colour set below never carries over to a row whose state
        // is not 未满.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wash_state, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);

        viewHodler.tv_name.setText(data.get(position).getPLACE_NAME());
        viewHodler.tv_state.setText(data.get(position).getPOST_DEV_STATUS());
        // The three counts, RECV_DEV_COUNT0 to RECV_DEV_COUNT2, are shown as label-dash-number
        // text; a COUNT0 of 2 shows 自提柜：空闲-2.
        viewHodler.tv_free.setText("自提柜：空闲-" + data.get(position).getRECV_DEV_COUNT0());
        viewHodler.tv_occupy.setText("占用-" + data.get(position).getRECV_DEV_COUNT1());
        viewHodler.tv_overtime.setText("超时-" + data.get(position).getRECV_DEV_COUNT2());
        // Only the exact text 未满 turns the state green; every other value, null included, keeps
        // the layout's colour.
        if ("未满".equals(data.get(position).getPOST_DEV_STATUS())) {
            viewHodler.tv_state.setTextColor(context.getResources().getColor(R.color.green));
        }
        return view;
    }

    class ViewHodler {
        TextView tv_name, tv_state, tv_free, tv_occupy, tv_overtime;

        public ViewHodler(View view) {
            tv_name = view.findViewById(R.id.tv_name);
            tv_state = view.findViewById(R.id.tv_state);
            tv_free = view.findViewById(R.id.tv_free);
            tv_occupy = view.findViewById(R.id.tv_occupy);
            tv_overtime = view.findViewById(R.id.tv_overtime);
        }
    }
}
