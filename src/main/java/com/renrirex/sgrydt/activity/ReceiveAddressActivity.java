/*
 * Shows the list of places fetched from dataSource.getAllWSPlace in a pull-to-refresh list and
 * opens a detail screen for the tapped one. onCreate builds the views, wires the refresh and click
 * listeners, creates the backing list and adapter, then starts a refresh. The refresh listener
 * empties the list and calls requestData, whose callback appends the parsed JSON items and
 * notifies the adapter. The isLastPage flag, set after each successful reply, decides whether a
 * later pull-up fetches again or only reports the end.
 */
package com.renrirex.sgrydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.loadview.LoadViewHelper;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.ReceiveAddressAdapter;
import com.renrirex.sgrydt.bean.ReceiveAddressBean;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveAddressActivity extends IBaseToolbarActivity
{

    private ListView              listView;
    private XRefreshView          xRefreshView;
    private DataSource            dataSource;
    public final int              pageSize     = 10;
    private int                   pageNum      = 0;
    private ReceiveAddressAdapter adapter;
    private ArrayList<ReceiveAddressBean> datas;
    /**
     * Set true after every parsed reply, and only refreshData clears it, so after the first
     * successful load each pull-up ends in the end-of-list branch instead of sending a request.
     */
    private boolean               isLastPage   = false;
    private LoadViewHelper        mLoadViewHelper;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        dataSource = new DataSource();
        initView();
        initLienter();
        initData();
        // Must come after initData: startRefresh triggers the listener's onRefresh and so
        // refreshData, which clears datas and notifies adapter, both still null before initData
        // runs.
        xRefreshView.startRefresh();
    }
    
    private void initView()
    {
        initTitleBar();
        listView = (ListView) findViewById(R.id.listView);
        mLoadViewHelper = new LoadViewHelper(listView);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedContent(true);
        
    }
    
    public void refreshData()
    {
        // Resets paging and turns pull-up back on, since the end-of-list branch of onLoadMore
        // switches it off, then empties and redraws the list before fetching so old rows don't sit
        // beside the new ones.
        isLastPage = false;
        pageNum = 0;
        xRefreshView.setPullLoadEnable(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }
    
    private void initLienter()
    {
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshData();
            }
            
            @Override
            public void onLoadMore(boolean isSilence)
            {
                if (!isLastPage) {
                    pageNum++;
                    requestData();
                }
                else {
                    // No request is sent on this path, so stopLoadMore must be called here or the
                    // load-more indicator keeps spinning; pull-up stays disabled until the next
                    // refreshData.
                    Toast.makeText(ReceiveAddressActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.setPullLoadEnable(false);
                }
                
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(ReceiveAddressActivity.this,ReceiveAddressDetailActivity.class);
                // position indexes datas, the list handed to the adapter; the bean goes as a
                // Serializable extra under the key "data", which ReceiveAddressDetailActivity
                // reads back.
                intent.putExtra("data", (Serializable)datas.get(position));
                startActivity(intent);
            }
          
            });
    }
    
    
    
    
    private void initData()
    {
        datas = new ArrayList<>();
        adapter = new ReceiveAddressAdapter(this, datas);
        listView.setAdapter(adapter);
    }
    
    public void requestData()
    {
        Log.d("测试 url", dataSource.getAllWSPlace);    
        // Sends a GET with an empty parameter string; both callbacks stop the refresh and
        // load-more indicators first, so neither spinner stays visible whatever the outcome.
        dataSource.getStringDataGet(dataSource.getAllWSPlace, "", new DataSource.StringCallBack()
        {
            @Override
            public void onWbsCallSuccess(JSONObject response)
            {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", response.toString());
                try
                {
                    JSONArray array=response.getJSONArray("data");
                    for(int i=0;i<array.length();i++)
                    {
                        ReceiveAddressBean item =(ReceiveAddressBean) JsonUtils.String2Object(((JSONObject)array.get(i)).toString(), ReceiveAddressBean.class);
                        // Items are appended rather than replacing datas, so the list must be
                        // cleared beforehand, as refreshData does.
                        datas.add(item);
                    }
                    // GetAllWSPlace takes no page and answers every point at once, so one reply
                    // is the whole list and the next pull-up only says so.
                    isLastPage =true;
                    adapter.notifyDataSetChanged();
                }
                catch(Exception e)
                {
                    
                    // Any parse or cast error, for example a missing "data" key, ends here;
                    // isLastPage stays false, so a pull-up can try again.
                    Toast.makeText(ReceiveAddressActivity.this,"数据结构错误",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
               
            }
            
            @Override
            public void onWbsCallFailed(String errMsg)
            {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回出错", errMsg);
                Toast.makeText(ReceiveAddressActivity.this,errMsg,Toast.LENGTH_LONG).show();
            }
        },true);
    }
    
    public void initTitleBar()
    {
        setTitle("衣物收发点");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_wash;
    }
    
}
