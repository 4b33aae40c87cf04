/*
 * Adapts a list of NewsInfo items to rows built from apply_opinion_item, keeping the list and the
 * Context together. replaceDataList swaps both and refreshes the view, and addDataList appends to
 * the current list in place. Each getView call inflates a new row, stores its three TextViews in a
 * HolderView tag, and puts one fixed icon to the left of the status text.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.NewsInfo;

import java.util.List;

public class OvertimeApplyDetailsOpinoinAdapter extends BaseAdapter {
    private List<NewsInfo> dataList;
    private Context context;

    public OvertimeApplyDetailsOpinoinAdapter(List<NewsInfo> dataList, Context context) {
        // Sharing setDataList keeps the constructor and replaceDataList assigning both fields the
        // same way.
        setDataList(dataList, context);
    }


    /**
     * Assigns without notifying; a caller other than replaceDataList must call
     * notifyDataSetChanged itself.
     */
    public void setDataList(List<NewsInfo> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    public void replaceDataList(List<NewsInfo> dataList, Context context) {
        setDataList(dataList, context);
        notifyDataSetChanged();
    }

    public void addDataList(List<NewsInfo> dataList) {
        // addAll grows the list object passed in earlier, so the caller's own list changes too,
        // and it must accept additions.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = new HolderView();
        View view = LayoutInflater.from(context).inflate(R.layout.apply_opinion_item, null);
        holderView.apply_status = (android.widget.TextView) view.findViewById(R.id.text);
        holderView.time = (android.widget.TextView) view.findViewById(R.id.text2);
        holderView.opinoin = (android.widget.TextView) view.findViewById(R.id.text3);
        view.setTag(holderView);
        //加载数据项
        NewsInfo newsInfo = (NewsInfo) getItem(position);
        // Every row gets the same icon whatever the item; setBounds with the minimum size is
        // needed because setCompoundDrawables draws a drawable only within bounds already set on
        // it.
        Drawable drawable = context.getResources().getDrawable(
                R.mipmap.icon_tongguo);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holderView.apply_status.setCompoundDrawables(drawable, null, null, null);
        return view;
    }

    /**
     * Holds one row's three TextViews and is stored as that row's tag.
     */
    public class HolderView {
        TextView apply_status;
        TextView time;
        TextView opinoin;
    }
}
