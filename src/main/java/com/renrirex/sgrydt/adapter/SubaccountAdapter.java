/*
 * Shows sub-account rows (relation name, phone and nickname) from SubaccountBean items. Taps on
 * each row's two action texts become calls to one listener. Each getView call inflates
 * item_subaccount anew and wires the password text to action 1 and the delete text to action 2,
 * both with the row's position. setListener must be called before either text is tapped, since the
 * click handlers call the listener without a null check.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.SubaccountBean;

import java.util.ArrayList;

public class SubaccountAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SubaccountBean> data;

    public SubaccountAdapter(Context context, ArrayList<SubaccountBean> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Builds a new row on each call; position is final so the click handlers below can capture
        // it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_subaccount, null);
        ViewHodler hodler = new ViewHodler(itemView);
        itemView.setTag(hodler);
        hodler.tv_guanxi.setText(data.get(position).getREF_NAME());
        hodler.tv_phone.setText(data.get(position).getBIND_MOBILE());
        hodler.tv_name.setText(data.get(position).getNICK_NAME());
        hodler.tv_init_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 stands for the password text; the listener tells the two actions apart
                // only by this number.
                listener.onItemClick(position, 1);
            }
        });

        hodler.tv_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 2 stands for the delete text.
                listener.onItemClick(position, 2);
            }
        });
        return itemView;
    }

    /**
     * Read when a click happens, not when the row is built, so a listener set after the rows are
     * shown still gets their clicks.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHodler {
        TextView tv_guanxi;
        TextView tv_name;
        TextView tv_phone;
        TextView tv_init_password;
        TextView tv_btn_delete;

        public ViewHodler(View view) {
            tv_guanxi = (TextView) view.findViewById(R.id.tv_guanxi);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_init_password = (TextView) view.findViewById(R.id.tv_init_password);
            tv_btn_delete = (TextView) view.findViewById(R.id.tv_btn_delete);
        }
    }

    /**
     * Callback for the two row actions, given the row's position and 1 for the password text or 2
     * for delete.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int action);
    }
}
