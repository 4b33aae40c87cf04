/*
 * Shows the signed-in person's shifts one month at a time, with arrows to step between months.
 * onCreate binds views, wires the arrow and pull-to-refresh listeners, then sets the start month.
 * Every month change goes through checkDate, which updates the label and queryDate and starts a
 * refresh. The refresh listener calls getShiftsData, which sends queryDate and the stored user id
 * to MineDataSource; its callback fills the adapter or swaps in the empty text view.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.ShiftsListAdapter;
import com.renrirex.sgrydt.bean.ShiftsInfo;
import com.renrirex.sgrydt.datasource.MineDataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShiftsActivity extends BaseToolbarActivity {

	private TextView dateTv;
	private ImageView pickerPre;
	private ImageView pickerNext;
	private XRefreshView xRefreshView;
	private ListView listView;
	private LoadViewHelper mLoadViewHelper;
	private TextView emptyView;

	private MineDataSource dataSource;

	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
	SimpleDateFormat showTimeFormat = new SimpleDateFormat("yyyy年MM月");

	/**
	 * 显示日期
	 */
	private Calendar showDate;
	/**
	 * Month string last built by checkDate; getShiftsData reads it, so it must be set before each
	 * refresh starts.
	 */
	private String queryDate;

	/**
	 * Midnight on the first day of the month current at launch, not the actual day; checkDate
	 * compares showDate against it to pick which arrow to show.
	 */
	private Date today;

	private ShiftsListAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initListener must run before initData, because initData ends in checkDate, whose refresh
		// reaches getShiftsData only through the listener set there.
		initViews();
		initListener();
		initData();
	}


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_shifts;
    }


	private void initViews(){
		dateTv = (TextView) findViewById(R.id.work_over_time_date);
		pickerPre = (ImageView) findViewById(R.id.date_picker_pre);
		pickerNext = (ImageView) findViewById(R.id.date_picker_next);

		xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
		listView = (ListView) findViewById(R.id.listView);
		mLoadViewHelper = new LoadViewHelper(listView);
		emptyView = (TextView) findViewById(R.id.tv_empty);
	}

	private void initListener(){

		pickerPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preDate();
			}
		});

		pickerNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextDate();
			}
		});

		xRefreshView.setPullRefreshEnable(true);
		xRefreshView.setPullLoadEnable(false);
		xRefreshView.setPinnedContent(true);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				getShiftsData();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
			}

		});
	}


	private void initData(){
		setTitle("我的班制");
		showLeftText(R.mipmap.title_back, "返回");

		dataSource = new MineDataSource();

		showDate = Calendar.getInstance();
		// Pinning showDate to the first of the month at midnight lets month steps land exactly on
		// today again, so Date.equals can match it.
		showDate.set(Calendar.DATE, 1);
		showDate.set(Calendar.HOUR_OF_DAY, 0);
		showDate.set(Calendar.MINUTE, 0);
		showDate.set(Calendar.SECOND, 0);
		showDate.set(Calendar.MILLISECOND, 0);
		today = showDate.getTime();

		queryDate = format.format(today);

		adapter = new ShiftsListAdapter(new ArrayList<ShiftsInfo>());
		listView.setAdapter(adapter);

		//设置日期，并通知刷新数据
		checkDate();

	}

	@Override
	protected void onLeftTextClicked() {
		finish();
	}

	@Override
	protected void onRightTextClicked() {
	}

	private void preDate() {
		showDate.add(Calendar.MONTH,  -1);

		checkDate();
	}

	private void nextDate() {
		showDate.add(Calendar.MONTH,  1);

		checkDate();
	}

	private void checkDate(){

		Date selectedDate = showDate.getTime();

		dateTv.setText(showTimeFormat.format(selectedDate));

		queryDate = format.format(selectedDate);

		// Only two months are reachable. In today's month the back arrow is hidden; one step
		// forward makes selectedDate after today, which hides the forward arrow. A date before
		// today matches neither branch and leaves both arrows as they were.
		if(selectedDate.equals(today)){
			pickerPre.setVisibility(View.GONE);
			pickerNext.setVisibility(View.VISIBLE);
		}else if(selectedDate.after(today)){
			pickerPre.setVisibility(View.VISIBLE);
			pickerNext.setVisibility(View.GONE);
		}

		// Fires onRefresh in the listener, which calls getShiftsData with the queryDate set just
		// above.
		xRefreshView.startRefresh();

	}

	private void getShiftsData(){

		try {

			JSONObject paramsObj = new JSONObject();
			paramsObj.put("queryDate",queryDate);
			paramsObj.put("personId", SharedPrefUtil.getUserId(this));

			dataSource.getShiftsInfo(paramsObj, new MineDataSource.GetShiftsCallback() {
				@Override
				public void onSuccess(List<ShiftsInfo> list) {
					xRefreshView.stopRefresh();
					// An empty result hides the whole refresh view and shows emptyView; a
					// non-empty one restores the list and replaces the adapter's data wholesale.
					if(list.size()<1){
						xRefreshView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}else {
						xRefreshView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						mLoadViewHelper.restore();
						adapter.replaceDataList(list);

					}


				}

				@Override
				public void onWbsCallFailed(String errMsg) {
					xRefreshView.stopRefresh();
					showShortToast(errMsg);
					xRefreshView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					showEmptyView();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showEmptyView() {
		// Runs 300 ms later. Tapping the placeholder re-enables pull loading and starts another
		// refresh, which reruns getShiftsData for the same queryDate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				xRefreshView.setPullRefreshEnable(true);
				xRefreshView.setPullLoadEnable(false);
				mLoadViewHelper.showEmpty(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						xRefreshView.setPullLoadEnable(true);
						xRefreshView.setPullRefreshEnable(true);
						xRefreshView.startRefresh();
					}
				});
			}
		}, 300);

	}



}
