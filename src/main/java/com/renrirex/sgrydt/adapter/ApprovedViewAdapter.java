/*
 * Builds the approval flow of one request in a RecyclerView, one row per ApprovedViewBean with the
 * approver's avatar, a status line and an optional time. onBindViewHolder sets the row's arrow
 * from its position, then MyViewHolder.onbindler fills the row from the bean's status. Pending
 * rows are compared against the employee code of the UserInfo singleton, which the constructor
 * reads once. Every row starts the one Intent stored through setOnItemClick, and while none is
 * stored taps do nothing.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ApprovedViewBean;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.utils.GlideImgManager;

import java.util.ArrayList;

public class ApprovedViewAdapter extends RecyclerView.Adapter<ApprovedViewAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ApprovedViewBean> data;
    /**
     * Shared by all rows and read only when a row is tapped, so an intent set after the rows are
     * bound still takes effect.
     */
    private Intent intent;
    private UserInfo userInfo;

    public ApprovedViewAdapter(Context context, ArrayList<ApprovedViewBean> data) {
        this.context = context;
        this.data = data;
        userInfo = UserInfo.getInstance();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_approved_view, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The last row hides its arrow; every other row shows it again, since holders are recycled.
        if (position == data.size() - 1) {
            holder.img_right_arrow.setVisibility(View.INVISIBLE);
        } else {
            holder.img_right_arrow.setVisibility(View.VISIBLE);
        }
        holder.onbindler(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_time;
        private ImageView img_user_icon;
        private ImageView img_right_arrow;
        private LinearLayout item_click;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            img_user_icon = itemView.findViewById(R.id.img_user_icon);
            img_right_arrow = itemView.findViewById(R.id.img_right_arrow);
            item_click = itemView.findViewById(R.id.item_click);
        }

        /**
         * The time shows only when the bean asks for it and has a non-empty value; otherwise the
         * view is hidden with GONE, so it takes no space.
         */
        public void onbindler(ApprovedViewBean approvedViewBean, int position) {
            if (approvedViewBean.isShowTime() && approvedViewBean.getTime() != null && approvedViewBean.getTime().length() > 0) {
                tv_time.setVisibility(View.VISIBLE);
                // Status 5 shows the raw time; the others drop the year and seconds, e.g.
                // "2020-01-02 08:30:45" becomes "01-02 08:30"; a shorter time such as "2020-01-02"
                // is shown from its month on.
                if (approvedViewBean.getStatus() != 5) {
                    String submitTime = approvedViewBean.getTime();
                    tv_time.setText(submitTime.substring(5, Math.min(16, submitTime.length())));
                } else {
                    tv_time.setText(approvedViewBean.getTime());
                }
            } else {
                tv_time.setVisibility(View.GONE);
            }
            // Statuses 0, 1 and 2 share the sea colour; the first row, position 0, shows the bare
            // name, while later rows add "已审批". Statuses other than 0, 1, 2, 3 and 5 leave the
            // name view's text and colour as they were.
            if (approvedViewBean.getStatus() == 1 || approvedViewBean.getStatus() == 0
                    || approvedViewBean.getStatus() == 2) {//1.通过
                tv_name.setTextColor(context.getResources().getColor(R.color.theme_color_sea));
                if (position != 0) {
                    tv_name.setText(approvedViewBean.getName() + "已审批");
                } else {
                    tv_name.setText(approvedViewBean.getName());
                }
            } else if (approvedViewBean.getStatus() == 3) {//3.拒绝
                tv_name.setText(approvedViewBean.getName() + "已拒绝");
                tv_name.setTextColor(context.getResources().getColor(R.color.theme_color_red));
            } else if (approvedViewBean.getStatus() == 5) {
                // For pending status 5, the row reads "待我审批" in yellow when the logged-in
                // employee's code equals the bean's user code; otherwise it names the approver who
                // is still pending.
                if (userInfo.getEmpCode().equals(approvedViewBean.getUserCode())) {
                    tv_name.setText("待我审批");
                    tv_name.setTextColor(context.getResources().getColor(R.color.theme_color_yellow));
                } else {
                    tv_name.setText("待" + approvedViewBean.getName() + "审批");
                    tv_name.setTextColor(context.getResources().getColor(R.color.text_color_20));
                }
            }
            // Backslashes are stripped from the avatar URL before loading, e.g. "img\/a.png"
            // becomes "img/a.png"; the same placeholder resource is passed for both image
            // arguments.
            GlideImgManager.glideLoader(context,
                    approvedViewBean.getUrl().replace("\\", ""),
                    R.mipmap.touxiang_zhanwei, R.mipmap.touxiang_zhanwei, img_user_icon, 0);

            // A new listener is set on each bind and replaces the one left from the holder's
            // previous row.
            item_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Stores the intent that every row starts; null makes taps do nothing.
     */
    public void setOnItemClick(Intent intent) {
        this.intent = intent;
    }
}
