/*
 * Shows the dishes for the canteen, meal type and date passed in the launching intent as a
 * pull-to-refresh list, lets the user set quantities, and passes the chosen dishes and their total
 * to the order confirmation screen. onCreate runs its steps in order: views are found, the adapter
 * and intent values are set up, listeners are attached, and only then is the first request sent.
 * Fetched dishes are appended to datas. Each quantity change reported by the adapter goes through
 * numberChange, which rebuilds selectDatas, count and totalPrice from datas. The activity
 * registers with EventBus for its whole lifetime.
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
import com.renrirex.sgrydt.adapter.MenuAdapter;
import com.renrirex.sgrydt.bean.CookbookBean;
import com.renrirex.sgrydt.bean.MealTypeBean;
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

public class SelectMenuActivity extends IBaseToolbarActivity implements MenuAdapter.NumberListener {

    private ListView listView;

    /**
     * List given to the adapter that holds every dish loaded so far; the code here calls
     * notifyDataSetChanged after each change to it.
     */
    private ArrayList<CookbookBean> datas;

    /**
     * Rebuilt by Calculation on every quantity change, so it only holds dishes whose number is
     * above zero.
     */
    private ArrayList<CookbookBean> selectDatas; //被点击的实体

    private MenuAdapter adapter;

    //加载中
    private LoadViewHelper mLoadViewHelper;
    private XRefreshView xRefreshView;
    /**
     * Set back to 0 by refreshData and raised by one on each load-more.
     */
    private int pageNum = 0;
    private boolean isLastPage;

    private DataSource dataSource;

    /**
     * Once the first requestData sets this, it stays true, so later requests skip showing
     * LoadingDialog, though each response still dismisses it.
     */
    private boolean loadingShow;

    private TextView tv_count; //菜品数量 右小

    private TextView tv_totalprice; //总价 右大

    private TextView tv_btn_selectd; //底部 已选

    private int count; //上面数量

    /**
     * Written as a side effect of CalculationTotal and sent with two decimals when the selection
     * is confirmed.
     */
    private double totalPrice; //上面总价

    private String date; //日期

    private MealTypeBean mealTypeBean; //餐别实体

    private String canteenId; //食堂id


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before initData because initData hands the adapter to listView.
        // requestData comes last because it reads canteenId, date and mealTypeBean, which initData
        // sets.
        super.onCreate(savedInstanceState);
        dataSource = new DataSource();
        EventBus.getDefault().register(this);
        initView();
        initData();
        registerListener();
        requestData();
    }

    /**
     * The confirm flow posts this string so that this screen closes once an order is placed.
     */
    @Subscribe
    public void onEventMainThread(String msg){
        if("OrderConfirmRefresh".equals(msg)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The intent must carry extras with the keys canteenId, time and meal, or the lookups below
     * fail.
     */
    private void initData(){
        datas = new ArrayList<>();
        selectDatas = new ArrayList<>();
        adapter = new MenuAdapter(this, datas);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();
        canteenId = bundle.getString("canteenId");
        date = bundle.getString("time");
        mealTypeBean = (MealTypeBean) bundle.getSerializable("meal");
    }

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

    private void registerListener(){
        tv_btn_selectd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count only changes through numberChange or a refresh, so it is zero until a
                // quantity is raised.
                if(count == 0){
                    showToast("请先选择套餐");
                    return;
                }
                // Reuses the launching extras so canteenId, time and meal reach the confirm screen
                // together with the JSON of the selected beans and the total, for example 12.5
                // formatted as "12.50".
                Bundle bundle = getIntent().getExtras();
                bundle.putString("selectCook",new Gson().toJson(selectDatas)); //选中的菜品
                bundle.putString("totalPrice",new DecimalFormat("0.00").format(totalPrice)); //选中的菜品总价
                Intent intent = new Intent(SelectMenuActivity.this, OrderConfirmActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshData empties datas, so the selection and the bottom labels are reset here
                // as well, keeping them in line with the reloaded list.
                refreshData();
                selectDatas.clear();

                tv_count.setText("0份");
                tv_totalprice.setText("合计：￥0.00");
                count = 0;
                totalPrice = 0;
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Without the last page, the next page is requested and its rows are appended to
                // datas.
                if (!isLastPage) {
                    pageNum += 1;
                    requestData();
                } else {
                    Toast.makeText(SelectMenuActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }


    private void initView() {
        initTitleBar();

        tv_count = (TextView)findViewById(R.id.tv_count);
        tv_totalprice = (TextView)findViewById(R.id.tv_totalprice);
        tv_btn_selectd = (TextView)findViewById(R.id.tv_btn_selectd);

        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);

        xRefreshView = findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedContent(true); //设置刷新标题头部不随刷新移动而移动,类似qq

    }

    /**
    * *   显示加载空页面
    * */
    private void showEmptyView() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                xRefreshView.setPullRefreshEnable(true);
                xRefreshView.setPullLoadEnable(false);
                // 显示加载无数据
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
     * Clears the old rows before the request so the reloaded page replaces them instead of being
     * appended after them.
     */
    public void refreshData() {
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(false);

        datas.clear();
        adapter.notifyDataSetChanged();

        requestData();

    }


    /**
     * Builds a plain query string from the intent values. On success, each object in the
     * response's data array becomes a CookbookBean appended to datas. On failure, the response
     * body is shown as a toast.
     */
    public void requestData(){
        String url = dataSource.getCookBook;
        String params = "canteenId="+canteenId+"&dinnerType="+mealTypeBean.getDinnerType()+"&dinnerDate="+date; //传递参数
        Log.d("测试 url",dataSource.getCookBook);
        Log.d("测试 参数",params.toString());

        if(!loadingShow){
            LoadingDialog.show(this);
            loadingShow = true;
        }
        dataSource.getStringDataGet(url, params, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject responseBodyJsonObj) {
                Log.d("测试 返回数据",responseBodyJsonObj.toString());

                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                LoadingDialog.dismiss();
                try {
                    // A missing data array or a bean that cannot be parsed ends up in the catch
                    // block; beans added before the error stay in datas.
                    JSONArray data = responseBodyJsonObj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject items = (JSONObject) data.get(i);
                        CookbookBean bean = (CookbookBean) JsonUtils.String2Object(items.toString(),CookbookBean.class);
                        datas.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    Toast.makeText(SelectMenuActivity.this, "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String responseBody) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                LoadingDialog.dismiss();
                Log.d("测试 返回出错",responseBody);
                Toast.makeText(SelectMenuActivity.this, responseBody, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    @Override
    public void numberChange() {
        count = Calculation();
        tv_count.setText(count+"份");
        tv_totalprice.setText("合计：￥"+CalculationTotal());
    }

    /**
     * Adds up each dish's number. For quantities 2, 0 and 1, it returns 3 and leaves the first and
     * third dishes in selectDatas.
     */
    public int Calculation(){
        // Clearing first stops a dish from being listed twice, or from staying selected after its
        // number drops back to zero.
        selectDatas.clear(); //每次点击+ －都先清空被点击的集合

        if(datas == null){
            return 0;
        }
        int count = 0;
        for(int i = 0;i < datas.size();i++){
            count = count + datas.get(i).getNumber();
            if(datas.get(i).getNumber() >0){
                selectDatas.add(datas.get(i)); //将选中的加入集合
            }
        }
        return count;
    }

    /**
     * Adds number times SELL_PRICE for every dish. For 2 × 8.5 and 1 × 6, the total is 23.0, which
     * is returned as "23.00". When datas is null it returns the bare "0".
     */
    public String CalculationTotal(){
        if(datas == null){
            return "0";
        }
        double count = 0;
        for(int i = 0;i < datas.size();i++){
            count = count + datas.get(i).getNumber()*datas.get(i).getSELL_PRICE();
        }
        totalPrice = count;
        return new DecimalFormat("0.00").format(count);

    }

    /**
     * Short-duration toast helper, used by the confirm button's empty-selection check.
     */
    public void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

}
