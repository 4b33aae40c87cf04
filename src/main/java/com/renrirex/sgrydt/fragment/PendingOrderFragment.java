/*
 * Shows one page-by-page list of meal orders, where mytype selects which status is fetched, and
 * lets the user cancel an order with a typed reason. Creating the view reads mytype from the
 * arguments, builds the adapter over the shared datas list and starts a refresh. The XRefreshView
 * pull handlers drive refreshData and requestData, which share pageNum, isLastPage and datas.
 * Cancelling posts the result to the server, then sends EventBus strings that make the matching
 * fragments reload, including this one through MSGS.
 */
package com.renrirex.sgrydt.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.MyOrderAdapter;
import com.renrirex.sgrydt.bean.MealBean;
import com.renrirex.sgrydt.bean.MyOrderBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待处理订单
 */

@SuppressLint("ValidFragment")
public class PendingOrderFragment extends Fragment implements MyOrderAdapter.OnItemClickListener {

    private XRefreshView xRefreshView;
    private ListView listView;
    private ArrayList<MyOrderBean> datas;
    private MyOrderAdapter adapter;
    private DataSource dataSource;
    private LoadViewHelper mLoadViewHelper;

    /**
     * Page index sent as currpage; 0 is the first request after a refresh, raised by load-more and
     * lowered again when a request fails.
     */
    private int pageNum = 0;
    /**
     * Page size sent to the server and also the threshold that marks the last page when a response
     * holds fewer rows.
     */
    public final int pageSize = 10;

    //是否是最后一页数据。
    private boolean isLastPage;

    public int mytype;  //根据type 判断 是 待处理、已完成、已取消

    /**
     * The type is also kept in the arguments, so a fragment that the system recreates through the
     * empty constructor gets its mytype back in onCreateView.
     */
    public PendingOrderFragment() {
    }

    @SuppressLint("ValidFragment")
    public PendingOrderFragment(int t) {
        mytype = t;
        Bundle args = new Bundle();
        args.putInt("mytype", t);
        setArguments(args);
    }

    /**
     * Indexed by mytype, so a fragment reacts only to the string at its own index; mytype must
     * therefore be 0, 1 or 2.
     */
    public final String[] MSGS = new String[]{
            "PendingOrderFragmentRefresh1",
            "PendingOrderFragmentRefresh2",
            "PendingOrderFragmentRefresh3"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_order, container, false);
        // Requires arguments to be set, as the int constructor does; this overwrites mytype so a
        // recreated fragment uses the saved type.
        mytype = getArguments().getInt("mytype");

        EventBus.getDefault().register(this);

        dataSource = new DataSource();

        // initView must run before initData because initData attaches the adapter to the listView
        // found there.
        initView(view);

        initData();

        // Starting the refresh fires onRefresh, which calls refreshData; datas and adapter must
        // already exist by this point, so this comes last.
        xRefreshView.startRefresh();

