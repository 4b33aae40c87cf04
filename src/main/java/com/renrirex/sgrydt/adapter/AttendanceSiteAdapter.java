package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WorkPointBean;

import java.util.ArrayList;

/**
 * 我的考勤点适配器: one row per bound attendance point, each with a delete button that is handed
 * to the Callback. The list sets this adapter as its scroll listener too.
 */
public class AttendanceSiteAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context;
    private ArrayList<WorkPointBean> data;
    private Callback callback;

    public AttendanceSiteAdapter(Context context, ArrayList<WorkPointBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_attendance_site, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        viewHodler.onbindler(data.get(position));
        viewHodler.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDelete(position);
            }
        });
        return view;
    }

    /**
     * Rows keep no open or swiped state, so there is nothing to reset while the list scrolls.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface Callback {
        void onDelete(int position);
    }

    class ViewHodler {
        TextView tv_attendance_site;
        TextView tv_delete;

        public ViewHodler(View view) {
            tv_attendance_site = view.findViewById(R.id.tv_attendance_site);
            tv_delete = view.findViewById(R.id.tv_delete);
        }

        public void onbindler(WorkPointBean workPointBean) {
            tv_attendance_site.setText(workPointBean.getPointAddr());
        }
    }
}
