/*
 * Feeds a ListView with approval-opinion rows, one per OptUserListsInfo in the list passed to the
 * constructor. Each getView call inflates a new item_approved_listview row and wraps it in a
 * ViewHodler that looks up the four child views. The holder's onbindler then copies the item's
 * status icon, user name, time and remark into those views. A null list is shown as an empty list
 * through getCount.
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
import com.renrirex.sgrydt.bean.OptUserListsInfo;

import java.util.ArrayList;

public class OpinionListviewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OptUserListsInfo> data;

    public OpinionListviewAdapter(Context context, ArrayList<OptUserListsInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView draws nothing instead of indexing into
        // it.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call inflates a new row with no parent, and the tag set
        // below is never read back in this class.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_approved_listview, null);
        ViewHodler hodler = new ViewHodler(itemView);
        itemView.setTag(hodler);
        hodler.onbindler(data.get(position));
        return itemView;
    }

    /**
     * Caches one row's four views; onbindler must run after construction to fill them.
     */
    class ViewHodler {

        private ImageView img_approved_status;
        private TextView tv_approved_person;
        private TextView tv_approved_time;
        private TextView tv_approved_content;

        public ViewHodler(View view) {
            img_approved_status = (ImageView) view.findViewById(R.id.img_approved_status);
            tv_approved_person = (TextView) view.findViewById(R.id.tv_approved_person);
            tv_approved_time = (TextView) view.findViewById(R.id.tv_approved_time);
            tv_approved_content = (TextView) view.findViewById(R.id.tv_approved_content);
        }

        public void onbindler(OptUserListsInfo optUserListsInfo) {
            // 状态为 "3" 时显示不通过图标，其余均显示通过图标
            if (optUserListsInfo.getStatus().equals("0")) {
                img_approved_status.setImageResource(R.mipmap.approved_ok);
            }else if (optUserListsInfo.getStatus().equals("1")){
                img_approved_status.setImageResource(R.mipmap.approved_ok);
            }else if (optUserListsInfo.getStatus().equals("3")){
                img_approved_status.setImageResource(R.mipmap.approved_no);
            }else {
                img_approved_status.setImageResource(R.mipmap.approved_ok);
            }
            // The three texts are copied as they arrive; the time is not reformatted here.
            tv_approved_person.setText(optUserListsInfo.getUserName());
            tv_approved_time.setText(optUserListsInfo.getDisTime());
            tv_approved_content.setText(optUserListsInfo.getRemark());
        }
    }
}
