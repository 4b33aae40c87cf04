/*
 * Binds a list of OptUserListsInfo approver entries into item_approved_view rows for a
 * RecyclerView. Each row shows a name, an optional time, an avatar and a trailing arrow. A null
 * list shows as empty. Each bind sets the arrow's visibility by position, and
 * MyViewHolder.onbindler then colours the name by status and loads the avatar.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.OptUserListsInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.GlideImgManager;

import java.util.ArrayList;

public class NewsApprovedViewAdapter extends RecyclerView.Adapter<NewsApprovedViewAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to this list are what later
     * binds read.
     */
    private ArrayList<OptUserListsInfo> data;

    public NewsApprovedViewAdapter(Context context, ArrayList<OptUserListsInfo> data) {
        super();
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but attachToRoot false, so the parent's layout params apply and
        // RecyclerView does the attaching itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_approved_view, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The arrow is hidden on the last item and shown on every other item, so a recycled
        // holder that last showed the final position gets its arrow back at other positions.
        if (position == data.size() - 1) {
            holder.img_right_arrow.setVisibility(View.INVISIBLE);
        } else {
            holder.img_right_arrow.setVisibility(View.VISIBLE);
        }
        holder.onbindler(data.get(position));
    }


    @Override
    public int getItemCount() {
        return data!=null?data.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_time;
        private ImageView img_user_icon;
        private ImageView img_right_arrow;

        public MyViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            img_user_icon = (ImageView) view.findViewById(R.id.img_user_icon);
            img_right_arrow = (ImageView)view.findViewById(R.id.img_right_arrow);
        }

        public void onbindler(OptUserListsInfo info) {
            tv_name.setText(info.getUserName());
            // The time is hidden unless the entry asks for it and has a non-empty string.
            // Otherwise it is set visible again, because holders are reused.
            if(!info.isShowTime()||info.getDisTime()==null||info.getDisTime().length()<=0){
                tv_time.setVisibility(View.GONE);
            }else{
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(info.getDisTime());
            }
            // getStatus() must be non-null. Status "0", "1" or "2" uses the sea colour, "3" uses
            // red, and any other value uses a plain text colour.
            if (info.getStatus().equals("0") ||info.getStatus().equals("1")||info.getStatus().equals("2")){
                tv_name.setTextColor(context.getResources().getColor(R.color.theme_color_sea));
            }else{
                if (info.getStatus().equals("3")) {
                    tv_name.setTextColor(context.getResources().getColor(R.color.theme_color_red));
                }else{
                    //其他
                    tv_name.setTextColor(context.getResources().getColor(R.color.text_color_20));
                }
            }
            // Backslashes are stripped from the image path before it is appended to
            // DataSource.imgurl; getUserImg() must be non-null.
            String headToUrl = DataSource.imgurl + info.getUserImg().replace("\\","");
            GlideImgManager.glideLoader(context, headToUrl,R.mipmap.touxiang_zhanwei,R.mipmap.touxiang_zhanwei, img_user_icon, 0);
        }
    }
}
