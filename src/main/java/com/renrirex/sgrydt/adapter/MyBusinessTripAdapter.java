/*
 * Shows business trip records as ListView rows, each with the day of the month and weekday of its
 * begin date, a marker image, the travel place and the hours. The list is held by reference:
 * setDataList swaps it silently, replaceDataList swaps it and refreshes, and addDataList appends
 * to it in place and refreshes.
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
import com.renrirex.sgrydt.bean.BusinessTripItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyBusinessTripAdapter extends BaseAdapter {

    private Context context;
    private List<BusinessTripItemInfo> dataList;
    /**
     * Shared by all rows; parse reads the leading yyyy-MM-dd, so longer timestamps also parse.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public MyBusinessTripAdapter(List<BusinessTripItemInfo> dataList, Context context){
        setDataList(dataList, context);
    }

    /**
     * Does not notify observers, so the constructor can use it; callers who need a redraw use
     * replaceDataList.
     */
    public void setDataList(List<BusinessTripItemInfo> dataList, Context context){
        this.dataList = dataList;
        this.context = context;
    }

    public void replaceDataList(List<BusinessTripItemInfo> dataList, Context context){
        setDataList(dataList, context);
        notifyDataSetChanged();
    }

    /**
     * Appends into the list held by the adapter, so it throws if that list is null or does not
     * support addAll, such as one made by Arrays.asList.
     */
    public void addDataList(List<BusinessTripItemInfo> dataList){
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
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row and holder are built on every call; the recycled view is ignored.
        HolderView holderView = new HolderView();
        view = LayoutInflater.from(context).inflate(R.layout.item_business_trip, null);
        holderView.item_business_moon = (TextView) view.findViewById(R.id.item_business_moon);
        holderView.item_business_week = (TextView) view.findViewById(R.id.item_business_week);

        holderView.business_image = (ImageView) view.findViewById(R.id.business_image);
        holderView.business_start = (TextView) view.findViewById(R.id.business_start);
        holderView.business_end = (TextView) view.findViewById(R.id.business_end);
        holderView.business_go_back_num = (TextView) view.findViewById(R.id.business_go_back_num);
        view.setTag(holderView);

        BusinessTripItemInfo info = (BusinessTripItemInfo) getItem(position);
        // Rows with a null record or begin time keep their layout defaults.
        if (info != null && info.getBeginTime() != null) {
            try {
                Date date = format.parse(info.getBeginTime());
                holderView.item_business_week.setText(getWeek(date));

                // Position 0 gets the icon_dingwei marker and the others the gray drawable; the
                // image is set only when the begin time parses.
                if(position == 0){
                    holderView.business_image.setImageResource(R.mipmap.icon_dingwei);
                }else{
                    holderView.business_image.setImageResource(R.drawable.cielcebg_gray);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Characters 8 to 10 are the day digits of yyyy-MM-dd; this runs even after a parse
            // failure and throws if the string is shorter than 10 characters. business_start is
            // never filled.
            holderView.item_business_moon.setText(info.getBeginTime().substring(8, 10));
            holderView.business_end.setText(info.getEvectionTravel());
            holderView.business_go_back_num.setText(info.getAppHours());
        }

        return view;
    }


    public class HolderView{
        TextView item_business_moon,item_business_week;
        ImageView business_image;
        TextView business_start,business_end,business_go_back_num;
    }

    /**
     * "EEEE" gives the full weekday name in the default locale; a new formatter is built on each
     * call.
     */
    public static String getWeek(Date date) {
        SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE");
        return dayNameFormat.format(date);
    }
}
