/*
 * Shows one user's meal orders as a paged list filtered by a status derived from mytype, and lets
 * the user cancel an order by tapping it. Pull-to-refresh and load-more on the XRefreshView call
 * refreshData and requestData. Those fetch pages with a GET request and append the parsed
 * MyOrderBean rows to datas, the list the adapter displays. refreshData and the success callback
 * share refreshGen, so a page that answers after a newer refresh is dropped. Cancelling posts a
 * form to one of two URLs, then broadcasts refresh strings over EventBus; every instance whose
 * MSGS entry matches a string reloads itself.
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
import com.renrirex.sgrydt.adapter.MyOrderAdapter2;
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
 * 餐饮服务--（个人中心）我的订单
 */
@SuppressLint("ValidFragment")
public class PendingOrderFragment2 extends Fragment implements MyOrderAdapter2.OnItemClickListener {

    //<editor-fold desc="标识常量">
    public int mytype;//列表类型，作为 MSGS 的下标
    /**
     * A page with fewer items than this marks the end of the list; the query string in requestData
     * writes the same size as the literal 10 rather than reading this field.
     */
    public final int pageSize = 10;
    /**
     * Indexed by mytype, so mytype has to be 0, 1 or 2. The string at that index is the EventBus
     * event that makes this instance refresh, and MSGS[2] is posted after every successful cancel.
     */
    public final String[] MSGS = {"PendingOrderFragmentRefresh1", "PendingOrderFragmentRefresh2", "PendingOrderFragmentRefresh3"};
    //</editor-fold>

    //<editor-fold desc="UI变量">
    private ListView listView;
    private XRefreshView xRefreshView;//下拉自定义控件
    private LoadViewHelper mLoadViewHelper;//加载帮助类
    //</editor-fold>

    //<editor-fold desc="数据变量">
    private int pageNum = 0;//请求页数
    /**
     * Set when a page comes back shorter than pageSize and cleared by refreshData; while it is
     * true, load-more only shows a toast and turns itself off.
     */
    private boolean isLastPage;//列表是否加载完的标志
    /**
     * Each request captures the value at send time, and its success callback returns early if the
     * value has changed since.
     */
    private int refreshGen;//每次刷新递增，用于丢弃旧请求的返回

    /**
     * The adapter holds this same list, so the list view updates by changing this list and then
     * calling notifyDataSetChanged.
     */
    private ArrayList<MyOrderBean> datas;
    private MyOrderAdapter2 adapter;
    private DataSource dataSource;
    /**
     * Chosen on each call in cancelOrder from the order's cook type.
     */
    private String cancelOrderUrl;
    //</editor-fold>

    //系统重建时使用，mytype 从 arguments 取回
    public PendingOrderFragment2() {
    }

    /**
     * Stores mytype in the arguments bundle as well as the field, because onCreateView reads it
     * back from the bundle; a fragment the system recreates with the no-argument constructor gets
     * it the same way.
     */
    @SuppressLint("ValidFragment")
    public PendingOrderFragment2(int mytype) {
        this.mytype = mytype;
        Bundle args = new Bundle();
        args.putInt("mytype", mytype);
        setArguments(args);
    }


