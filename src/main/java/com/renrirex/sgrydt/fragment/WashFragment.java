/*
 * Builds a laundry service home screen with a user header from the UserInfo singleton, a menu
 * grid, two QR entry buttons and a short list of recent wash records. onCreateView wires the
 * views, then initData fills the grid and list and calls requestData1. requestData1 loads the
 * avatar and asks the catering-user endpoint whether the user may manage wash stations, and after
 * any success it calls requestData, which fetches one page of wash records. Pull-to-refresh clears
 * the list and calls only requestData, and load-more is turned off. A first connection failure in
 * requestData1 can set a shared BaseDataSource flag and retry once.
 */
package com.renrirex.sgrydt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.ReceiveAddressActivity;
import com.renrirex.sgrydt.activity.WashActivity;
import com.renrirex.sgrydt.activity.WashEwmActivity;
import com.renrirex.sgrydt.activity.WashStateActivity;
import com.renrirex.sgrydt.adapter.MainMenuGridAdapter;
import com.renrirex.sgrydt.adapter.WashRecordAdapter;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.bean.WashRecordBean;
import com.renrirex.sgrydt.datasource.BaseDataSource;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.GlideImgManager;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.renrirex.sgrydt.view.MGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WashFragment extends Fragment {
    private XRefreshView xRefreshView;
    private XScrollView scrollView;
    private RecyclerView recyclerView;
    private DataSource dataSource;
    private ImageView img_userIcon ;
    private TextView titleTv, tv_userName, tv_userId,tv_notice,department;
    private WashRecordAdapter adapter;
    /**
     * Shared with the adapter: requestData appends to it and refreshData clears it.
     */
    private ArrayList<WashRecordBean> datas;

    //二维码
    private LinearLayout ll_toermweima,ll_wash_qu,ll_wash_xi;

    private UserInfo userInfo ;
    private MGridView workMenuGrid;
    private MainMenuGridAdapter workMenuAdapter;
    /**
     * Starts with two items; requestData1 may append a third, and the whole list is passed to
     * replaceDataList each time.
     */
    private List<MainMenuGridAdapter.MenuItemData> workMenuList;
    private String empId;
    private ListView listView;

    public static WashFragment newInstance() {
        WashFragment fragment = new WashFragment();
        return (fragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wash, container, false);
        dataSource = new DataSource();
        userInfo = UserInfo.getInstance();
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        scrollView = (XScrollView) view.findViewById(R.id.xScrollView);
        titleTv =  (TextView)view.findViewById(R.id.tv_title);
        titleTv.setText("洗衣服务");
        img_userIcon =(ImageView) view.findViewById(R.id.image_head);
        department =(TextView)view.findViewById(R.id.department);
        tv_userName = (TextView) view.findViewById(R.id.name);
        tv_userId = (TextView) view.findViewById(R.id.user_id);
        ll_toermweima =(LinearLayout)view.findViewById(R.id.layout_toermweima);
        workMenuGrid = (MGridView) view.findViewById(R.id.grid_work_menu);
        ll_wash_qu=(LinearLayout)view.findViewById(R.id.ll_wash_qu);
        ll_wash_xi=(LinearLayout)view.findViewById(R.id.ll_wash_xi);
        listView = (ListView)view.findViewById(R.id.recycleView);
        tv_userName.setText(userInfo.getFullName());
        department.setText(userInfo.getOrgName());
        // These header texts are set once, when the view is created; a pull-to-refresh does not
        // update them.
        tv_userId.setText("(" + userInfo.getEmpCode() + ")");
    }

    private void initData() {
        workMenuAdapter = new MainMenuGridAdapter(new ArrayList<MainMenuGridAdapter.MenuItemData>());
        workMenuGrid.setAdapter(workMenuAdapter);
        workMenuList = new ArrayList<>();
        workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.wash_record, "洗涤记录"));
        workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.wash_position, "衣物收发点"));
        workMenuAdapter.replaceDataList(workMenuList);
        datas = new ArrayList<WashRecordBean>();
        adapter = new WashRecordAdapter(getActivity(),datas);
        listView.setAdapter(adapter);
        // The first record list load waits on requestData1, which calls requestData only from its
        // success callback.
        requestData1();
    }

    /**
     * Does not run requestData1 again, so the avatar and the authority menu item are not reloaded
     * and the extra item is never added twice.
     */
    public void refreshData() {
        pageNum = 0;
        datas.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), WashActivity.class));
            }
        });
        ll_wash_xi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WashEwmActivity.class);
                intent.putExtra("washFlag",1);
                startActivity(intent);
            }
        });
        ll_wash_qu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WashEwmActivity.class);
                intent.putExtra("washFlag",2);
                startActivity(intent);
            }
        });
        workMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses the target by the item's icon resource id, not by position, so item
                // order does not matter; an item whose icon has no case does nothing on click.
                switch (((MainMenuGridAdapter.MenuItemData) workMenuAdapter.getItem(position)).getImageResId()) {
                    case R.mipmap.wash_state:
                        Intent intent2 = new Intent(getContext(), WashStateActivity.class);
                        intent2.putExtra("empId",empId);
                        startActivity(intent2);
                        break;
                    case R.mipmap.wash_position:
                        Intent intent1 = new Intent(getContext(), ReceiveAddressActivity.class);
                        intent1.putExtra("empId",empId);
                        startActivity(intent1);
                        break;
                    case R.mipmap.wash_record:
                        Intent intent = new Intent(getContext(), WashActivity.class);
                        intent.putExtra("empId",empId);
                        startActivity(intent);
                        break;
                }
            }
        });
        // 设置是否可以下拉刷新
        xRefreshView.setPullRefreshEnable(true);
        // 设置是否可以上拉加载
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedContent(false);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
            }
        });
        scrollView.setOnScrollListener(new XScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollStateChanged(ScrollView view, int scrollState, boolean isScrolling) {
            }
        });
    }
    public void requestData1() {
        // The GET query holds only loginId, taken from the stored user id.
        String str = "loginId="+SharedPrefUtil.getUserId(getContext());
        Log.d("测试 url",dataSource.cateringUserInfo);
        Log.d("测试 参数",str.toString());
        LoadingDialog.show(getContext());
        // The avatar is requested before the call and does not depend on its result; the
        // placeholder image is given for both loading and error.
        String imgUrl = DataSource.imgurl + userInfo.getPhoneUrl();
        GlideImgManager.glideLoader(getContext(), imgUrl, R.mipmap.touxiang_zhanwei, R.mipmap.touxiang_zhanwei, img_userIcon, 1);

        dataSource.getStringDataGet(dataSource.cateringUserInfo, str, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject object) {
                LoadingDialog.dismiss();
                Log.d("测试 返回数据", object.toString());
                try {
                    // The result is unused: this acts only as a presence check, and a missing or
                    // non-object AccountInfo jumps to the outer catch with the structure-error
                    // toast, skipping the IsWSAuth check.
                    object.getJSONObject("AccountInfo");
                    try {
                        // Any nonzero IsWSAuth adds the wash_state item, which the grid routes to
                        // WashStateActivity; a missing IsWSAuth is caught by the inner catch with
                        // no toast.
                        if (object.getInt("IsWSAuth")!=0) {
                            workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.wash_state, "收发点管理"));
                            workMenuAdapter.replaceDataList(workMenuList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    LoadingDialog.dismiss();
                    Toast.makeText(getContext(), "数据结构错误", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Runs after every success, whether or not the user info parsed.
                requestData();
            }

            @Override
            public void onWbsCallFailed(String message) {
                Log.d("测试 返回出错", message);
                // On the first connection failure while the flag is still false, the code sets
                // the flag and retries on the spare server. Later failures, and any other
                // message, dismiss the dialog and show the message.
                if(message.equals("服务器连接失败，请检测网络设置")&&!BaseDataSource.SWITCHAPIURLC){
                    // The flag is a static on BaseDataSource and is not reset here, so this path
                    // retries at most once per process and later failures go to the else branch.
                    BaseDataSource.SWITCHAPIURLC = true;
                    requestData1();
                }else {
                    LoadingDialog.dismiss();
                    if (getActivity() != null) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        },true);
    }

    public final int pageSize = 10;
    /**
     * Only refreshData changes this, setting it to 0, so each request asks for the first page.
     */
    private int pageNum = 0;
    public void requestData() {
        LoadingDialog.show(getContext());
        // For user id "u1" this gives "loginId=u1&pageSize=10&currpage=0".
        String str = "loginId="+SharedPrefUtil.getUserId(getContext())+"&pageSize="+pageSize+"&currpage="+pageNum;
        Log.d("测试 url",dataSource.getWashing);
        Log.d("测试 参数",str.toString());
        dataSource.getStringDataGet(dataSource.getWashing, str, new DataSource.StringCallBack() {
            @Override
            public void onWbsCallSuccess(JSONObject object) {
                LoadingDialog.dismiss();
                // Both stops run on every success, so the same callback ends a pull-to-refresh or
                // serves the first load.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回数据", object.toString());
                try {
                    JSONArray data = object.getJSONArray("data");
                    // only the first three records are shown
                    if(data.length()>3) {
                        // For example, 10 returned records append the first 3, and 2 records
                        // append both; an element that is not a JSON object throws a
                        // ClassCastException, which the catch below handles.
                        for(int i = 0;i<3;i++){
                            WashRecordBean listInfo = (WashRecordBean) JsonUtils.String2Object(((JSONObject) data.get(i)).toString(), WashRecordBean.class);
                                datas.add(listInfo);
                        }
                    }else {
                        for (int i = 0; i < data.length(); i++) {
                            WashRecordBean listInfo = (WashRecordBean) JsonUtils.String2Object(((JSONObject) data.get(i)).toString(), WashRecordBean.class);
                            datas.add(listInfo);
                        }
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "数据结构错误", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onWbsCallFailed(String message) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                Log.d("测试 返回出错", message);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                LoadingDialog.dismiss();
            }
        },true);
    }
}
