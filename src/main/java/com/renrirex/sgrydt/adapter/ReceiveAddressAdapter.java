/*
 * Shows receive-address rows from ReceiveAddressBean items: the place name, a status text coloured
 * by its value, and the address. Each getView call inflates item_receive_address anew and reaches
 * the child views through a ViewHodler built for that row.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ReceiveAddressBean;

import java.util.ArrayList;

public class ReceiveAddressAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReceiveAddressBean> data;

    public ReceiveAddressAdapter(Context context, ArrayList<ReceiveAddressBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_receive_address, null);
        ViewHodler hodler = new ViewHodler(itemView);
        itemView.setTag(hodler);
        hodler.tv_name.setText(data.get(position).getPLACE_NAME());
        // The same status string fills the label and picks its colour below, so a null status
        // throws when equals is called on it.
        hodler.tv_state.setText(data.get(position).getPOST_DEV_STATUS());
        // Only two status values get their own colour; any other text, including an empty one,
        // falls through to red.
        if (data.get(position).getPOST_DEV_STATUS().equals("未满")) {
            hodler.tv_state.setTextColor(context.getResources().getColor(R.color.green));
        } else if (data.get(position).getPOST_DEV_STATUS().equals("停用")) {
            hodler.tv_state.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            hodler.tv_state.setTextColor(context.getResources().getColor(R.color.red));
        }
        hodler.tv_address.setText(data.get(position).getPLACE_ADDR());
        return itemView;
    }

    /**
     * Looks up the row's TextViews once for each inflated row.
     */
    class ViewHodler {
        TextView tv_name;
        TextView tv_state;
        TextView tv_address;
        TextView tv_open_time;

        public ViewHodler(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_open_time = (TextView) view.findViewById(R.id.tv_open_time);
        }


    }
}
