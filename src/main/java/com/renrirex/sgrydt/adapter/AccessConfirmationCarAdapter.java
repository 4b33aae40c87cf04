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
 * Read-only rows of the cars of a visit (plate, brand, plate colour, owner).
 */
public class AccessConfirmationCarAdapter extends BaseAdapter {
    private Context context;
    private List<VisitorsDetailsInfo.VisitCarListBean> data;

    public AccessConfirmationCarAdapter(Context context, List<VisitorsDetailsInfo.VisitCarListBean> data) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_access_confirmation_car, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        viewHodler.onbindler(data.get(position));
        return view;
    }

    class ViewHodler {
        private TextView tv_carid, tv_brand, tv_car_color, tv_name;

        public ViewHodler(View view) {
            tv_carid = view.findViewById(R.id.tv_carid);
            tv_brand = view.findViewById(R.id.tv_brand);
            tv_car_color = view.findViewById(R.id.tv_car_color);
            tv_name = view.findViewById(R.id.tv_name);
        }

        public void onbindler(VisitorsDetailsInfo.VisitCarListBean car) {
            tv_carid.setText(car.getPlateNum());
            tv_brand.setText(car.getTrademark());
            tv_car_color.setText(car.getPlateColor());
            tv_name.setText(car.getCarOwner());
        }
    }
}
