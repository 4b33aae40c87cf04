/*
 * Renders each visitor record in a list as a row with an avatar, the visitor's name, the visit
 * date, the reason, the names of everyone in the party and a confirmation-status icon, and sends a
 * tap on the row to a detail or confirmation screen. getView inflates a row for each position and
 * hands its MyVisitorsListInfo to the inner holder's onbindler. onbindler does all the binding and
 * installs the click listener. The constructor's boolean chooses between the two tap behaviours.
 * The list reference is kept as given, so changes to it appear when the list is redrawn.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.AccessConfirmationActivity;
import com.renrirex.sgrydt.activity.VisitorsDetalisActivity;
import com.renrirex.sgrydt.bean.MyVisitorsListInfo;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.GlideImgManager;

import java.util.ArrayList;

public class VisitorsConfirmedAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyVisitorsListInfo> datas;
    /**
     * When true, tapping a row whose confirm status is not 1 opens the access confirmation screen;
     * when false, every tap opens the details screen.
     */
    private boolean type;

    public VisitorsConfirmedAdapter(Context context, ArrayList<MyVisitorsListInfo> datas,boolean type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and never reaches getItem
        // or getView.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing bound for
        // one record can linger on another record's row.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_visitors_confirmed, null);
        final ViewHodler viewHolder = new ViewHodler(view);
        view.setTag(viewHolder);
        viewHolder.onbindler(datas.get(position));
        return view;
    }

    /**
     * Holds the child views of one inflated row, looked up once in the constructor and then filled
     * from a single record by onbindler.
     */
    class ViewHodler {
        private TextView tv_date, tv_invite_reason, tv_person, tv_mainname;
        private ImageView img_user_icon, img_isconfirm, img_visitor_type;
        private LinearLayout ll_rend;

        public ViewHodler(View view) {
            img_user_icon = view.findViewById(R.id.img_user_icon);
            tv_mainname = view.findViewById(R.id.tv_mainname);
            tv_date = view.findViewById(R.id.tv_date);
            tv_invite_reason = view.findViewById(R.id.tv_invite_reason);
            tv_person = view.findViewById(R.id.tv_person);
            img_isconfirm = view.findViewById(R.id.img_isconfirm);
            img_visitor_type=view.findViewById(R.id.img_visitor_type);
            ll_rend=view.findViewById(R.id.ll_rend);
        }

        public void onbindler(final MyVisitorsListInfo data) {
            UserInfo instance = UserInfo.getInstance();
            // Visit type 1 builds the avatar address from DataSource.imgurl plus getPhoneUrl of
            // the UserInfo singleton, so it shows the current user's picture rather than one
            // stored on the record; every other type gets the fixed string instead.
            if ("1".equals(data.getVisitType())) {
                GlideImgManager.glideLoader(context, DataSource.imgurl + instance.getPhoneUrl(),R.mipmap.touxiang_zhanwei,R.mipmap.touxiang_zhanwei,img_user_icon,0);
            } else {
                GlideImgManager.glideLoader(context, "122",R.mipmap.touxiang_zhanwei,R.mipmap.touxiang_zhanwei,img_user_icon,0);
            }
            tv_mainname.setText(data.getVisitorName());
            tv_date.setText("访问日期：" + data.getVisitStartDate());
            String substring;
            // Type 1 is labelled as an invitation and hides the channel icon; type 2 shows one
            // channel icon, and every other type, null included, shows the other; types other than
            // 1 are labelled as a visit reason.
            if ("1".equals(data.getVisitType())) {
                substring = "邀请事由：";
                img_visitor_type.setVisibility(View.GONE);
            } else if ("2".equals(data.getVisitType())){
                substring = "访问事由：";
                img_visitor_type.setVisibility(View.VISIBLE);
                img_visitor_type.setImageResource(R.mipmap.my_visitory_weixin);
            }else {
                substring = "访问事由：";
                img_visitor_type.setVisibility(View.VISIBLE);
                img_visitor_type.setImageResource(R.mipmap.my_visitory_duanxin);
            }
            tv_invite_reason.setText(substring + data.getVisitReason());
            // The header count comes from getVisitorCount, not from the list size. The main
            // visitor's name is followed by each entry of getVisitorList, comma separated: count
            // 3, main name A and list [B, C] give 访客人员（3人)：A,B,C. getVisitorList must not be null,
            // and an empty list leaves only the main name.
            String s = "访客人员（" + data.getVisitorCount() + "人)：" + data.getVisitorName();
            for (int i = 0; i < data.getVisitorList().size(); i++) {
                s += "," + data.getVisitorList().get(i).getVisitorName();
            }
            tv_person.setText(s);
            // Statuses 0, 1 and 2 each get their own icon, while 3 and any other value share the
            // ended icon.
            if (data.getConfirmStatus() == 0) {
                img_isconfirm.setImageResource(R.mipmap.my_visitory_unconfirm);
            } else if (data.getConfirmStatus() == 1) {
                img_isconfirm.setImageResource(R.mipmap.my_visitory_confirm);
            } else if (data.getConfirmStatus() == 2) {
                img_isconfirm.setImageResource(R.mipmap.my_visitory_expired);
            } else if (data.getConfirmStatus() == 3) {
                img_isconfirm.setImageResource(R.mipmap.my_visitory_end);
            } else {
                img_isconfirm.setImageResource(R.mipmap.my_visitory_end);
            }
            ll_rend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Whichever screen is chosen, it receives the same docId extra taken from
                    // getVisitApplyId, so only the target activity differs between the branches.
                    if (type){
                        if (data.getConfirmStatus()==1){
                            intent = new Intent(context, VisitorsDetalisActivity.class);
                        }else {
                            intent = new Intent(context, AccessConfirmationActivity.class);
                        }
                    }else {
                        intent = new Intent(context, VisitorsDetalisActivity.class);
                    }
                    intent.putExtra("docId", data.getVisitApplyId());
                    // startActivity is called on the adapter's context without
                    // FLAG_ACTIVITY_NEW_TASK, so that context needs to be an Activity.
                    context.startActivity(intent);
                }
            });
        }
    }
}
