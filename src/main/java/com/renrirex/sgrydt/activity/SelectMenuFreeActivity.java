/*
 * Lets the user pick dishes for a fixed-price set meal and passes the picks on to order
 * confirmation. onCreate reads canteenId, time and meal from the intent. requestZXData then loads
 * the selection rules, and only after they parse do refreshData and requestData load the dishes
 * for that canteen, meal type and date. The adapter reports each quantity change to numberChange,
 * which rebuilds selectDatas and count and enables or greys out the confirm button against the
 * rule limits. Confirming sends selectDatas as JSON plus the fixed PRICE to OrderConfirmActivity2,
 * and a posted "OrderConfirmRefresh" event closes the screen.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.MenuFreeAdapter;
import com.renrirex.sgrydt.bean.CookbookBean;
import com.renrirex.sgrydt.bean.MealTypeBean;
import com.renrirex.sgrydt.bean.ZXRuleBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's NumberListener so that every quantity change in the list lands in
 * numberChange.
 */
public class SelectMenuFreeActivity extends IBaseToolbarActivity implements MenuFreeAdapter.NumberListener{
    private TextView tv_count;
    private TextView tv_totalprice;
    private TextView tv_btn_selectd;
    private TextView tv_remind;

    private ListView listView;
    private MenuFreeAdapter adapter;
    private LoadViewHelper mLoadViewHelper;
    private XRefreshView xRefreshView;

    /**
     * 页码
     */
    private int pageNum = 0;
    /**
     * One reused Toast for showToast, so a new message replaces the visible one instead of
     * queueing behind it.
     */
    private Toast toast;
    /**
     * Only ever set to false here, in refreshData. When it is true, onLoadMore shows a notice,
     * ends the load-more animation and turns pull-to-load off.
     */
    private boolean isLastPage;
    /**
     * Set once the loading dialog has been shown and not cleared in this class, so requestZXData
     * and requestData show LoadingDialog at most once per activity instance.
     */
    private boolean loadingShow;
    /**
     * Every dish loaded for the current canteen, meal type and date; each CookbookBean carries the
     * quantity the user set through the adapter.
     */
    private ArrayList<CookbookBean> datas;
    /**
     * Subset of datas with a quantity above zero, rebuilt by Calculation on each change and sent
     * to the next screen as JSON.
     */
    private ArrayList<CookbookBean> selectDatas;
    private String canteenId;
    private String date;
    private MealTypeBean mealTypeBean;
    private DataSource dataSource;
    private int count;//选择套餐的份数
    private int dhTotal = 0;
    private double totalPrice;//合计金额
    /**
     * Rule holder handed to the adapter in initData before the rules arrive; requestZXData fills
     * this same instance through its setters rather than replacing it.
     */
    private ZXRuleBean bean =new ZXRuleBean();
    /**
     * Rule limits copied from the rules response. They stay 0 until requestZXData succeeds, so
     * before then numberChange treats a quantity of 1 as over NUM_MAX.
     */
    private int SUM_MIN;
    private int SUM_MAX;
    private int S_MIN;
    private int S_MAX;
    private int D_MAX;
    private int D_MIN;
    private float PRICE;
    private int NUM_MAX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        // Registered here and unregistered in onDestroy, which bounds when onEventMainThread can
        // receive events.
        EventBus.getDefault().register(this);

        initView();
        initData();
        registerListener();