        return view;
    }

    //接收 订单取消成功进行刷新
    @Subscribe
    public void onEventMainThread(String msg) {
        // Another fragment's message, or a refresh sent for a different type, is ignored here; an
        // out-of-range mytype would throw at this index.
        if (MSGS[mytype].equals(msg)) {
            refreshData();
        }
    }

    private void initData() {
        datas = new ArrayList<>();
        // The adapter holds the same datas list that requestData appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new MyOrderAdapter(getContext(), datas, mytype);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);

        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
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
                // pageNum is advanced before the request and rolled back on failure, so a failed
                // load asks for that page again on the next pull.
                if (!isLastPage) {
                    // Example: after a refresh pageNum is 0; the first load-more asks for page 1.
                    pageNum++;
                    requestData();
                } else {
                    Toast.makeText(getActivity(), "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    // Load-more stays disabled until refreshData enables it again.
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });

    }

    private void showEmptyView() {

        // Waits 300 ms before switching the list to the empty view; load-more is turned off there
        // because there is nothing to page past.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 加载数据的逻辑
                        xRefreshView.setPullLoadEnable(true);
                        xRefreshView.setPullRefreshEnable(true);
                        // Re-enables both pulls and starts a refresh, which runs the whole reload
                        // through onRefresh.
                        xRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }

    public void refreshData() {
        // 刷新就代表没次到最后一页了
        isLastPage = false;
        // Clearing the list and resetting paging before the request means the response rebuilds
        // the list from page 0 instead of adding to old rows.
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    public void requestData() {

        String loginId = SharedPrefUtil.getUserId(getContext());

        // Example: mytype 0 sends status "0", 1 sends "1", and 2 sends "Z".
        String status = mytype ==2?"Z":""+mytype;

        String params = "loginId=" + loginId + "&pageSize=" + pageSize +
                "&currpage=" + pageNum +"&status="+status;

        Log.d("测试 url", dataSource.getOrdersNew);
        Log.d("测试 参数", params);
        dataSource.getStringDataGet(
                dataSource.getOrdersNew,
                params,
                new DataSource.StringCallBack() {
                    @Override
                    public void onWbsCallSuccess(JSONObject jsonObject) {
                        // One callback serves both pull-to-refresh and load-more, so both
                        // indicators are stopped whichever one started the request.
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        Log.d("测试 返回数据", jsonObject.toString());
                        try {
                            // A missing PageList throws JSONException and falls into the catch
                            // below, which shows the data-format toast and adds no rows.
                            JSONArray pageAr = jsonObject.getJSONArray("PageList");
                            // Restores the list in case the empty view was showing.
                            mLoadViewHelper.restore();
                            for (int i = 0; i < pageAr.length(); i++) {
                                JSONObject jso = (JSONObject) pageAr.get(i);
                                MyOrderBean bean = new MyOrderBean();

                                bean.setCancelText(jso.getString("MEMO_TEXT")); //取消原因
                                bean.setOrderDate(jso.getString("ORDER_TIME"));
                                bean.setTotalPrice(jso.getDouble("SUM_AMOUNT"));
                                bean.setMealNumber(jso.getInt("ORDER_NUM"));
                                bean.setOrderId(jso.getString("MEAL_ORDER_ID"));//订单号用于取消

                                //是否是套餐
                                if (!jso.isNull("COOKBOOK_TYPE") &&
                                        "2".equals(jso.getString("COOKBOOK_TYPE"))) {
                                    // An order whose COOKBOOK_TYPE is "2" is read as a set meal
                                    // with a ListItems array; a missing, null or other type uses
                                    // the single CookBook object.
                                    dataFormatNew(bean, jso);
                                    bean.setCookType(true);

                                } else {
                                    dataFormatOld(bean, jso);
                                    bean.setCookType(false);
                                }

                                // optJSONObject returns null when WorkPoint is missing or null,
                                // so such an order is kept without a sub point.
                                JSONObject subjso = jso.optJSONObject("WorkPoint");
                                if (subjso != null)
                                    bean.setSubPoint(subjso.getString("POINT_NAME"));
                                datas.add(bean);
                            }

                            //不足一页 设为最后一页
                            if (pageAr.length() < pageSize) {
                                isLastPage = true;
                            }
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // The response can arrive after the fragment is detached, when there
                            // is no context for a toast.
                            if (getActivity() != null) {
                                Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onWbsCallFailed(String error) {
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        Log.d("测试 返回出错", error);
                        // Undoes the increment from onLoadMore so the same page is asked for
                        // again; a failed page-0 refresh stays at 0.
                        if (pageNum > 0) {
                            pageNum--;
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                }, true);
    }

    public void dataFormatNew(MyOrderBean bean, JSONObject jso) throws JSONException {

        bean.setDinnerType(jso.getString("DINNER_TYPE_NAME"));// 就餐时间
        ArrayList<MealBean> subDatas = new ArrayList<>();
        // A null or missing ListItems leaves the order with an empty meal list and no order-level
        // meal name, date, price or type.
        if (!jso.isNull("ListItems")) {
            JSONArray mealAr = jso.getJSONArray("ListItems");

            for (int i = 0; i < mealAr.length(); i++) {
                JSONObject subJso = mealAr.getJSONObject(i);
                JSONObject jso2 = subJso.getJSONObject("CookBook");
                MealBean subBean = new MealBean();
                subBean.setMealName(jso2.getString("MEAL_NAME")); //菜式名称
                // Each item's price comes from that item's SUM_AMOUNT, while the order-level price
                // below comes from the CookBook SELL_PRICE.
                subBean.setMealPrice(subJso.getDouble("SUM_AMOUNT")); //价格
                subBean.setNumber(subJso.getInt("ORDER_NUM"));  //数量
                // These order-level fields are overwritten on each pass, so they end up holding
                // the last item's CookBook values.
                bean.setMealName(jso2.getString("MEAL_NAME"));
                bean.setEatDate(jso2.getString("SELL_DATE"));
                bean.setMealPrice(jso2.getDouble("SELL_PRICE"));
                bean.setMealType(jso2.getString("MEAL_TYPE_NAME"));
                subDatas.add(subBean);
            }
        }

        bean.setMealList(subDatas);
    }

    /**
     * 旧版的接口返回数据处理
     */
    public void dataFormatOld(MyOrderBean bean, JSONObject jso) throws JSONException {
        // A missing CookBook throws JSONException, which requestData catches and reports as a
        // data-format error.
        JSONObject subjso = jso.getJSONObject("CookBook");
        bean.setMealName(subjso.getString("MEAL_NAME"));  //菜名
        bean.setEatDate(subjso.getString("SELL_DATE")); //就餐日期
        bean.setDinnerType(subjso.getString("DINNER_TYPE_NAME"));// 就餐时间
        bean.setMealPrice(subjso.getDouble("SELL_PRICE")); //单价
        bean.setMealContent(subjso.getString("MEMO_TEXT")); //菜式备注
        bean.setMealType(subjso.getString("MEAL_TYPE_NAME"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * 输入原因 取消订单
     */

    private void showInputDialog(int position) {
        // The order id is read when the dialog opens, so the row that was tapped is captured
        // before the list can change.
        String orderid = datas.get(position).getOrderId();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_cancel, null);

        final EditText editText = (EditText) view.findViewById(R.id.ed_cancel_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("取消订单").setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String txt = editText.getText().toString();
                        // An AlertDialog button closes the dialog after onClick, so an empty
                        // reason shows the toast and the user has to tap the order again.
                        if (TextUtils.isEmpty(txt)) {
                            Toast.makeText(getContext(), "请输入取消原因", Toast.LENGTH_SHORT).show();
                        } else {
                            cancelOrder(orderid, txt);
                        }
                    }
                }
        ).show();
    }

    //取消 订单
    public void cancelOrder(String orderId, String memo) {
        FormBody.Builder builder = new FormBody.Builder();
        try {
            builder.add("MEAL_ORDER_ID", orderId);
            builder.add("MEMO_TEXT", memo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("测试 url", dataSource.cancelOrder);
        Log.d("测试 参数", orderId + "   " + memo);
        // The loading dialog is dismissed in both callbacks below, so it closes whether the cancel
        // succeeds or fails.
        LoadingDialog.show(getContext());
        dataSource.getStringDataPost(
                dataSource.cancelOrder,
                builder,
                new DataSource.StringCallBack() {
                    @Override
                    public void onWbsCallSuccess(JSONObject jsonObject) {
                        LoadingDialog.dismiss();
                        Log.d("测试 返回数据", jsonObject.toString());
                        // Tells the fragment whose mytype is 2 to reload so the cancelled order
                        // shows up there.
                        EventBus.getDefault().post(MSGS[2]);
                        if (getActivity() != null) {
                            Toast.makeText(getContext(), "订单取消成功", Toast.LENGTH_SHORT).show();
                        }
                        EventBus.getDefault().post(ServiceFragment.myRefresh);
                        // Reloads this list through onRefresh so the cancelled order is taken off
                        // the current page.
                        xRefreshView.startRefresh();
                    }

                    @Override
                    public void onWbsCallFailed(String error) {
                        LoadingDialog.dismiss();
                        Log.d("测试 返回出错", error);
                        if (getActivity() != null) {
                            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    @Override
    public void onItemClick(int position) {
        //取消订单 弹出提示输入取消原因
        showInputDialog(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The registration from onCreateView is removed when the view goes away, so a later
        // onCreateView can register again.
        EventBus.getDefault().unregister(this);
    }
}
