/*
 * Feeds a list of NewsInfo messages to a ListView-style widget, drawing each row as a left-side or
 * right-side bubble depending on who added the message. The adapter keeps its own reversed copy of
 * the supplied list. addDataList pushes items onto the front of that copy, and replaceDataList
 * rebuilds it; both then call notifyDataSetChanged. getView inflates the row, picks the side, and
 * fills three text lines, a type image and a title from the item type. It then appends an
 * approval-status suffix to the title and hands the approver list to a NewsApprovedView. Clicks
 * go, with the row position and item, to an optional ItemClickListener.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.NewsInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.GlideImgManager;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.NewsApprovedView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Adapter-owned copy of the data, where index 0 is the top row. setDataList builds it reversed
	 * and addDataList grows it at the front.
	 */
	private List<NewsInfo> dataList;
	/**
	 * Type images indexed by item type: index 0 for types 1 and 9, 1 for type 2, 2 for type 3, 3
	 * for type 4 and 4 for type 5. Types 8 and 20 do not use this array.
	 */
	private int[] imgs = {R.mipmap.qingjiashengpii_peitu, R.mipmap.chuchaishengpii_peitu, R.mipmap.jiabanshengpi_peitu,R.mipmap.budashengpii_peitu, R.mipmap.fangkequeren_peitu};
	/**
	 * One fraction digit with a leading zero, so 0.5 formats as "0.5".
	 */
	DecimalFormat df = new DecimalFormat("0.0");
	// 条目点击监听
	private ItemClickListener itemClickListener;

	/**
	 * Delegates to setDataList, so the caller's list is reversed in place as well as copied.
	 */
	public NewsAdapter(List<NewsInfo> dataList, Context context) {
		setDataList(dataList, context);
	}

	/**
	 * 数据赋值（传入的列表会被倒序）
	 * @param datas
	 * @param context
     */
	public void setDataList(List<NewsInfo> datas, Context context) {
		// Collections.reverse works on the caller's list itself, so after this call the passed
		// list is also in reverse order. The adapter then keeps a separate ArrayList copy, so
		// later inserts do not touch the caller's list. Example: [A, B, C] becomes [C, B, A] in
		// both lists.
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		Collections.reverse(datas);
		for (NewsInfo info : datas) {
			list.add(info);
		}
		this.dataList = list;
		this.context = context;
	}

	/**
	 * Rebuilds the reversed copy and redraws. Unlike addDataList, it drops any rows inserted
	 * earlier.
	 */
	public void replaceDataList(List<NewsInfo> datas, Context context) {
		setDataList(datas, context);
		NewsAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Each item is inserted at index 0 in turn, so the batch ends up reversed at the top. Example:
	 * adding [D, E] to [C, B, A] gives [E, D, C, B, A].
	 */
	public void addDataList(List<NewsInfo> list) {
		for (NewsInfo news : list) {
			this.dataList.add(0, news);
		}
		NewsAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift whenever items are inserted at the front.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call in place of the passed convertView. Each row
		// therefore starts from the layout's defaults, and any view a case leaves unset shows the
		// layout's value rather than an earlier item's.
		HolderView holderView = new HolderView();
		convertView =LayoutInflater.from(context).inflate(R.layout.news_fragment_list_item,null) ;
		holderView.left_relayout = (RelativeLayout) convertView
				.findViewById(R.id.left_relayout);
		holderView.user_icon = (ImageView) convertView
				.findViewById(R.id.user_icon);
		holderView.user_name = (TextView) convertView
				.findViewById(R.id.user_name);
		holderView.leave_approval = (TextView) convertView
				.findViewById(R.id.leave_approval);
		holderView.img_type = (ImageView) convertView
				.findViewById(R.id.img_type);
		holderView.dividerLine = (View) convertView
				.findViewById(R.id.dividerLine);
		holderView.text = (TextView) convertView.findViewById(R.id.text);
		holderView.text2 = (TextView) convertView.findViewById(R.id.text2);
		holderView.text3 = (TextView) convertView
				.findViewById(R.id.text3);

		holderView.right_relayout = (RelativeLayout) convertView
				.findViewById(R.id.right_relayout);
		holderView.right_user_icon = (ImageView) convertView
				.findViewById(R.id.right_user_icon);
		holderView.right_user_name = (TextView) convertView
				.findViewById(R.id.right_user_name);
		holderView.right_leave_approval = (TextView) convertView
				.findViewById(R.id.right_leave_approval);
		holderView.right_img_type = (ImageView) convertView
				.findViewById(R.id.right_img_type);
		holderView.right_text = (TextView) convertView
				.findViewById(R.id.right_text);
		holderView.right_text2 = (TextView) convertView
				.findViewById(R.id.right_text2);
		holderView.right_text3 = (TextView) convertView
				.findViewById(R.id.right_text3);
		holderView.layout_right = (LinearLayout)convertView.findViewById(R.id.layout_right);
		holderView.newsApprovedView = (NewsApprovedView)convertView.findViewById(R.id.approved_view);
		convertView.setTag(holderView);
		// Only the last row has its padding reset, to zero on three sides and 5 pixels at the
		// bottom.
		if(position==dataList.size()-1){
			convertView.setPadding(0, 0, 0, 5);
		}
		final NewsInfo info = (NewsInfo) getItem(position);

		// A null entry yields the bare inflated row with no data and no click listener.
		if (info==null){
			return convertView;
		}

		// The right side is used when the adder's id equals the stored id of the current user, or
		// for type 20 whoever the adder is; everything else goes left. getAddUser() and its id
		// must be non-null here. Both sides load the avatar from DataSource.imgurl plus the user's
		// image path, with the same placeholder for loading and for error.
		if(info.getAddUser().getUserId().equals(SharedPrefUtil.getUserId(context))||info.getItemType()==20){
			holderView.right_relayout.setVisibility(View.VISIBLE);
			holderView.left_relayout.setVisibility(View.GONE);
			GlideImgManager.glideLoader(context, DataSource.imgurl + info.getAddUser().getUserImg(),
					R.mipmap.touxiang_zhanwei, R.mipmap.touxiang_zhanwei,
					holderView.right_user_icon, 0);
			holderView.right_user_name.setText(info.getAddUser().getUserName());
		}else{
			holderView.right_relayout.setVisibility(View.GONE);
			holderView.left_relayout.setVisibility(View.VISIBLE);
			GlideImgManager.glideLoader(context, DataSource.imgurl + info.getAddUser().getUserImg(),
					R.mipmap.touxiang_zhanwei, R.mipmap.touxiang_zhanwei,
					holderView.user_icon, 0);

			holderView.user_name.setText(info.getAddUser().getUserName());
		}

		// messageType feeds the left title and meeageValue the right title, and every case that
		// sets them gives both the same string. Type 8 and unknown types leave them empty here;
		// type 8 sets them in the title step below. Types 6 and 7 set them, but the title step
		// skips those types.
		String messageType = "";
		String meeageValue = "";
		int message = info.getItemType();
		// Each case fills the left and right text lines in parallel, because both sides exist in
		// the row and only one is visible. Every listed case except type 20 hides the divider, and
		// type 20 shows it.
		switch (message) {
			case 1:
				String leavetype1 = "请假";
				messageType = leavetype1;
				meeageValue = leavetype1;
				holderView.text.setText("请假类型：" + messageDesc(info.getMessageType()));
				holderView.right_text.setText("请假类型：" + messageDesc(info.getMessageType()));

				holderView.text2.setText("开始时间：" + info.getBeginTime());
				holderView.right_text2.setText("开始时间：" + info.getBeginTime());

				holderView.text3.setText("结束时间：" + info.getEndTime());
				holderView.right_text3.setText("结束时间：" + info.getEndTime());

				holderView.img_type.setImageResource(imgs[0]);
				holderView.right_img_type.setImageResource(imgs[0]);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 2:
				String evectiontype = "出差";
				messageType = evectiontype;
				meeageValue = evectiontype;
				// Times are shown only when both are non-null, and each must then have at least 10
				// characters, since only the first 10 are shown. Otherwise the layout's default
				// text stays.
				if (info.getBeginTime() != null && info.getEndTime() != null) {
					holderView.text.setText("出差地点：" + info.getAddr());
					holderView.text2.setText("开始时间：" + info.getBeginTime().substring(0, 10));
					holderView.text3.setText("结束时间：" + info.getEndTime().substring(0, 10));

					holderView.right_text.setText("出差地点：" + info.getAddr());
					holderView.right_text2.setText("开始时间：" + info.getBeginTime().substring(0, 10));
					holderView.right_text3.setText("结束时间：" + info.getEndTime().substring(0, 10));

				}
				holderView.img_type.setImageResource(imgs[1]);
				holderView.right_img_type.setImageResource(imgs[1]);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 3:
				String overtimetype = "加班";
				messageType = overtimetype;
				meeageValue = overtimetype;
				// A timer of zero or below skips the division and shows "0".
				String hours = "0";
				if(info.getTimer()>0){
					// getTimer() is taken as minutes: 90 is shown as "1.5".
					hours = df.format(info.getTimer() / 60.0);
				}
				holderView.text.setText("加班时长：" + hours + "小时");
				holderView.right_text.setText("加班时长：" + hours + "小时");

				holderView.text2.setText("开始时间：" + info.getBeginTime());
				holderView.right_text2.setText("开始时间：" + info.getBeginTime());

				holderView.text3.setText("结束时间：" + info.getEndTime());
				holderView.right_text3.setText("结束时间：" + info.getEndTime());

				holderView.img_type.setImageResource(imgs[2]);
				holderView.right_img_type.setImageResource(imgs[2]);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 4:
				String supplementtype = "补卡";
				messageType = supplementtype;
				meeageValue = supplementtype;
				String buType = "";
				// messageType 1 and 2 pick the sign-in and sign-out words; any other value leaves
				// the type blank.
				if (info.getMessageType() == 1) {
					buType = "签到";
				} else if (info.getMessageType() == 2) {
					buType = "签退";
				}
				holderView.text.setText("补打类型：" + buType);
				holderView.right_text.setText("补打类型：" + buType);

				holderView.text2.setText("补打时间：" + info.getBuTime());
				holderView.right_text2.setText("补打时间：" + info.getBuTime());

				holderView.text3.setText("补打事由：" + info.getReason());
				holderView.right_text3.setText("补打事由：" + info.getReason());
				holderView.img_type.setImageResource(imgs[3]);
				holderView.right_img_type.setImageResource(imgs[3]);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 5:
				String visitCustomertype = "访客";
				messageType = visitCustomertype;
				meeageValue = visitCustomertype;
				holderView.text.setText("开始时间：" + info.getBeginTime());
				holderView.right_text.setText("开始时间：" + info.getBeginTime());
				holderView.text2.setText("结束时间：" + info.getEndTime());
				holderView.right_text2.setText("结束时间：" + info.getEndTime());
				holderView.text3.setText("人员个数：" + info.getAccessCount());
				holderView.right_text3.setText("人员个数：" + info.getAccessCount());
				holderView.img_type.setImageResource(imgs[4]);
				holderView.right_img_type.setImageResource(imgs[4]);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 6:
				String qiandao = "签到";
				messageType = qiandao;
				meeageValue = qiandao;
				String infoText6 = "";
				// Here messageType is a status code: 1 and 2 append a status word to the signed
				// time, 3 replaces the time with a not-signed text, and any other value gives an
				// empty line.
				if(info.getMessageType()==1){
					infoText6 = info.getSignedTime() + " 正常";
				}else if(info.getMessageType()==2){
					infoText6 = info.getSignedTime() + "迟到";
				}else if(info.getMessageType()==3){
					infoText6 = "未签到";
				}
				// Only right-side views are filled, so a type-6 row from another user shows the
				// left side with its layout defaults.
				holderView.right_leave_approval.setText(infoText6);
				holderView.right_text.setGravity(Gravity.RIGHT);
				// getCreateDate() must have at least 10 characters; only characters 5 to 9 are
				// shown.
				holderView.right_text.setText(info.getCreateDate().substring(5,10));
				holderView.right_text2.setGravity(Gravity.RIGHT);
				holderView.right_text2.setText("班次时间：" + info.getInTime()+" 上班");

				holderView.right_text3.setVisibility(View.GONE);
				holderView.right_img_type.setVisibility(View.GONE);

				holderView.layout_right.setBackgroundResource(R.mipmap.beisebeijing);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 7:
				String qiantui = "签退";
				messageType = qiantui;
				meeageValue = qiantui;
				String infoText7 = "";
				if(info.getMessageType()==1){
					infoText7 = info.getSignedTime() + " 正常";
				}else if(info.getMessageType()==2){
					infoText7 = info.getSignedTime() + "早退";
				}else if(info.getMessageType()==3){
					infoText7 = "未签退";
				}
				holderView.right_leave_approval.setText(infoText7);
				holderView.right_text.setGravity(Gravity.RIGHT);
				holderView.right_text.setText(info.getCreateDate().substring(5,10));
				holderView.right_text2.setGravity(Gravity.RIGHT);
				// Same 1/2/3 status codes as type 6, worded for signing out. Both types show
				// getInTime() as the shift time.
				holderView.right_text2.setText("班次时间：" + info.getInTime()+" 下班");

				holderView.right_text3.setVisibility(View.GONE);
				holderView.right_img_type.setVisibility(View.GONE);

				holderView.layout_right.setBackgroundResource(R.mipmap.beisebeijing);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 8:
				// Type 8 shifts the right-side lines: right_text is hidden, and right_text2 and
				// right_text3 carry the start and end times. The left side uses only text and
				// text2.
				holderView.right_text.setVisibility(View.GONE);
				holderView.text.setText("使用开始时间：" + info.getBeginTime());
				holderView.right_text2.setText("使用开始时间：" + info.getBeginTime());

				holderView.text2.setText("使用结束时间：" + info.getEndTime());
				holderView.right_text3.setText("使用结束时间：" + info.getEndTime());

				holderView.layout_right.setBackgroundResource(R.mipmap.beisebeijing);
				holderView.img_type.setImageResource(R.mipmap.share_img);
				holderView.right_img_type.setImageResource(R.mipmap.share_img);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 9:
				String salesLeaveType = "销假";
				messageType = salesLeaveType;
				meeageValue = salesLeaveType;
				// Type 9 reuses the layout and image of type 1 under its own title.
				holderView.text.setText("请假类型：" + messageDesc(info.getMessageType()));
				holderView.right_text.setText("请假类型：" + messageDesc(info.getMessageType()));

				holderView.text2.setText("开始时间：" + info.getBeginTime());
				holderView.right_text2.setText("开始时间：" + info.getBeginTime());

				holderView.text3.setText("结束时间：" + info.getEndTime());
				holderView.right_text3.setText("结束时间：" + info.getEndTime());

				holderView.img_type.setImageResource(imgs[0]);
				holderView.right_img_type.setImageResource(imgs[0]);
				holderView.right_img_type.setVisibility(View.VISIBLE);
				holderView.dividerLine.setVisibility(View.GONE);
				break;
			case 20:
				String dangerZoneEnterType = "进入危险区域";
				messageType = dangerZoneEnterType;
				meeageValue = dangerZoneEnterType;
				//1.区域
				holderView.right_text.setText(info.getReason());
				//2.时间
				holderView.right_text2.setText(info.getCreateDate());
				//3.备注
				holderView.right_text3.setText(info.getMemoText());
				holderView.right_text.setGravity(Gravity.RIGHT);
				holderView.right_text2.setGravity(Gravity.RIGHT);
				holderView.right_img_type.setVisibility(View.GONE);
				holderView.dividerLine.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		String checkStatus = "";
		// Status 0 and unknown codes add nothing to the title; codes 1, 2 and 3 add their suffix.
		switch (info.getCheckStatus()) {
			case 0:
				checkStatus = "";
				break;
			case 1:
				checkStatus = "审核";
				break;
			case 2:
				checkStatus = "审核通过";
				break;
			case 3:
				checkStatus = "审核退回";
				break;
			default:
				break;
		}
		// Types 6 and 7 keep what the switch set, with right_leave_approval holding the sign
		// status and the approver view left at its layout default. Type 8 gets its fixed title and
		// hides the approver view. Every other type appends the status; for example, type 1 with
		// check status 2 gives "请假审核通过".
		if(info.getItemType()==6||info.getItemType()==7||info.getItemType()==8){
			if(info.getItemType()==8) {
				String dept = "部门餐";
				messageType = dept;
				meeageValue = dept;
				holderView.leave_approval.setText(messageType);
				holderView.leave_approval.setTextColor(Color.parseColor("#202328"));
				holderView.right_leave_approval.setText(messageType);
				holderView.newsApprovedView.setVisibility(View.GONE);
			}
		}else{
			holderView.leave_approval.setText(messageType + checkStatus);
			holderView.leave_approval.setTextColor(Color.parseColor("#202328"));
			holderView.right_leave_approval.setText(meeageValue + checkStatus);
			holderView.newsApprovedView.setData(info.getOptUserLists());
			holderView.newsApprovedView.setVisibility(View.VISIBLE);
			// Type 20 overrides the visibility just set, giving a red title and no approver list.
			if(info.getItemType()==20) {
				holderView.right_leave_approval.setTextColor(Color.parseColor("#E85647"));
				holderView.newsApprovedView.setVisibility(View.GONE);
			}
		}

		// 设置监听事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, not at bind time, so a listener set after rows
				// were drawn still receives their clicks. position and info are the values
				// captured for this row.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, info);
				}
			}
		});
		return convertView;
	}

	/**
	 * 设置条目点击监听
	 *
     */
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Receives the adapter position, counted from the top row, and the item at that position.
	 */
	public interface ItemClickListener {
		void onItemClick(int position, NewsInfo info);
	}

	/**
	 * Maps leave codes 1 to 15 to their names. Any other code, including 0, gives an empty string,
	 * so the line then shows only its label.
	 */
	private String messageDesc(int message) {
		String desc = "";
		switch (message) {
			case 1:
				desc = "病假";
				break;
			case 2:
				desc = "事假";
				break;
			case 3:
				desc = "年休假";
				break;
			case 4:
				desc = "探亲假";
				break;
			case 5:
				desc = "婚假";
				break;
			case 6:
				desc = "丧假";
				break;
			case 7:
				desc = "奖励产假";
				break;
			case 8:
				desc = "工伤假";
				break;
			case 9:
				desc = "看护假";
				break;
			case 10:
				desc = "补休";
				break;
			case 11:
				desc = "享受生育津贴产假";
				break;
			case 12:
				desc = "婚前检查假";
				break;
			case 13:
				desc = "计划生育假";
				break;
			case 14:
				desc = "公假";
				break;
			case 15:
				desc = "公差";
				break;
		}

		return desc;
	}

	/**
	 * Holds both bubble variants of one row; getView fills both and shows one. It is set as the
	 * row's tag, but getView never reads it back, since each row is inflated anew.
	 */
	public class HolderView {
		TextView leave_approval, user_name;
		ImageView img_type, user_icon;
		View dividerLine;
		TextView text, text2, text3;
		RelativeLayout left_relayout;
		RelativeLayout right_relayout;
		ImageView right_user_icon;
		TextView  right_user_name,right_leave_approval;
		LinearLayout layout_right;
		ImageView right_img_type;
		TextView  right_text,right_text2,right_text3;
		NewsApprovedView newsApprovedView;
	}
}