        // The rules load first, and their success handler calls refreshData, which is the only
        // path from onCreate that loads the dishes.
        requestZXData();
    }

    @Subscribe
    public void onEventMainThread(String event) {
        // Closes this screen when any part of the app posts this exact string on the default bus.
        if ("OrderConfirmRefresh".equals(event)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        datas = new ArrayList<>();
        selectDatas = new ArrayList<>();
        // The adapter is built over the same datas list, so adding to or clearing datas and then
        // calling notifyDataSetChanged is how the list view updates.
        adapter = new MenuFreeAdapter(this, datas,bean);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Expects the intent to carry extras with these keys. The same Bundle is reused and
        // extended later when the confirm screen is opened.
        Bundle bundle = this.getIntent().getExtras();
        canteenId = bundle.getString("canteenId");
        date = bundle.getString("time");
        mealTypeBean = (MealTypeBean) bundle.getSerializable("meal");
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        setTitle("菜品选择");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 监听事件
     */
    private void registerListener() {
        tv_btn_selectd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count is the total quantity from the last numberChange call, so 0 means nothing
                // has been picked yet.
                if (count==0){
                    showToast("请先选择套餐");
                }else{
                    int S = 0,ZS = 0;
                    // Sums the quantities of the picked 素菜 and 主食 dishes; only S is compared with
                    // the rules below.
                    for (int i = 0; i < selectDatas.size(); i++) {
                       if ((selectDatas.get(i).getMEAL_TYPE_NAME()).equals("素菜")){
                           S += selectDatas.get(i).getNumber();
                        }
                        if ((selectDatas.get(i).getMEAL_TYPE_NAME()).equals("主食")){
                            ZS += selectDatas.get(i).getNumber();
                        }
                    }
                    // Example: with S_MIN = 1 and only meat dishes picked, S is 0, a toast appears
                    // and the user stays on this screen.
                    if (S < S_MIN){
                        Toast.makeText(getApplicationContext(),"最少选择一种素菜",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reusing the incoming extras forwards canteenId, time and meal to
                    // OrderConfirmActivity2 along with the selection.
                    Bundle bundle = getIntent().getExtras();
                    bundle.putString("selectCook",new Gson().toJson(selectDatas));
                    // The price sent is the fixed set price from the rules, not a per-dish sum;
                    // 12.5 is sent as "12.50".
                    bundle.putString("totalPrice",new DecimalFormat("0.00").format(PRICE) );
                    Intent intent = new Intent(SelectMenuFreeActivity.this,OrderConfirmActivity2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The selection state is reset because the refresh reloads the rules and then
                // clears datas, and any old picks would no longer match the list.
                requestZXData();
                selectDatas.clear();
                tv_count.setText("已选：0" );
                tv_totalprice.setText("合计：￥0.00");
                count=0;
                totalPrice=0.0;


            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Further pages are requested only while isLastPage is false; each request first
                // increments pageNum.
                if (!isLastPage) {
                    pageNum++;
                    requestData();
                } else {
                    Toast.makeText(SelectMenuFreeActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        initTitleBar();

        tv_count = findViewById(R.id.tv_count);
        tv_totalprice = findViewById(R.id.tv_totalprice);
        tv_btn_selectd = findViewById(R.id.tv_btn_selectd);
        tv_remind = findViewById(R.id.tv_remind);

        listView = findViewById(R.id.listView);
        // LoadViewHelper wraps the list so that showEmptyView can swap an empty-state view in over
        // it.
        mLoadViewHelper = new LoadViewHelper(listView);
        xRefreshView = findViewById(R.id.xRefreshView);

        // Only pull-to-refresh starts enabled; pull-to-load stays off here and in refreshData.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedContent(true);
    }

    /**
     * 判断是否显示缺省页，并且更新xRefreshView状态
     */
    private void showEmptyView() {
        // Waits 300 ms before switching to the empty view; tapping that view re-enables refresh
        // and starts a new one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                mLoadViewHelper.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xRefreshView.setPullLoadEnable(false);
                        xRefreshView.setPullRefreshEnable(true);
                        xRefreshView.startRefresh();
                    }
                });
            }
        }, 300);
    }
    /**
     * 刷新数据
     */
    public void refreshData() {
        // Resets paging and empties the list before requesting, because requestData only appends
        // to datas; without the clear, a second refresh would list every dish twice.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(false);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    /**
     * 请求数据
     */
    public void requestData() {
        // Builds a GET query string of the form canteenId=…&dinnerType=…&dinnerDate=…, with the
        // values appended exactly as they are.
        final StringBuffer params=new StringBuffer();
        params.append("canteenId=")
                .append(canteenId)
                .append("&dinnerType=")
                .append(mealTypeBean.getDinnerType())
                .append("&dinnerDate=")
                .append(date);
        Log.d("测试 url", dataSource.getZXCookBookByCanTeen);
        Log.d("测试 参数", params.toString());
        if (!loadingShow) {
            LoadingDialog.show(this);
            loadingShow = true;
        }
        dataSource.getStringDataGet(dataSource.getZXCookBookByCanTeen, params.toString(), new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject obj) {
                Log.d("测试 返回数据", obj.toString());
                // The indicators are stopped and the dialog dismissed before parsing, so they end
                // even if parsing throws.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                LoadingDialog.dismiss();
                try {
                    // If data is missing or is not an array, getJSONArray throws and the catch
                    // shows the structure-error toast.
                    JSONArray array = obj.getJSONArray("data");
                    for (int i=0;i<array.length();i++){
                        CookbookBean bean = JsonUtils.String2Object(array.get(i).toString(), CookbookBean.class);
                        datas.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    Toast.makeText(SelectMenuFreeActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回出错", msg);
                Toast.makeText(SelectMenuFreeActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    public void requestZXData() {
        final StringBuffer params=new StringBuffer();
        Log.d("测试 url", dataSource.getZXRule);
        if (!loadingShow) {
            LoadingDialog.show(this);
            loadingShow = true;
        }
        // The rules call sends an empty parameter string.
        dataSource.getStringDataGet(dataSource.getZXRule, params.toString(), new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject obj) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", obj.toString());

                // Each limit is written to the shared bean for the adapter and to the matching
                // field used by numberChange and the confirm button. A missing or non-integer key
                // throws partway through, keeping the values set before it and skipping
                // refreshData, so no dishes load.
                try {
                    bean.setSUM_MIN(Integer.valueOf(obj.getInt("SUM_MIN")));
                    SUM_MIN =Integer.valueOf(obj.getInt("SUM_MIN"));
                    bean.setSUM_MAX(Integer.valueOf(obj.getInt("SUM_MAX")));
                    SUM_MAX =Integer.valueOf(obj.getInt("SUM_MAX"));
                    bean.setS_MIN(Integer.valueOf(obj.getInt("S_MIN")));
                    S_MIN =Integer.valueOf(obj.getInt("S_MIN"));
                    bean.setS_MAX(Integer.valueOf(obj.getInt("S_MAX")));
                    S_MAX =Integer.valueOf(obj.getInt("S_MAX"));
                    bean.setD_MIN(Integer.valueOf(obj.getInt("D_MIN")));
                    D_MIN =Integer.valueOf(obj.getInt("D_MIN"));
                    bean.setD_MAX(Integer.valueOf(obj.getInt("D_MAX")));
                    D_MAX =Integer.valueOf(obj.getInt("D_MAX"));
                    // PRICE is read as text and parsed to a float; for example, "12.5" gives
                    // 12.5f.
                    PRICE =Float.parseFloat(obj.getString("PRICE"));
                    NUM_MAX =Integer.valueOf(obj.getInt("NUM_MAX"));
                    bean.setNUM_MAX(Integer.valueOf(obj.getInt("NUM_MAX")));

                    Log.i("sum_min",""+SUM_MIN+SUM_MAX+S_MIN+S_MAX+D_MIN+D_MAX+PRICE);

                    // Dishes are requested only after the rules have parsed, so the limits are in
                    // place before the user can pick.
                    refreshData();
                } catch (Exception e) {
                    xRefreshView.stopRefresh();
                    Toast.makeText(SelectMenuFreeActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String msg) {
                LoadingDialog.dismiss();
                xRefreshView.stopRefresh();
                Toast.makeText(SelectMenuFreeActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, true);
    }
    /**
     * 选择获取数量
     */
    @Override
    public void numberChange() {
        boolean money = CalculationGZ();

        // Calculation also rebuilds selectDatas, so the selection stays current even when a check
        // below returns early.
        this.count = Calculation();

        // D counts 大荤, S counts 素菜 and ZS counts 副荤 quantities; dishes in other categories add to
        // none of them.
        int D=0,S=0,ZS=0;

        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getMEAL_TYPE_NAME().equals("大荤")){
                D += datas.get(i).getNumber();
            }else if (datas.get(i).getMEAL_TYPE_NAME().equals("素菜")){
                S += datas.get(i).getNumber();
            }else if (datas.get(i).getMEAL_TYPE_NAME().equals("副荤")){
                ZS += datas.get(i).getNumber();
            }

                // The per-dish and total checks run inside the loop on running sums. The first
                // dish that breaks a limit greys out the button and returns, and the counter and
                // price labels are left unchanged.
                if (datas.get(i).getNumber() > NUM_MAX) {
                    Toast.makeText(getApplicationContext(), "菜品最多选择一种", Toast.LENGTH_SHORT).show();
                    tv_btn_selectd.setBackgroundResource(R.color.text_color_9f);
                    tv_btn_selectd.setEnabled(false);
                    return;
                } else {
                    tv_btn_selectd.setEnabled(true);
                    // Example: with SUM_MAX = 4 and counted quantities 2, 1, 2 in list order, the
                    // running total reaches 5 at the third dish, and the check fails there.
                    int total = D + S + ZS;
                    if (total > SUM_MAX) {
                        tv_remind.setVisibility(View.VISIBLE);
                        showToast("最多选" + SUM_MAX + "个菜品，现已超出");
                        tv_btn_selectd.setBackgroundResource(R.color.text_color_9f);
                        tv_btn_selectd.setEnabled(false);
                        return;
                    } else {
                        tv_remind.setVisibility(View.GONE);
                        tv_btn_selectd.setEnabled(true);
                        tv_btn_selectd.setBackgroundResource(R.drawable.selected_btn_bg);
                    }
                }
        }
        Log.i("菜品判断","大荤："+ D + "素菜:" + S+"副荤:"+ZS);
            // The category limits are checked after every dish has been summed. Each passing check
            // re-enables the button, so it ends enabled only if no check returns early.
            if (D > D_MAX) {
                Toast.makeText(getApplicationContext(), "大荤最多选一种", Toast.LENGTH_SHORT).show();
                tv_btn_selectd.setBackgroundResource(R.color.text_color_9f);
                tv_btn_selectd.setEnabled(false);
                return;

            } else {
                tv_btn_selectd.setBackgroundResource(R.drawable.selected_btn_bg);
                tv_btn_selectd.setEnabled(true);
            }
            if (S > S_MAX) {
                Toast.makeText(getApplicationContext(), "素菜最多选两种", Toast.LENGTH_SHORT).show();
                tv_btn_selectd.setBackgroundResource(R.color.text_color_9f);
                tv_btn_selectd.setEnabled(false);
                return;
            } else {
                tv_btn_selectd.setBackgroundResource(R.drawable.selected_btn_bg);
                tv_btn_selectd.setEnabled(true);
            }
            // When any 大荤 is picked, more than two 副荤 are rejected; this bound is fixed in code
            // and is not read from the rules.
            if (D > 0 && ZS > 2) {
                Toast.makeText(getApplicationContext(), "已选大荤，副荤最多为两种", Toast.LENGTH_SHORT).show();
                tv_btn_selectd.setBackgroundResource(R.color.text_color_9f);
                tv_btn_selectd.setEnabled(false);
                return;
            }

        tv_count.setText("已选：" + count);
        // The total shown is the fixed rule PRICE printed as a float, so 12.5 shows as 合计：￥12.5,
        // not a sum of the dish prices.
        tv_totalprice.setText("合计：￥" + PRICE );
    }

    /**
     * 查询选择的份数
     *
     * @return count
     */
    public int Calculation() {
        // Sums the quantities of all loaded dishes and refills selectDatas with those above zero;
        // for example, quantities 1, 0, 2 give a count of 3 and two selected dishes.
        int count = 0;
        selectDatas.clear();
        if (datas == null) {
            return 0;
        }
        for (int i = 0; i < datas.size(); i++) {
            count += datas.get(i).getNumber();
            if (datas.get(i).getNumber() >0){
                selectDatas.add(datas.get(i));
            }
        }
        return count;
    }

    /**
     * 是否满足规则
     */
    public boolean CalculationGZ() {
        // Returns true whenever datas exists, whatever the picks are.
        if (datas == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 合计
     */
    public String CalculationTotal() {
        // Adds quantity times SELL_PRICE over all dishes, stores the sum in totalPrice and formats
        // it with two decimals; for example, 2 × 3.5 + 1 × 4 gives "11.00".
        double price = 0.0;
        if (datas == null) {
            return "0";
        }
        for (int i = 0; i < datas.size(); i++) {
            price += datas.get(i).getNumber() * datas.get(i).getSELL_PRICE();
        }
        totalPrice = price;
        return new DecimalFormat("0.00").format(price);
    }

    /**
     * Toast提示
     *
     * @param msg 提示语句
     */
    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_menu_free;
    }
}
