/*
 * Shows the approval history of a request in a ListView, one row per ApprovedViewBean with an
 * outcome icon, the approver text, a shortened time and the remark. getView inflates a fresh row
 * on each call and passes the bean to ViewHodler.onbindler, which picks the icon and the approver
 * text from the bean's status code.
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
import com.renrirex.sgrydt.bean.ApprovedViewBean;

import java.util.ArrayList;

public class ApprovedListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row source; a null list gives an empty view, because getCount then returns 0.
     */
    private ArrayList<ApprovedViewBean> data;

    public ApprovedListViewAdapter(Context context, ArrayList<ApprovedViewBean> data) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_approved_listview, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        viewHodler.onbindler(data.get(position));
        return view;
    }

    class ViewHodler {
        private ImageView img_approved_status;
        private TextView tv_approved_person;
        private TextView tv_approved_time;
        private TextView tv_approved_content;

        public ViewHodler(View view) {
            img_approved_status = view.findViewById(R.id.img_approved_status);
            tv_approved_person = view.findViewById(R.id.tv_approved_person);
            tv_approved_time = view.findViewById(R.id.tv_approved_time);
            tv_approved_content = view.findViewById(R.id.tv_approved_content);
        }

        /**
         * Status 1 reads as approved and 3 as refused, and each adds its suffix to the name. Any
         * other status gets the approved icon and leaves tv_approved_person as the layout defines
         * it, since no name text is set.
         */
        public void onbindler(ApprovedViewBean approvedViewBean) {
            if (approvedViewBean.getStatus() == 1) {
                tv_approved_person.setText(approvedViewBean.getName() + "已通过");
                img_approved_status.setImageResource(R.mipmap.approved_ok);
            } else if (approvedViewBean.getStatus() == 3) {
                tv_approved_person.setText(approvedViewBean.getName() + "已拒绝");
                img_approved_status.setImageResource(R.mipmap.approved_no);
            } else {
                img_approved_status.setImageResource(R.mipmap.approved_ok);
            }
            // A non-empty time is cut to its first 16 characters, e.g. "2020-01-02 08:30:45"
            // becomes "2020-01-02 08:30"; a shorter non-empty string is shown whole.
            if (approvedViewBean.getListTime() != null && approvedViewBean.getListTime().length() > 0) {
                tv_approved_time.setText(approvedViewBean.getListTime().substring(0, Math.min(16, approvedViewBean.getListTime().length())));
            }else {
                // Reached for a null or empty time; a TextView shows null as empty text.
                tv_approved_time.setText(approvedViewBean.getListTime());
            }
            tv_approved_content.setText(approvedViewBean.getRemark());
        }
    }
}
