/*
 * Lists attendance points for a ListView, one row per WorkPointBean showing its point address,
 * with a check image on at most one row. The row index held in selectPosition decides which row
 * shows the image, and -1 means no row is marked. Callers append beans through addDataList, which
 * redraws the list; changing the selection does not redraw by itself.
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
import com.renrirex.sgrydt.bean.WorkPointBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加考勤点适配器
 */
public class AddWorkPointAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WorkPointBean> data;
    /**
     * Index of the marked row, or -1 for none; it is compared with the position passed to getView,
     * so it follows the row index and not the bean.
     */
    private int selectPosition = -1;

    public AddWorkPointAdapter(Context context, ArrayList<WorkPointBean> data) {
        this.context = context;
        this.data = data;
    }

    public void addDataList(List<WorkPointBean> datas) {
        this.data.addAll(datas);
        this.notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Only stores the index; call notifyDataSetChanged afterwards so the visible rows redraw their
     * check image.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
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
        // A new row is inflated and bound on each call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_add_work_point_item, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        viewHodler.onbindler(data.get(position));
        if (selectPosition == position) {
            viewHodler.selectedImg.setVisibility(View.VISIBLE);
        } else {
            viewHodler.selectedImg.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHodler {
        TextView tv_attendance_site;
        ImageView selectedImg;

        public ViewHodler(View view) {
            tv_attendance_site = view.findViewById(R.id.tv_attendance_site);
            selectedImg = view.findViewById(R.id.select_image);
        }

        public void onbindler(WorkPointBean workPointBean) {
            tv_attendance_site.setText(workPointBean.getPointAddr());
        }
    }
}
