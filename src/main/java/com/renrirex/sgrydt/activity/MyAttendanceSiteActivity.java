/*
 * Lists the user's attendance points in a pull-to-refresh list, lets them add one through
 * AddWorkPointActivity while they have fewer than two, and lets them delete one after confirmation
 * while they have at least two. Loading flows from refreshData to requestData, whose callback
 * appends parsed items to datas, the list the adapter was built with. Load-more raises pageNum,
 * and a response with fewer than 10 items marks the last page. A successful add or delete calls
 * xRefreshView.startRefresh to reload from the first page, and a delete also sends a home refresh
 * broadcast.
 */
package com.renrirex.sgrydt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.AttendanceSiteAdapter;
import com.renrirex.sgrydt.bean.WorkPointBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttendanceSiteActivity extends IBaseToolbarActivity {
    private XRefreshView xRefreshView;
    private LoadViewHelper mLoadViewHelper;
    private ListView listView;
    private ArrayList<WorkPointBean> datas;
    private AttendanceSiteAdapter adapter;
    private RelativeLayout empty_view;
    /**
     * Sent unchanged as "offset" in requestData. refreshData resets it to 0, and it goes up by one
     * on each load-more.
     */
    private int pageNum = 0;
    private DataSource dataSource;
    /**
     * Set when a response holds fewer than 10 items, which blocks further load-more. Reset only by
     * refreshData.
     */
    private boolean isLastPage;
    private Dialog deleteDialog;
    //待删除的考勤点位置
    private int deletePosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_attendance_site;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        initView();
        // The initial load goes through the refresh view, whose listener below calls refreshData.
        xRefreshView.startRefresh();
    }

    public void initTitlebar(){
        setTitle("我的考勤点");
        setTitleRightButtonText("新增");
        showTitleRightButton();
        setTitleRightButtonImg(0);
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count above 1 means two points already exist, which is the limit.
                if(adapter.getCount()>1){
                    showShortToast("您已经有2个考勤点,不允许再添加");
                    return;
                }
                Intent intent = new Intent(MyAttendanceSiteActivity.this, AddWorkPointActivity.class);
                // Request code 1000 is matched in onActivityResult, so only a result from this
                // screen triggers a reload.
                startActivityForResult(intent,1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads, so a cancelled add leaves the list as it is.
        if(requestCode==1000&&resultCode== RESULT_OK){
            xRefreshView.startRefresh();
        }
    }

    public void initView(){
        initTitlebar();
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        datas = new ArrayList<>();
        adapter = new AttendanceSiteAdapter(this,datas);
        adapter.setCallback(new AttendanceSiteAdapter.Callback() {
            @Override
            public void onDelete(int position) {
                // With fewer than two points, a delete would leave none, so it is refused before
                // the confirmation dialog opens.
                if(adapter.getCount()<2){
                    showShortToast("您绑定的考勤点不能少于1个");
                    return;
                }
                showDeleteDialog(position);
            }
        });
        listView.setAdapter(adapter);
        // The adapter also serves as the list's scroll listener.
        listView.setOnScrollListener(adapter);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Before the last page, the next page is fetched and appended. After it, load-more
                // shows a toast and is switched off until refreshData turns it back on.
                if(!isLastPage){
                    pageNum++;
                    requestData();
                }else{
                    showLongToast("已全部加载完毕");
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    public void refreshData() {
        // Pagination and the list are reset before the request, so the response's append starts
        // from an empty list.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }


    //加载考勤点数据
    public void requestData() {
        JSONObject params = new JSONObject();
        String currentUserId = SharedPrefUtil.getUserId(this);
        try {
            params.put("userId",currentUserId);
            params.put("offset",pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataSource.getStringData(dataSource.getAttendance, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                // Both indicators are stopped because this callback serves both the pull-refresh
                // and the load-more requests.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();

                Log.d("测试 返回数据",jsonObject.toString());
                try {
                    // Removes the placeholder that showEmptyView may have shown on an earlier
                    // failure.
                    mLoadViewHelper.restore();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String json = jsonArray.getString(i);
                            Gson gson = new Gson();
                            // Each array element is read as a string and parsed on its own into a
                            // WorkPointBean.
                            WorkPointBean wpf = gson.fromJson(json, new TypeToken<WorkPointBean>() {
                            }.getType());
                            datas.add(wpf);
                        }
                    // The empty-state check uses the accumulated list rather than this page, so an
                    // empty later page keeps the list visible.
                    if(datas.size()==0){
                        xRefreshView.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                    }else{
                        empty_view.setVisibility(View.GONE);
                        xRefreshView.setVisibility(View.VISIBLE);
                    }
                    // Treats 10 as the page size. A page of 7 ends paging, while a full page of 10
                    // allows one more request, even if that request comes back empty.
                    if(jsonArray.length()<10){
                        isLastPage = true;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showEmptyView();
                    showShortToast("数据结构错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String s) {
                LoadingDialog.dismiss();
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                showShortToast(s);
                showEmptyView();
            }
        });

    }

    public void deletePoint(int position) {

        JSONObject params = new JSONObject();
        // The point is looked up through the adapter by the row position saved when the dialog
        // opened.
        WorkPointBean item = (WorkPointBean) adapter.getItem(position);
        String currentUserId = SharedPrefUtil.getUserId(this);
        if (item == null) {
            return;
        }
        try {
            // The request body has the form {"data":[{"pointId":…,"userId":…}]}, with a single
            // entry for this point.
            JSONArray data = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("pointId", item.getPointId());
            object.put("userId", currentUserId);
            data.put(object);
            params.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this);
        dataSource.getStringData(dataSource.deleteWorkPoint, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject jsonObject) {
                LoadingDialog.dismiss();
                showShortToast("删除成功");
                // Tells the home screen to refresh, then reloads this list from the first page.
                HomeFragment.sendHomeRefreshBroadcast(MyAttendanceSiteActivity.this);
                xRefreshView.startRefresh();
            }

            @Override
            public void onWbsCallFailed(String s) {
                LoadingDialog.dismiss();
                showShortToast(s);
            }
        });

    }


    public void  showDeleteDialog(final int position){
        deletePosition = position;

        // The dialog is built once, and convertView stores it in deleteDialog. Later calls only
        // update deletePosition and reshow it.
        if(deleteDialog==null){
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_open_gps)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            deleteDialog=dialog.getDialog();
                            TextView textView = holder.getView(R.id.text2);
                            TextView tv_cancel = holder.getView(R.id.tv_cancel);
                            TextView tv_confirm = holder.getView(R.id.tv_confirm);
                            textView.setText("确定要删除这个考勤点吗？");
                            tv_confirm.setText("删除");
                            tv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                }
                            });
                            tv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                    deletePoint(deletePosition);
                                }
                            });
                        }
                    })
                    .setOutCancel(false)
                    .show(getSupportFragmentManager());

        }else{
            if(deleteDialog.isShowing()){
                deleteDialog.dismiss();
            }
            deleteDialog.show();
        }

    }




    private void showEmptyView() {
        // The update runs after a 300 ms delay. It disables load-more and shows a placeholder, and
        // tapping the placeholder turns both pull directions back on and starts a fresh load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xRefreshView.setPullLoadEnable(true);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }

}
