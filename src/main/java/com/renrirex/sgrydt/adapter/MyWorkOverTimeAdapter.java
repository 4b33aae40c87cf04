/*
 * Builds one row per overtime record, inflating item_work_over_time on every call. Each row shows
 * the start date's day of month and weekday, and a circle icon that differs when the date is
 * today. It also shows a background chosen by the holiday flag, the start and end clock times, and
 * the work time. The list is held by reference: replaceDataList swaps it and addDataList appends
 * into it, and both then notify the list view to redraw.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.WorkOvertimeitemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyWorkOverTimeAdapter extends BaseAdapter {

	private List<WorkOvertimeitemInfo> dataList;
	private Context context;
	/**
	 * Date-only pattern; parsing reads the leading yyyy-MM-dd and ignores the clock time after it.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public MyWorkOverTimeAdapter(List<WorkOvertimeitemInfo> dataList,
			Context context) {
		setDataList(dataList, context);
	}

	/**
	 * Only stores the references and does not notify, so the constructor can use it. After
	 * construction, call replaceDataList instead so the view refreshes.
	 */
	public void setDataList(List<WorkOvertimeitemInfo> dataList,
			Context context) {
		this.dataList = dataList;
		this.context = context;
	}

	public void replaceDataList(List<WorkOvertimeitemInfo> dataList,
			Context context) {
		this.setDataList(dataList, context);
		this.notifyDataSetChanged();
	}

	public void addDataList(List<WorkOvertimeitemInfo> dataList) {
		// Appends into the list object passed in earlier, so the caller's own list grows too. The
		// list must be non-null and modifiable.
		this.dataList.addAll(dataList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// The list must be non-null; there is no null check here.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hodler = new HolderView();
		// convertView is ignored and every call inflates a fresh row, so the holder stored as the
		// tag is never read back.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_work_over_time, null);
		hodler.item_work_overtime_moon = (TextView) convertView
				.findViewById(R.id.item_work_overtime_moon);
		hodler.item_work_overtime_week = (TextView) convertView
				.findViewById(R.id.item_work_overtime_week);
		hodler.item_work_overtime_image = (ImageView) convertView
				.findViewById(R.id.item_work_overtime_image);
		hodler.item_work_overtime_style = (TextView) convertView
				.findViewById(R.id.item_work_overtime_style);
		hodler.item_work_overtime_time = (TextView) convertView
				.findViewById(R.id.item_work_overtime_time);
		hodler.item_work_overtime_go_back_num = (TextView) convertView
				.findViewById(R.id.item_work_overtime_go_back_num);
		// 中间的箭头
		hodler.item_work_overtime_image_center = (ImageView) convertView
				.findViewById(R.id.item_work_overtime_image_center);
		hodler.item_work_overtime_content = (RelativeLayout) convertView
				.findViewById(R.id.item_work_overtime_content);
		convertView.setTag(hodler);
		WorkOvertimeitemInfo info = (WorkOvertimeitemInfo) getItem(position);
		// Rows with a null record, or with a null begin time, keep the layout's defaults.
		if (info != null) {
			if (info.getBeginTime() != null) {
				try {
					Date date = format.parse(info.getBeginTime());
					hodler.item_work_overtime_week.setText(getWeek(date));
					// In yyyy-MM-dd..., characters 8 and 9 are the day of month.
					hodler.item_work_overtime_moon.setText(info.getBeginTime().substring(8, 10));

					// 判断加班日期是否为今天
					Calendar calendar1 = Calendar.getInstance();
					// The parsed date is cut to local midnight so that it can equal today's
					// midnight below.
					calendar1.setTime(date);
					calendar1.set(Calendar.HOUR_OF_DAY, 0);    // 时    
					calendar1.set(Calendar.MINUTE, 0);         // 分    
					calendar1.set(Calendar.SECOND, 0);         // 秒    
					calendar1.set(Calendar.MILLISECOND, 0);    // 毫秒
					
					// Today at local midnight. Both calendars come from getInstance with the same
					// settings, so equals compares just the two instants.
					Calendar calendar2 = Calendar.getInstance();
					calendar2.set(Calendar.HOUR_OF_DAY, 0);    // 时    
					calendar2.set(Calendar.MINUTE, 0);         // 分    
					calendar2.set(Calendar.SECOND, 0);         // 秒    
					calendar2.set(Calendar.MILLISECOND, 0);    // 毫秒
					
					if (calendar1.equals(calendar2)) {
						hodler.item_work_overtime_image
								.setImageResource(R.mipmap.jintian);
					}else {
						hodler.item_work_overtime_image
						.setImageResource(R.drawable.cielcebg_gray);
					}
				} catch (ParseException e) {
					// On a parse failure the weekday, day and icon stay unset, but the code below
					// still fills in the rest of the row.
					e.printStackTrace();
				}
				
				// Holiday values 1 and 2 get the holiday background; every other value gets the
				// normal one. getIsHolidays must not return null.
				if (info.getIsHolidays().equals("1") || info.getIsHolidays().equals("2")) {
					hodler.item_work_overtime_content
					.setBackgroundResource(R.mipmap.wenzibeijing_xiu);
				}else {
					hodler.item_work_overtime_content
					.setBackgroundResource(R.mipmap.wenzibeijing);
				}
				if (!TextUtils.isEmpty(info.getEndTime())) {
					// Characters 11 to 15 are HH:mm, so the begin time must have at least 16
					// characters. With an end time the text reads HH:mm~HH:mm.
					hodler.item_work_overtime_time.setText(info.getBeginTime()
							.substring(11, 16)
							+ "~"
							+ info.getEndTime().substring(11, 16));
				} else {
					hodler.item_work_overtime_time.setText(info.getBeginTime()
							.substring(11, 16));
				}
				hodler.item_work_overtime_go_back_num.setText(info
						.getWorkTime());
			}
		}
		return convertView;
	}

	static public String getWeek(Date date) {
		// EEEE gives the full weekday name in the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(date);
	}

	public class HolderView {
		/*
		 * 日期的位置
		 */
		TextView item_work_overtime_moon;
		/*
		 * 周几的位置
		 */
		TextView item_work_overtime_week;
		/*
		 * 圆圈图片
		 */
		ImageView item_work_overtime_image;

		/*
		 * 风格
		 */
		TextView item_work_overtime_style;

		/*
		 * 时间
		 */
		TextView item_work_overtime_time;

		/*
		 * 加班时长
		 */
		TextView item_work_overtime_go_back_num;

		/*
		 * 显示小箭头
		 */
		ImageView item_work_overtime_image_center;
		// 我的加班内容
		RelativeLayout item_work_overtime_content;

	}
}
