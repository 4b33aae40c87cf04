/*
 * Lists free-choice menu dishes in the same way as MenuAdapter, adding a meal type name on each
 * row and always showing the description. Each row's amount picker writes its value into the
 * matching bean of the constructor's list and then calls the NumberListener. That listener must
 * therefore be set before the user touches a picker. A ZXRuleBean is kept from the constructor
 * alongside the data and context.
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
import com.renrirex.sgrydt.bean.ZXRuleBean;
import com.renrirex.sgrydt.view.AmountView;

import java.util.ArrayList;

public class MenuFreeAdapter extends BaseAdapter {

    private ArrayList<CookbookBean> data;
    private ZXRuleBean zxRuleBean;
    private Context context;
    private NumberListener myListener;
    int d_max=0;
    int f_hun=0;
    int total=0;
    int s_max=0;
    public void setListener(NumberListener myListener) {
        this.myListener = myListener;
    }

    public interface NumberListener{
        void numberChange();
    }
    public MenuFreeAdapter(Context context, ArrayList<CookbookBean> data, ZXRuleBean zxRuleBean) {
        this.context = context;
        this.data = data;
        this.zxRuleBean = zxRuleBean;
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

        // Inflating a new row on every call ties each picker listener to this position and leaves
        // no stale values from another dish.
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu_free,null);
        ViewHodler holder = new ViewHodler(view);
        view.setTag(holder);
        holder.tv_meal_content.setVisibility(View.VISIBLE);

        holder = new ViewHodler(view);
        // The picker starts at the number stored in the bean, so amounts chosen earlier survive
        // scrolling and redraws.
        holder.mAmountView.setAmount(data.get(position).getNumber());
        holder.mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // The bean is updated before the listener runs, so the listener reads the new
                // amount.
                data.get(position).setNumber(amount);
                myListener.numberChange();
            }
        });
        holder.tv_meal_name.setText(data.get(position).getMEAL_NAME());
        holder.tv_meal_content.setText(data.get(position).getMEMO_TEXT());
        holder.tv_price.setText("￥"+data.get(position).getSELL_PRICE());

        holder.tv_meal_type_name.setText(data.get(position).getMEAL_TYPE_NAME());

        String remarks = "";
        // A set end time is shown with T replaced by a space and cut to 19 characters, which needs
        // a string at least that long. An empty end time clears the remark.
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
     * Finds the row's views by id, including the meal type label that the MenuAdapter row does not
     * have.
     */
    class ViewHodler {
        TextView tv_meal_name;
        TextView tv_meal_content;
        TextView tv_price;
        TextView tv_total;
        TextView tv_remarks;
        TextView tv_meal_type_name;
        AmountView mAmountView;
        public ViewHodler(View view){
            mAmountView = (AmountView) view.findViewById(R.id.amount_view);
            tv_meal_name = (TextView) view.findViewById(R.id.tv_meal_name);
            tv_meal_content = (TextView) view.findViewById(R.id.tv_meal_content);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);
            tv_meal_type_name = (TextView) view.findViewById(R.id.tv_meal_type_name);
        }

    }

}
