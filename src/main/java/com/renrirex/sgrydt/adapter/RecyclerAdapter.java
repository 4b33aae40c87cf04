/*
 * Drives a RecyclerView of wash records. onCreateViewHolder inflates item_wash into a ViewHodler.
 * onBindViewHolder fills in the place name and post date, plus a status and progress pair chosen
 * from the numeric status code. A click listener set through setOnItemClickListener is installed
 * at bind time, so it reaches only rows bound after it is set. The list given to the constructor
 * is read directly, so changes to it need the usual notify calls.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WashRecordBean;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHodler> {
    private Context context;
    private ArrayList<WashRecordBean> datas;

    public RecyclerAdapter(Context context, ArrayList<WashRecordBean> datas) {
        this.context = context;
        this.datas = datas;

    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the RecyclerView's layout params
        // without attaching it; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wash, parent, false);
        ViewHodler hodler = new ViewHodler(view);
        return hodler;
    }


    @Override
    public void onBindViewHolder(ViewHodler hodler, final int position) {
        if (mOnItemClickListener != null) {
            hodler.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was last bound.
                    mOnItemClickListener.onItemClicked(v, position);
                }
            });
        }
        hodler.tv_address.setText(datas.get(position).getPOST_PLACE().getPLACE_NAME());
        // Replacing the T separator with a space turns a date-time such as 2020-05-01T08:30:00
        // into 2020-05-01 08:30:00.
        hodler.tv_time.setText(datas.get(position).getPOST_DATE().replace("T", " "));
        // STATUS_C must be a numeric string, since Integer.valueOf throws NumberFormatException
        // otherwise; a code outside 0 to 7 matches no case, so both texts keep what the reused row
        // last showed.
        switch (Integer.valueOf(datas.get(position).getSTATUS_C())) {
            case 0:
                hodler.tv_status.setText("待收件");
                hodler.tv_progress.setText("收纳点收取");
                break;
            case 1:
                hodler.tv_status.setText("待洗涤");
                hodler.tv_progress.setText("进入洗衣房");
                break;
            case 2:
                hodler.tv_status.setText("待配送");
                hodler.tv_progress.setText("洗涤完成");
                break;
            case 3:
                hodler.tv_status.setText("待签收");
                hodler.tv_progress.setText("衣物进入自提柜");
                break;
            case 4:
                hodler.tv_status.setText("已签收");
                hodler.tv_progress.setText(" 员工自提完成");
                break;
            case 5:
                hodler.tv_status.setText("已超时");
                hodler.tv_progress.setText("衣物寄存超时");
                break;
            case 6:
                hodler.tv_status.setText("待领取");
                hodler.tv_progress.setText("衣物已返回洗衣房");
                break;
            case 7:
                hodler.tv_status.setText("已领取");
                hodler.tv_progress.setText("员工领取完成");
                break;
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Caches the four TextViews of one item_wash row.
     */
    class ViewHodler extends RecyclerView.ViewHolder {
        TextView tv_progress;
        TextView tv_time;
        TextView tv_address;
        TextView tv_status;

        public ViewHodler(View itemView) {
            super(itemView);
            tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    //点击事件
    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; onBindViewHolder checks it before installing a
     * click handler.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
