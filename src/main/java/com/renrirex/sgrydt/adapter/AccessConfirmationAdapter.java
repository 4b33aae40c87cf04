package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.VisitorsDetailsInfo;

import java.util.List;

/**
 * Read-only rows of the visitors travelling with the main visitor (name, phone, ID number).
 */
public class AccessConfirmationAdapter extends BaseAdapter {
    private Context context;
    private List<VisitorsDetailsInfo.VisitorListBean> data;

    public AccessConfirmationAdapter(Context context, List<VisitorsDetailsInfo.VisitorListBean> data) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_access_confirmation, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        viewHodler.onbindler(data.get(position));
        return view;
    }

    class ViewHodler {
        private TextView tv_name, tv_phone, tv_id_num;

        public ViewHodler(View view) {
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_id_num = view.findViewById(R.id.tv_id_num);
        }

        public void onbindler(VisitorsDetailsInfo.VisitorListBean visitor) {
            tv_name.setText(visitor.getVisitorName());
            tv_phone.setText(visitor.getVisitorContactNum());
            tv_id_num.setText(visitor.getVisitorIdNum());
        }
    }
}