    /**
     * initView has to run before initData, because initData attaches the adapter to the listView
     * that initView looks up. startRefresh then loads the first page through the listener's
     * onRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pending_order, container, false);
        // The fragment needs a "mytype" argument; without an arguments bundle this line fails.
        mytype = getArguments().getInt("mytype");

        //EventBus注册
        EventBus.getDefault().register(this);

        dataSource = new DataSource();
        initView(view);
        initData();

        xRefreshView.startRefresh();

        return view;
    }

    //<editor-fold desc="EventBus事件处理">
    @Subscribe
    public void onEventMainThread(String msg) {
        // Events meant for the other list types are ignored; a matching event reloads this list
        // from page 0.
        if (MSGS[mytype].equals(msg)) refreshData();
    }
    //</editor-fold>

    //<editor-fold desc="初始化UI数据">
    private void initData() {
        datas = new ArrayList<>();
        adapter = new MyOrderAdapter2(getContext(), datas, mytype);
        // Item clicks come back through onItemClick, which opens the cancel dialog for that row.
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);

        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);//是否支持下拉刷新
        xRefreshView.setPullLoadEnable(true);//是否支持加载更多
        xRefreshView.setPinnedContent(true);//ListView数据添加完成后数据定格

        //下拉刷新监听事件
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {

                // pageNum is advanced before the request, and a failed request steps it back. For
                // example, if loading page 2 fails, pageNum returns to 1 and the next load-more
                // asks for page 2 again.
                if (!isLastPage) {
                    pageNum++;
                    requestData();
                } else {
                    Toast.makeText(getActivity(), "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);//关闭加载更多
                }

            }
        });
    }

    //</editor-fold>

    //<editor-fold desc="列表空白界面">
    private void showEmptyView() {

        // Waits 300 ms before swapping in the empty view. Tapping the empty view turns both
        // gestures back on and starts a new refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);//可下拉刷新
                xRefreshView.setPullLoadEnable(false);//关闭加载更多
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
    //</editor-fold>

    //<editor-fold desc="刷新数据">
    public void refreshData() {
        // Starts again from page 0 and turns load-more back on, since it is switched off once the
        // last page has been reached.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        // Clearing before the request means the list is empty until the response arrives;
        // replies to requests made before this are ignored.
        refreshGen++;
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }
    //</editor-fold>

    //<editor-fold desc="请求数据">
    public void requestData() {

        String uid = SharedPrefUtil.getUserId(getContext());
        //类型 2 查询状态 Z，其余直接使用类型值
        String orderStatus = mytype == 2 ? "Z" : mytype + "";

        // 请求接口参数
        String param = "loginId=" + uid + "&pageSize=10&currpage=" + pageNum + "&status=" + orderStatus;
        Log.d("测试 url", dataSource.getOrdersNew);
        Log.d("测试 参数", param);
        // Captured so the callback can tell whether a refresh started after this request was sent.
        final int gen = refreshGen;

        dataSource.getStringDataGet(dataSource.getOrdersNew, param, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject responseObject) {
                // A reply to an outdated request stops here without touching the indicators,
                // leaving them to the newer request.
                if (gen != refreshGen) return;

                // Both indicators are stopped because this one callback serves both
                // pull-to-refresh and load-more.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();

                Log.d("测试 返回数据", responseObject.toString());
                try {
                    // If PageList or a required field of any item is missing, control jumps to the
                    // catch, which shows a toast.
                    JSONArray array = responseObject.getJSONArray("PageList");
                    // restore puts the list back in place of any empty view shown earlier.
                    mLoadViewHelper.restore();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        MyOrderBean myOrderBean = new MyOrderBean();
                        myOrderBean.setCancelText(object.getString("MEMO_TEXT"));
                        myOrderBean.setOrderDate(object.getString("ORDER_TIME"));
                        myOrderBean.setTotalPrice(object.getDouble("SUM_AMOUNT"));
                        myOrderBean.setMealNumber(object.getInt("ORDER_NUM"));
                        myOrderBean.setOrderId(object.getString("MEAL_ORDER_ID"));


                        //COOKBOOK_TYPE 为 2 时按新格式解析，否则按旧格式解析
                        if (!object.isNull("COOKBOOK_TYPE") && "2".equals(object.getString("COOKBOOK_TYPE"))) {
                            // In the new format an order carries several dishes in ListItems; the
                            // old format reads a single CookBook object.
                            dataFormatNew(myOrderBean, object);
                            // cancelOrder later uses this flag to choose cancelOrderNew over
                            // cancelOrder.
                            myOrderBean.setCookType(true);
                        } else {
                            dataFormatOld(myOrderBean,  object);
                            myOrderBean.setCookType(false);
                        }

                        // optJSONObject returns null when WorkPoint is missing or null, so such
                        // an order is kept without a sub point.
                        JSONObject jsonWork = object.optJSONObject("WorkPoint");
                        if (jsonWork != null) {
                            myOrderBean.setSubPoint(jsonWork.getString("POINT_NAME"));
                        }

                        datas.add(myOrderBean);
                    }

                    // Example with pageSize 10: a page of 7 items sets isLastPage, so the next
                    // load-more only shows the toast. A full page of 10 leaves it false, and the
                    // next load-more sends one more request, which may return nothing.
                    if (array.length() < pageSize) isLastPage = true;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // The reply can arrive after the fragment has detached, so the toast is shown
                    // only while an activity is attached.
                    if (getActivity() != null) {
                        Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onWbsCallFailed(String errorMsg) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                // Undoes the increment from onLoadMore so the same page is requested next time; on
                // page 0 there is nothing to undo.
                if (pageNum > 0) {
                    pageNum--;
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    Log.d("测试 返回出错", errorMsg);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, true);
    }
    //</editor-fold>

    //<editor-fold desc="数据格式化--新版">
    public void dataFormatNew(MyOrderBean myOrderBean,JSONObject object) throws JSONException {

        // In this format the dinner type comes from the order itself, while dataFormatOld reads it
        // from CookBook.
        myOrderBean.setDinnerType(object.getString("DINNER_TYPE_NAME"));
        // This local list hides the field of the same name; it holds only the dishes of this one
        // order.
        ArrayList<MealBean> datas = new ArrayList<>();//一订单多菜品
        //获取订单下多菜品列表
        if (!object.isNull("ListItems")) {
            JSONArray arr = object.getJSONArray("ListItems");

            for (int j = 0; j < arr.length(); j++) {
                JSONObject o = arr.getJSONObject(j);

                JSONObject cookbookObj = o.getJSONObject("CookBook");

                // 点餐数据单元
                MealBean meal = new MealBean();
                meal.setMealName(cookbookObj.getString("MEAL_NAME"));
                // Each dish's amount and count come from its list item, while the unit price set
                // on the order below comes from CookBook.
                meal.setMealPrice(o.getDouble("SUM_AMOUNT"));
                meal.setNumber(o.getInt("ORDER_NUM"));

                // 订单数据：每次循环覆盖，最终保留最后一个菜品
                myOrderBean.setMealName(cookbookObj.getString("MEAL_NAME"));
                // For an order whose dishes are A then B, the order ends up with B's name, date,
                // price and type.
                myOrderBean.setEatDate(cookbookObj.getString("SELL_DATE"));
                myOrderBean.setMealPrice(cookbookObj.getDouble("SELL_PRICE"));//单价
                myOrderBean.setMealType(cookbookObj.getString("MEAL_TYPE_NAME"));

                datas.add(meal);
            }
        }

        myOrderBean.setMealList(datas);
    }
    //</editor-fold>

    //<editor-fold desc="数据格式化--旧版">
    public void dataFormatOld(MyOrderBean myOrderBean,  JSONObject object) throws JSONException {
        // Requires a CookBook object; without one a JSONException reaches the catch in
        // requestData, which shows a toast.
        JSONObject cookbookObj = object.getJSONObject("CookBook");
        myOrderBean.setMealName(cookbookObj.getString("MEAL_NAME"));
        myOrderBean.setEatDate(cookbookObj.getString("SELL_DATE"));
        myOrderBean.setDinnerType(cookbookObj.getString("DINNER_TYPE_NAME"));
        myOrderBean.setMealPrice(cookbookObj.getDouble("SELL_PRICE"));//单价
        myOrderBean.setMealContent(cookbookObj.getString("MEMO_TEXT"));
        myOrderBean.setMealType(cookbookObj.getString("MEAL_TYPE_NAME"));
    }
    //</editor-fold>

    //<editor-fold desc="重写Fragment生命周期">
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //</editor-fold>

    //<editor-fold desc="取消订单">
    private void showInputDialog(final int position) {
        // The order id and cancel type are both read when the dialog opens, so a refresh in
        // between does not change which order is cancelled.
        final String orderid = datas.get(position).getOrderId();
        final Boolean isNew = datas.get(position).isCookType();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the dialog supplies its own container for the view.
        View view = inflater.inflate(R.layout.dialog_input_cancel, null);
        final EditText editText = (EditText) view.findViewById(R.id.ed_cancel_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("取消订单")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = editText.getText().toString();
                        // An empty reason only shows a toast; the dialog still closes, because the
                        // positive button dismisses it.
                        if (TextUtils.isEmpty(reason)) {
                            Toast.makeText(getContext(), "请输入取消原因", Toast.LENGTH_SHORT).show();
                        } else {
                            cancelOrder(orderid, reason, isNew);
                        }
                    }
                })
                .show();
    }

    /**
     * Sends the order id and reason as a form POST and shows LoadingDialog until one of the
     * callbacks dismisses it.
     */
    public void cancelOrder(String orderid, String reason, Boolean isNew) {
        FormBody.Builder paramBuilder = new FormBody.Builder();
        try {
            paramBuilder.add("MEAL_ORDER_ID", orderid);
            paramBuilder.add("MEMO_TEXT", reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("测试 url", dataSource.cancelOrderNew);
        Log.d("测试 参数", orderid + "   " + reason);

        LoadingDialog.show(getContext());
        if (isNew){
            cancelOrderUrl = dataSource.cancelOrderNew;
        }else {
            cancelOrderUrl = dataSource.cancelOrder;
        }
        dataSource.getStringDataPost(cancelOrderUrl, paramBuilder, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject responseObject) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", responseObject.toString());
                // Posting MSGS[2] reloads the list whose mytype is 2, whichever list did the
                // cancelling. ServiceFragment.myRefresh then notifies other screens, and this
                // instance restarts its own refresh.
                EventBus.getDefault().post(MSGS[2]);
                if (getActivity() != null) {
                    Toast.makeText(getContext(), "订单取消成功", Toast.LENGTH_SHORT).show();
                }
                //通知其它列表刷新
                EventBus.getDefault().post(ServiceFragment.myRefresh);
                xRefreshView.startRefresh();
            }

            @Override
            public void onWbsCallFailed(String errorMsg) {
                LoadingDialog.dismiss();
                Log.d("测试 返回出错", errorMsg);
                if (getActivity() != null) {
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    //</editor-fold>

    @Override
    public void onItemClick(int position) {
        // The position indexes datas, the same list the adapter displays.
        showInputDialog(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
