/*
 * Turns a list of bill records into list rows. Each row shows a payment-type label with the payer
 * name, a message, a signed amount with an income or expenditure icon, and a trimmed timestamp.
 * The caller hands in the list once through the constructor. getCount treats a null list as empty,
 * and getView reads items by position from that same list, so later changes to it show up on the
 * next redraw.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.BillBean;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter{

    private ArrayList<BillBean> data;
    private Context context;

    public BillAdapter(Context context, ArrayList<BillBean> data) {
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

        // Every call inflates a fresh row and ignores convertView, so no text, color or icon from
        // an earlier row can carry over and nothing needs resetting.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bill,null);
        ViewHodler holder = new ViewHodler(view);
        view.setTag(holder);
        String type = data.get(position).getConsumptionType();
        // unknown type codes are shown as they are
        String paytype = type;
        // The six one-letter codes O, C, S, M, R and T are each mapped to a fixed label.
        if (type.equals("O")){
            paytype="订单消费";
        }else if (type.equals("C")){
            paytype="食堂消费";
        }else if (type.equals("S")){
            paytype="补助领取";
        }else if (type.equals("M")){
            paytype="购物消费";
        }else if (type.equals("R")){
            paytype="坏账红冲";
        }else if (type.equals("T")){
            paytype="消费退款";
        }
        String amount = "0";

        // A positive amount gets a leading plus, red text and the income icon. A negative amount
        // already carries its own minus sign and gets the expenditure icon. Exactly zero leaves
        // the text "0" with the layout's default icon and color.
        if (data.get(position).getAmount() > 0){
            amount = "+"+data.get(position).getAmount();
            holder.tv_amount.setTextColor(context.getResources().getColor(R.color.theme_color_red));
            holder.img_type.setImageResource(R.mipmap.income);
        }else if (data.get(position).getAmount() < 0){
            amount = ""+data.get(position).getAmount();
            holder.img_type.setImageResource(R.mipmap.expenditure);
        }
        holder.tv_paytype.setText("["+paytype+":"+data.get(position).getPayName()+"] ");
        holder.tv_type.setText(data.get(position).getPayMessage());

        holder.tv_amount.setText(amount);
        // T is swapped for a space and only the first 19 characters are kept, so the date string
        // must be at least that long.
        holder.tv_date.setText(data.get(position).getDate().replace("T", " ").substring(0,19));

        return view;
    }

    class ViewHodler {
        TextView tv_paytype;
        TextView tv_type;
        TextView tv_amount;
        TextView tv_date;
        ImageView img_type;
        public ViewHodler(View view){
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_paytype = (TextView) view.findViewById(R.id.tv_paytype);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            img_type = (ImageView) view.findViewById(R.id.img_type);
        }
    }

}
