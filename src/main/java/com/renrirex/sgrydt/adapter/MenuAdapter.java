/*
 * Lists menu dishes with a name, description, price, optional booking deadline and an amount
 * picker on each row. Picked amounts are written straight back into the bean list given to the
 * constructor. After each change the NumberListener is told, so its owner can reread the list.
 * setListener must be called before any amount changes, since the callback is used without a null
 * check.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.CookbookBean;
import com.renrirex.sgrydt.view.AmountView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private ArrayList<CookbookBean> data;
    private Context context;
    private NumberListener myListener;
    public void setListener(NumberListener myListener) {
        this.myListener = myListener;
    }

    public interface NumberListener{
        void numberChange();
    }
    public MenuAdapter(Context context, ArrayList<CookbookBean> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Because each call makes a fresh row, the amount listener below is bound only to this
        // row's position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu,null);
        ViewHodler holder = new ViewHodler(view);
        view.setTag(holder);
        holder.mAmountView.setAmount(data.get(position).getNumber());
        holder.mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // Updating the bean before notifying lets the listener see the new amount when it
                // reads the list.
                data.get(position).setNumber(amount);
                myListener.numberChange();

            }
        });
        holder.tv_meal_name.setText(data.get(position).getMEAL_NAME());
        holder.tv_meal_content.setText(data.get(position).getMEMO_TEXT());
        holder.tv_price.setText("￥"+data.get(position).getSELL_PRICE());
        String remarks = "";
        // When an end time is set, T becomes a space and the first 19 characters are kept, so the
        // value must be at least that long. Otherwise the remark is cleared.
        if (!TextUtils.isEmpty(data.get(position).getPRESELL_END_TIME())){
            remarks = "注：最后预订时间为"+data.get(position).getPRESELL_END_TIME().replace("T"," ").substring(0,19);
            holder.tv_remarks.setText(remarks);
        }else {
            remarks = "";
            holder.tv_remarks.setText(remarks);
        }

        return view;
    }

    /**
     * Holds the row's child views, found once right after inflation.
     */
    class ViewHodler {
        TextView tv_meal_name;
        TextView tv_meal_content;
        TextView tv_price;
        TextView tv_total;
        TextView tv_remarks;
        AmountView mAmountView;
        public ViewHodler(View view){
            mAmountView = (AmountView) view.findViewById(R.id.amount_view);
            tv_meal_name = (TextView) view.findViewById(R.id.tv_meal_name);
            tv_meal_content = (TextView) view.findViewById(R.id.tv_meal_content);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);
        }
    }

}
