/*
 * Shows each laundry record as a row with its drop-off place name, a trimmed timestamp, and a
 * status word plus progress text derived from a numeric status code. getView reads one
 * WashRecordBean for each position. It maps the record's STATUS_C value through the integer
 * constants declared here, which tie codes 0 to 8 to stages of a laundry order.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WashRecordBean;

import java.util.ArrayList;

public class WashRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WashRecordBean> data;

    //0收纳点收取
    final int WashingRecordsStatusReceiveing = 0;
    //1进入洗衣房
    final int WashingRecordsStatusWaitingWash = 1;
    //2洗涤完成
    final int WashingRecordsStatusWaitingDelivery = 2;
    //3衣物进入自提柜
    final int WashingRecordsStatusWaitingSigning = 3;
    //4已签收
    final int WashingRecordsStatusSigning = 4;
    /**
     * Codes 5 to 7 have no inline comment; getView maps them to the timeout, returned-to-laundry
     * and picked-up texts.
     */
    final int WashingRecordsStatusTimeout = 5;
    final int WashingRecordsStatusWaitingReceive = 6;
    final int WashingRecordsStatusAlreadyReceive = 7;
    final int WashingRecordsStatusNone = 8;

    public WashRecordAdapter(Context context, ArrayList<WashRecordBean> data) {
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
        // A new row is inflated on each call, so a code with no case shows the layout's own text
        // rather than text left over from another record.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wash, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);

        // getPOST_PLACE must not be null for any record, since its place name is read without a
        // check.
        viewHodler.tv_address.setText(data.get(position).getPOST_PLACE().getPLACE_NAME());

        // The T between date and time becomes a space, and anything past 19 characters is cut,
        // such as fractional seconds or a zone suffix; 19 is the length of yyyy-MM-dd HH:mm:ss.
        // Shorter strings are shown whole, and a null POST_DATE would throw here.
        String postDate = data.get(position).getPOST_DATE().replace("T", " ");
        if (postDate.length()>19){
            viewHodler.tv_time.setText(postDate.substring(0, 19));
        }else {
            viewHodler.tv_time.setText(postDate);
        }

        // Code 8 and any value without a case leave the layout's default text.
        switch (Integer.valueOf(data.get(position).getSTATUS_C())){
            // Codes 0 to 2 all read 进行中 and differ only in their progress text, while codes 3 and
            // 6 share the 待领取 status with different progress.
            case WashingRecordsStatusReceiveing :
                viewHodler.tv_status.setText("进行中");
                viewHodler.tv_progress.setText("收纳点收取");
                break;
            case WashingRecordsStatusWaitingWash :
                viewHodler.tv_status.setText("进行中");
                viewHodler.tv_progress.setText("进入洗衣房");
                break;
            case WashingRecordsStatusWaitingDelivery :
                viewHodler.tv_status.setText("进行中");
                viewHodler.tv_progress.setText("洗涤完成");
                break;
            case WashingRecordsStatusWaitingSigning :
                viewHodler.tv_status.setText("待领取");
                viewHodler.tv_progress.setText("衣物进入自提柜");
                break;
            case WashingRecordsStatusSigning :
                viewHodler.tv_status.setText("已签收");
                viewHodler.tv_progress.setText(" 员工自提完成");
                break;
            case WashingRecordsStatusTimeout :
                viewHodler.tv_status.setText("已超时");
                viewHodler.tv_progress.setText("衣物寄存超时");
                break;
            case WashingRecordsStatusWaitingReceive :
                viewHodler.tv_status.setText("待领取");
                viewHodler.tv_progress.setText("衣物已返回洗衣房");
                break;
            case WashingRecordsStatusAlreadyReceive :
                viewHodler.tv_status.setText("已领取");
                viewHodler.tv_progress.setText("员工领取完成");
                break;
        }
        return view;
    }

    /**
     * Caches the row's four text views once for each inflated row.
     */
    class ViewHodler {
        TextView tv_progress, tv_time, tv_address, tv_status;

        public ViewHodler(View view) {
            tv_progress = view.findViewById(R.id.tv_progress);
            tv_time = view.findViewById(R.id.tv_time);
            tv_address = view.findViewById(R.id.tv_address);
            tv_status = view.findViewById(R.id.tv_status);
        }
    }
}
