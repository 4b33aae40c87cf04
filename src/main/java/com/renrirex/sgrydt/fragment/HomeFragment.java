/*
 * Builds and drives the home screen of the app: a scroll view under a pull-to-refresh wrapper, a
 * looping photo pager, count badges and three menu grids. Each refresh sends the user id to
 * DataSource, stores the returned UserInfo globally and in shared preferences, reloads beacon
 * regions, and re-renders the screen through initHomeViewData. A receiver registered in onAttach
 * lets other components ask for a refresh or a push-channel bind via the two static send methods.
 * After each render a chain of modal prompts may appear in a fixed order: pending approvals, then
 * password change, then attendance anomalies, with the Showed flags keeping each from reappearing
 * once dismissed.
 */
package com.renrirex.sgrydt.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.renrirex.ibeaconlib.IBeaconManager;
import com.renrirex.ibeaconlib.entity.BeaconRegion;
import com.renrirex.ibeaconlib.utils.BluetoothUtil;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.AskLeaveActivity;
import com.renrirex.sgrydt.activity.BeaconSettingListActivity;
import com.renrirex.sgrydt.activity.BusinessTripActivity;
import com.renrirex.sgrydt.activity.DoorControlActivity;
import com.renrirex.sgrydt.activity.FactoryPersonnelDistributionActivity;
import com.renrirex.sgrydt.activity.LeaderDynamicActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.activity.MyApplyActivity;
import com.renrirex.sgrydt.activity.MyAttendanceActivity;
import com.renrirex.sgrydt.activity.MyVisitorsActivity;
import com.renrirex.sgrydt.activity.PersonnelDynamicActivity;
import com.renrirex.sgrydt.activity.PunchCardActivity;
import com.renrirex.sgrydt.activity.PunchCardCalendarActivity;
import com.renrirex.sgrydt.activity.RepastQRActivity;
import com.renrirex.sgrydt.activity.UpdatePasswordActivity;
import com.renrirex.sgrydt.activity.VisitorsRegisterActivity;
import com.renrirex.sgrydt.activity.WashEwmActivity;
import com.renrirex.sgrydt.activity.WorkGuideActivity;
import com.renrirex.sgrydt.adapter.HomeImagePagerAdapter;
import com.renrirex.sgrydt.adapter.MainMenuGridAdapter;
import com.renrirex.sgrydt.bean.RoleInfo;
import com.renrirex.sgrydt.bean.SignDevice;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.datasource.DataSource;
import com.renrirex.sgrydt.utils.DangerRegionManager;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.DisplayUtil;
import com.renrirex.sgrydt.utils.JsonUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.StatusBarUtil;
import com.renrirex.sgrydt.view.MGridView;
import com.renrirex.sgrydt.view.loopviewpager.AutoLoopViewPager;
import com.renrirex.sgrydt.view.loopviewpager.CirclePageIndicator;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Intent actions shared by the static send methods and the receiver; both sides must use these
     * same strings or broadcasts go unheard.
     */
    private static final String ACTION_HOME_DATA_REFRESH = "action_home_data_refresh";
    private static final String ACTION_BIND_PUSH_CHANNELID = "action_bind_push_channelid";


    private LinearLayout workGroup;
    private AutoLoopViewPager pager;
    private XScrollView scrollView;
    private XRefreshView mRefreshView;
    private CirclePageIndicator indicator;
    private HomeImagePagerAdapter pagerAdapter;
    private RelativeLayout monthSignLayout;
    private RelativeLayout topBar,ll_my_approved;
    private RelativeLayout galleryRoot;
    private LinearLayout ll_my_visitors,ll_my_apply;
    private LinearLayout ll_other_layout;
    private View customStatusBar;
    private TextView titleTv, approvalDot,signDot;
    private ImageView topLineImageView;
    private MGridView mGridView;        //其他
    private MGridView workMenuGrid;      //考勤
    private MGridView serviceMenuGrid;   //服务
    /**
     * Created in initData, so nothing that calls requestHomeData or bindPushChannelId should run
     * before onActivityCreated.
     */
    private DataSource dataSource;
    /**
     * Items for the role-driven grid; kept as a field and cleared at the start of each
     * initHomeViewData rather than rebuilt.
     */
    List<MainMenuGridAdapter.MenuItemData> menuDataList;
    private MainMenuGridAdapter menuAdapter;
    private MainMenuGridAdapter workMenuAdapter;
    private MainMenuGridAdapter serviceMenuAdapter;

    private TextView applyNum, approvalNum, visitorsNum, taskNum;

    /**
     * Cached Bluetooth prompt, captured from the NiceDialog callback the first time it is built
     * and reused on later calls.
     */
    private Dialog dialog;
    /**
     * Each is set inside its NiceDialog convertView callback, so it stays null until that dialog
     * has been shown once.
     */
    private Dialog punchDialog, auditDialog, pwdDialog;
    /**
     * Set to true only when the user presses a button in the matching dialog; once true, later
     * refreshes skip that prompt for the life of this fragment.
     */
    private boolean punchDialogShowed = false, auditDialogShowed = false,pwdDialogShowed=false;

    /**
     * Height of the photo gallery in pixels, set in initData to 43% of the screen width; the bar
     * fade is measured against half of it.
     */
    private float topHeight;
    /**
     * Alpha (0–255) applied to the status bar and top bar by changeBarColor; starts at 0 so the
     * bars begin transparent over the gallery.
     */
    private int mAlpha = 0;

    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    public HomeFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    /**
     * The receiver is registered here, before any view exists, which is why the refresh branch of
     * the receiver checks mRefreshView for null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registBroadcastReceiver(context);
    }

    private void registBroadcastReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HOME_DATA_REFRESH);
        filter.addAction(ACTION_BIND_PUSH_CHANNELID);
        context.registerReceiver(refreshBroadcastReceiver, filter);
    }

    /**
     * Only looks up views and wires the three summary tiles to this fragment's onClick; grids get
     * their listeners in initListener and their adapters in initData.
     */
    private void initView(View rootView) {
        mRefreshView = (XRefreshView) rootView.findViewById(R.id.xRefreshView);
        scrollView = (XScrollView) rootView.findViewById(R.id.xScrollView);
        pager = (AutoLoopViewPager) rootView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        topBar = (RelativeLayout) rootView.findViewById(R.id.home_top_bar);
        customStatusBar = rootView.findViewById(R.id.custom_status_bar);
        workGroup = (LinearLayout) rootView.findViewById(R.id.workGroup);
        serviceMenuGrid = (MGridView) rootView.findViewById(R.id.grid_service_menu);
        titleTv = (TextView) rootView.findViewById(R.id.tv_title);
        ll_my_visitors = (LinearLayout) rootView.findViewById(R.id.ll_my_visitors);
        ll_my_approved = (RelativeLayout) rootView.findViewById(R.id.ll_my_approved);
        ll_my_apply = (LinearLayout) rootView.findViewById(R.id.ll_my_apply);
        ll_other_layout = (LinearLayout) rootView.findViewById(R.id.ll_other_layout);
        monthSignLayout = (RelativeLayout) rootView.findViewById(R.id.ll_my_sign);
        signDot=  (TextView) rootView.findViewById(R.id.signDot);
        approvalDot = (TextView) rootView.findViewById(R.id.approvalDot);
        mGridView = (MGridView) rootView.findViewById(R.id.menu_grid);
        workMenuGrid = (MGridView) rootView.findViewById(R.id.grid_work_menu);
        applyNum = (TextView) rootView.findViewById(R.id.applyNum);
        approvalNum = (TextView) rootView.findViewById(R.id.approvalNum);
        visitorsNum = (TextView) rootView.findViewById(R.id.visitorsNum);
        taskNum = (TextView) rootView.findViewById(R.id.taskNum);
        topLineImageView = (ImageView) rootView.findViewById(R.id.top_line);
        ll_my_visitors.setOnClickListener(this);
        ll_my_approved.setOnClickListener(this);
        ll_my_apply.setOnClickListener(this);

        galleryRoot = (RelativeLayout) rootView.findViewById(R.id.gallery_root);
    }

    /**
     * Pull-down refresh is enabled and load-more disabled, so onLoadMore never does any work.
     */
    private void initListener() {
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.setPinnedContent(false);
        // A pull-down gesture lands in onRefresh, which is the only place a user-driven server
        // reload starts.
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestHomeData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
            }
        });

        // Fades the bars in as the content scrolls up over the gallery.
        scrollView.setOnScrollListener(new XScrollView.OnScrollListener() {
            @Override
            public void onScroll(int dx, int dy, int oldX, int oldY) {
                float scrollY = scrollView.getScrollY();
                float fadeHeight = topHeight / 2;

                // Alpha grows linearly over the first half of the gallery height; e.g. width 1080
                // gives topHeight 464.4 and fadeHeight 232.2, so scrollY 116 yields 116*255/232.2
                // ≈ 127, and any scrollY from 232.2 up is capped at 255.
                mAlpha = (int) (scrollY * 255 / fadeHeight);
                if (mAlpha > 255) {
                    mAlpha = 255;
                }
                changeBarColor();
            }

            @Override
            public void onScrollStateChanged(ScrollView scrollView, int i, boolean b) {

            }
        });

        // The role-driven grid routes by menu name, unlike the other two grids, so renaming these
        // items in initHomeViewData would break their clicks.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MainMenuGridAdapter.MenuItemData itemData = (MainMenuGridAdapter.MenuItemData) menuAdapter.getItem(i);
                if (itemData.getMenuName().equals("考勤统计")) {
                    startActivitys(FactoryPersonnelDistributionActivity.class);
                } else if (itemData.getMenuName().equals("ibeacon设置")) {
                    startActivitys(BeaconSettingListActivity.class);
                }
            }
        });

        // Routes by the item's icon resource id, so an item's icon and its target screen are tied
        // together; changing an icon in initHomeViewData means changing the matching case here.
        workMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MainMenuGridAdapter.MenuItemData itemData = (MainMenuGridAdapter.MenuItemData) workMenuAdapter.getItem(i);
                switch (itemData.getImageResId()) {
                    case R.mipmap.icon_menu_leader:
                        startActivitys(LeaderDynamicActivity.class);
                        break;
                    case R.mipmap.icon_wodetuandui:
                        startActivitys(PersonnelDynamicActivity.class);
                        break;
                    case R.mipmap.home_attendance:
                        // Punching in requires location on; otherwise MainActivity shows its GPS
                        // prompt instead of opening the punch screen.
                        if (DeviceUtils.isLocationOpen(getActivity())){
                            // The Bluetooth prompt appears only when the device has Bluetooth, it
                            // is off and the user's attendance type is not "E"; in every other
                            // case the punch screen opens directly.
                            if (BluetoothUtil.hasBluetooth()&&!BluetoothUtil.isBluetoothOn() && !UserInfo.getInstance().getKqType().equals("E")){
                                showBluetoothDialog();
                            }else{
                                startActivitys(PunchCardActivity.class);
                            }
                        }else{
                            ((MainActivity)getActivity()).showGPSDialog();
                        }
                        break;
                    case R.mipmap.makeup_card:
                        startActivitys(PunchCardCalendarActivity.class);
                        break;
                    case R.mipmap.ask_leave:
                        startActivitys(AskLeaveActivity.class);
                        break;
                    case R.mipmap.business_trip:
                        startActivitys(BusinessTripActivity.class);
                        break;
                    case R.mipmap.work_over_time:
                        showToast("加班申请暂未开通，请走线下");
                        break;
                    case R.mipmap.icon_renyuandongtai:
                        startActivitys(FactoryPersonnelDistributionActivity.class);
                        break;
                    // Reuses the application list screen, with the extras selecting the user's own
                    // applications filtered to the leave type.
                    case R.mipmap.icon_xiaojia:
                        Intent intent = new Intent(getActivity(),MyApplyActivity.class);
                        intent.putExtra("type",true);
                        intent.putExtra("applyType","leave");
                        startActivity(intent);
                        break;
                    case R.mipmap.visitors_register:   //访客登记
                        startActivitys(VisitorsRegisterActivity.class);
                        break;
                    case R.mipmap.attendance_statistics:
                        startActivitys(FactoryPersonnelDistributionActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });

        // Service items are always the fixed four set in initHomeViewData; unknown icons fall
        // through to default and do nothing.
        serviceMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MainMenuGridAdapter.MenuItemData itemData = (MainMenuGridAdapter.MenuItemData) serviceMenuAdapter.getItem(i);
                switch (itemData.getImageResId()) {
                    case R.mipmap.icon_menu_jc:
                        // The integer extra tells RepastQRActivity which mode to open in; the
                        // meal-card screen reads it from "type".
                        Intent intent = new Intent(getActivity(), RepastQRActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_menu_mj:
                        startActivitys(DoorControlActivity.class);
                        break;
                    case R.mipmap.wash_ewm:
                        startActivitys(WashEwmActivity.class);
                        break;
                    case R.mipmap.icon_menu_bszn:
                        startActivitys(WorkGuideActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
        // Opens the attendance screen with openType 1, which differs from the punch dialog's path
        // that starts it with no extras.
        monthSignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),MyAttendanceActivity.class);
                intent.putExtra("openType",1);
                startActivity(intent);
            }
        });

    }

    /**
     * initData runs here, after onCreateView has found every view, because it sizes views and
     * fills adapters on them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Sets up the screen from the cached UserInfo singleton without waiting for the network; a
     * fresh copy only arrives after a refresh.
     */
    private void initData() {
        titleTv.setText("工作");
        initStatusBar();
        // Gallery height is tied to screen width so the photo ratio stays fixed across devices;
        // the same value feeds the fade calculation.
        topHeight = DisplayUtil.getScreenWidth(getActivity()) * 0.43f;
        LinearLayout.LayoutParams galleryLp = (LinearLayout.LayoutParams) galleryRoot.getLayoutParams();
        galleryLp.height = (int) topHeight;
        galleryRoot.setLayoutParams(galleryLp);
        // Applies the initial mAlpha of 0, leaving the bars transparent and the top line visible
        // until the user scrolls.
        changeBarColor();

        // Each grid gets its own adapter over an empty list; initHomeViewData later swaps in the
        // real items with replaceDataList.
        menuAdapter = new MainMenuGridAdapter(new ArrayList<MainMenuGridAdapter.MenuItemData>());
        mGridView.setAdapter(menuAdapter);
        workMenuAdapter = new MainMenuGridAdapter(new ArrayList<MainMenuGridAdapter.MenuItemData>());
        workMenuGrid.setAdapter(workMenuAdapter);
        serviceMenuAdapter = new MainMenuGridAdapter(new ArrayList<MainMenuGridAdapter.MenuItemData>());
        serviceMenuGrid.setAdapter(serviceMenuAdapter);
        menuDataList = new ArrayList<>();
        dataSource = new DataSource();

        initHomeViewData(UserInfo.getInstance());
        bindPushChannelId();
    }

    /**
     * Sends the stored user id to the server and, on success, refreshes global state, beacon
     * regions, persisted user data and the screen, in that order.
     */
    private void requestHomeData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPrefUtil.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataSource.getUpdateInfo(jsonObject, new DataSource.UserInfoCallback() {
            @Override
            public void onWbsCallSuccess(UserInfo userInfo) {
                // The global UserInfo is replaced before the detached-fragment check, so the new
                // data is kept even if the screen is gone.
                UserInfo.setUserInfo(userInfo);
                if (getActivity() == null) {
                    return;
                }
                // Hands the danger-area device list from the response to the shared
                // DangerRegionManager.
                DangerRegionManager.getInstance(getContext()).setDangerRangeDeviceList(userInfo.getWorkPointDrangerList());
                IBeaconManager beaconManager = IBeaconManager.getInstance();
                if (userInfo != null && userInfo.getSignDeviceList() != null) {
                    // Old regions are cleared first so the beacon manager ends up monitoring
                    // exactly the devices in this response.
                    beaconManager.clearRegion();
                    for (SignDevice signDevice : userInfo.getSignDeviceList()) {
                        // Devices missing a UUID or major value are skipped; the UUID is
                        // lowercased and the major parsed to an int, with the minor fixed at 0.
                        if (!TextUtils.isEmpty(signDevice.getUuid()) && !TextUtils.isEmpty(signDevice.getMajorQuota()))
                            beaconManager.addRegion(new BeaconRegion(signDevice.getUuid().toLowerCase(), Integer.valueOf(signDevice.getMajorQuota()), 0));
                    }
                }
                // Persisting the user as JSON lets the next start show this data before any
                // network call completes.
                String jsonString = JsonUtils.Object2String(userInfo);
                SharedPrefUtil.putUserInfo(getActivity(), jsonString);
                // The refresh header is stopped on both success and failure so the pull-down
                // indicator never stays spinning.
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                initHomeViewData(userInfo);
            }

            @Override
            public void onWbsCallFailed(String msg) {
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                if (getActivity() != null) {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 绑定推送ChannelId
     */
    private void bindPushChannelId() {
        // Binding needs both a push channel id and a logged-in user id; if either is empty the
        // call is silently skipped and a later ACTION_BIND_PUSH_CHANNELID broadcast can retry it.
        String channelId = SharedPrefUtil.getChannelId(getActivity());
        String userId = SharedPrefUtil.getUserId(getActivity());
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId", channelId);
            jsonObject.put("userId", userId);
            jsonObject.put("deviceType", "3");
            // Both callbacks are empty, so the outcome of the bind is neither shown nor retried.
            dataSource.storageUserInfo(jsonObject, new DataSource.StorageInfoCallBack() {
                @Override
                public void onWbsCallSuccess() {

                }

                @Override
                public void onWbsCallFailed(String msg) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds every data-driven part of the screen from one UserInfo; a null user leaves the
     * screen as it was.
     */
    private void initHomeViewData(UserInfo userInfo) {
        if (userInfo != null) {
            applyNum.setText(userInfo.getApplyNum());
            approvalNum.setText(userInfo.getApprovalNum());
            visitorsNum.setText(userInfo.getVisitorsNum());
            taskNum.setText(userInfo.getTaskNum());

            // Each photo entry is appended to a fixed image host prefix to form a full URL for the
            // pager.
            List<String> urlList = new ArrayList<>();
            for (String photoItem : userInfo.getPhotoList()) {
                String url = "http://images.example:81/" + photoItem;
                urlList.add(url);
            }

            initPhotoPager(urlList);


            // Clearing the field first is what keeps the role-driven grid from accumulating items
            // across refreshes.
            menuDataList.clear();
            List<MainMenuGridAdapter.MenuItemData> serviceMenuList = new ArrayList<>();
            serviceMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.icon_menu_jc, "就餐"));
            serviceMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.icon_menu_bszn, "办事指南"));
            serviceMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.icon_menu_mj, "休息室门禁"));
            serviceMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.wash_ewm, "洗涤二维码"));

            List<MainMenuGridAdapter.MenuItemData> workMenuList = new ArrayList<>();
            // Users exempt from attendance get none of the five attendance items, which can leave
            // the work group empty.
            if (!userInfo.isMianKq()) {//是否免考勤
                workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.home_attendance, "考勤"));
                workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.makeup_card, "补打"));
                workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.ask_leave, "请假"));
                workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.icon_xiaojia, "销假"));
                workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.business_trip, "出差"));
            }
            // Both batch flags are reset to false on every render and only the matching roles
            // below turn them back on, so a role removed on the server clears its flag on the next
            // refresh.
            SharedPrefUtil.putBoolean(getActivity(),"batchSign",false);
            SharedPrefUtil.putBoolean(getActivity(),"batchApproval",false);
            // Roles add items in role-list order; "app_admin" and "app_attendance" both lead to
            // the statistics item, and the contains check, which uses MenuItemData equality, is
            // meant to keep it from appearing twice.
            if (userInfo.getRoleList() != null && !userInfo.getRoleList().isEmpty()) {
                for (RoleInfo roleInfo : userInfo.getRoleList()) {
                    if (roleInfo.getRoleId().equals("app_inspection")) { //巡检
                        menuDataList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.ibeacon_setting, "ibeacon设置"));
                    } else if (roleInfo.getRoleId().equals("app_admin")) {  //团队管理
                        workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.icon_wodetuandui, "我的团队"));

                        MainMenuGridAdapter.MenuItemData teamKaoQinItem = new MainMenuGridAdapter.MenuItemData(R.mipmap.attendance_statistics, "考勤统计");
                        if (!workMenuList.contains(teamKaoQinItem)) {
                            workMenuList.add(teamKaoQinItem);
                        }
                    } else if (roleInfo.getRoleId().equals("app_attendance")) { //考勤管理
                        MainMenuGridAdapter.MenuItemData teamKaoQinItem = new MainMenuGridAdapter.MenuItemData(R.mipmap.attendance_statistics, "考勤统计");
                        if (!workMenuList.contains(teamKaoQinItem)) {
                            workMenuList.add(teamKaoQinItem);
                        }
                    } else if (roleInfo.getRoleId().equals("app_person_scape")) { //人员动态
                    }else if (roleInfo.getRoleId().equals("app_bdsigndatabatch")){
                        SharedPrefUtil.putBoolean(getActivity(),"batchSign",true);
                    }else if (roleInfo.getRoleId().equals("app_spbdsigndatabatch")){
                        SharedPrefUtil.putBoolean(getActivity(),"batchApproval",true);
                    }
                }
            }
            // The leader item is added after all role items, so it always sits last in the work
            // grid when present.
            if (userInfo.isLdBtnPower()) {
                workMenuList.add(new MainMenuGridAdapter.MenuItemData(R.mipmap.icon_menu_leader, "领导人员"));
            }

            // Hides the whole work section, title included, when no item qualifies instead of
            // showing an empty grid.
            if (workMenuList.size() > 0) {
                workGroup.setVisibility(View.VISIBLE);
            } else {
                workGroup.setVisibility(View.GONE);
            }

            workMenuAdapter.replaceDataList(workMenuList);
            serviceMenuAdapter.replaceDataList(serviceMenuList);

            if (menuDataList.size() > 0) {
                ll_other_layout.setVisibility(View.VISIBLE);
            } else {
                ll_other_layout.setVisibility(View.GONE);
            }
            // The adapter receives a separate list object, so the next clear() of menuDataList
            // cannot empty what the adapter was given.
            menuAdapter.replaceDataList(new ArrayList<MainMenuGridAdapter.MenuItemData>(menuDataList));
            // Only one prompt starts per render, chosen in priority order: pending approvals, then
            // a required password change, then attendance anomalies; the rest are chained from
            // each dialog's buttons or from onActivityResult.
            if (!TextUtils.isEmpty(userInfo.getApprovalNum()) && !userInfo.getApprovalNum().equals("0") && !auditDialogShowed){
                showAuditDialog();
            }else  if(!pwdDialogShowed && (userInfo.getIsFirst().equals("Y") || userInfo.getPassModifyFlag().equals("Y" ))){
                showPwdDialog();
            }else  if (userInfo.isQqFlag() && !punchDialogShowed) {
                showPunchDialog();
            }
            // The home dot in MainActivity is shown when either the approval dot or the sign dot
            // is visible; e.g. approvalNum "0" with the anomaly flag set still shows it.
            boolean flag = false;
            if (!TextUtils.isEmpty(userInfo.getApprovalNum()) && !userInfo.getApprovalNum().equals("0")) {
                approvalDot.setVisibility(View.VISIBLE);
                flag = true;
            } else {
                approvalDot.setVisibility(View.GONE);
            }
            if (userInfo.isQqFlag()) {
                signDot.setVisibility(View.VISIBLE);
                flag = true;
            } else {
                signDot.setVisibility(View.GONE);
            }
            if (flag){
                ((MainActivity)getActivity()).showHomeDot();
            }else{
                ((MainActivity)getActivity()).hideHomeDot();
            }
        }
    }

    /**
     * An empty or null list returns early and leaves any previous adapter in place; otherwise a
     * new adapter replaces the old one on every refresh.
     */
    private void initPhotoPager(List<String> imageUrlList) {
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            return;
        }
        pagerAdapter = new HomeImagePagerAdapter(getActivity(), imageUrlList);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        indicator.setFillColor(getResources().getColor(R.color.common_blue));
        indicator.setPadding(5, 5, 10, 5);
    }

    /**
     * Below API 19 the window is left as is and the custom status bar view keeps its layout
     * height.
     */
    private void initStatusBar() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < 19) {
            return;
        }
        // With the window drawn under the status bar, the spacer view is given the status bar's
        // height so the top bar starts beneath it.
        StatusBarUtil.setTransparentForWindow(getActivity());
        LinearLayout.LayoutParams statusBarLp = (LinearLayout.LayoutParams) customStatusBar.getLayoutParams();
        statusBarLp.height = StatusBarUtil.getStatusBarHeight(getActivity());
        customStatusBar.setLayoutParams(statusBarLp);
    }

    /**
     * The RGB channels are fixed and only the alpha follows scrolling; the status bar spacer and
     * the top bar always share the same color.
     */
    private void changeBarColor() {
        int color = Color.argb(mAlpha, 0, 0x83, 0xd1);
        customStatusBar.setBackgroundColor(color);
        topBar.setBackgroundColor(color);
        // The divider under the top bar hides once alpha passes 180; with fadeHeight 232.2 that
        // happens from about scrollY 165.
        if (mAlpha > 180) {
            topLineImageView.setVisibility(View.GONE);
        } else {
            topLineImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the given activity with no extras; used for every target that needs no parameters.
     */
    private void startActivitys(Class c) {
        Intent intent = new Intent(getActivity(), c);
        startActivity(intent);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The receiver registered in onAttach is released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshBroadcastReceiver);
    }

    /**
     * Lets other parts of the app trigger a home refresh or a push bind without holding a
     * reference to this fragment.
     */
    BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A refresh request goes through the refresh view, so a broadcast refresh takes the
            // same route as a pull-down.
            if (action.equals(ACTION_HOME_DATA_REFRESH)) {
                if (mRefreshView != null)
                    mRefreshView.startRefresh();
            } else if (action.equals(ACTION_BIND_PUSH_CHANNELID)) {
                bindPushChannelId();
            }
        }
    };

    /**
     * Handles the three summary tiles registered in initView; the apply and approval tiles open
     * the same screen and differ only in the "type" extra, true for the user's applications and
     * false for items awaiting approval.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_my_apply:
                Intent applyIntent = new Intent(getActivity(), MyApplyActivity.class);
                applyIntent.putExtra("type",true);
                startActivity(applyIntent);
                break;
            case R.id.ll_my_approved:
                Intent approvalIntent = new Intent(getActivity(), MyApplyActivity.class);
                approvalIntent.putExtra("type",false);
                startActivity(approvalIntent);
                break;
            case R.id.ll_my_visitors:
                startActivitys(MyVisitorsActivity.class);
                break;
        }
    }

    /**
     * Continues the prompt chain after a screen started from a dialog returns; a result other than
     * RESULT_OK goes to the superclass and no further prompt is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            UserInfo userInfo = UserInfo.getInstance();
            // Back from the approval screen opened by the audit dialog: offer the password prompt
            // next if still needed, else the attendance prompt.
            if (requestCode == 10001) {
                if (!pwdDialogShowed && (userInfo.getIsFirst().equals("Y") || userInfo.getPassModifyFlag().equals("Y"))) {
                    showPwdDialog();
                } else if (userInfo.isQqFlag() && !punchDialogShowed) {
                    showPunchDialog();
                }
            }else if(requestCode== 10002){
                // Back from the password screen: the password dialog is closed only now, since its
                // button does not dismiss it, and then the attendance prompt may follow.
                if (pwdDialog != null && pwdDialog.isShowing()){
                    pwdDialog.dismiss();
                }
                if (userInfo.isQqFlag() && !punchDialogShowed) {
                    showPunchDialog();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showToast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends an implicit broadcast with the refresh action; any HomeFragment instance whose
     * receiver is registered will start a refresh.
     */
    public static void sendHomeRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_HOME_DATA_REFRESH);
        context.sendBroadcast(intent);
    }

    /**
     * Asks any registered HomeFragment to retry binding the push channel, which only succeeds once
     * both the channel id and user id are stored.
     */
    public static void sendBindChannelBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BIND_PUSH_CHANNELID);
        context.sendBroadcast(intent);
    }
    /**
     * 考勤蓝牙打开通知弹框
     **/
    public void showBluetoothDialog() {
        // The dialog is built once; later calls reuse the cached Dialog, dismissing it first if
        // already showing so show() starts cleanly.
        if (dialog == null) {
            NiceDialog.init().setLayoutId(R.layout.dialog_open_gps).setConvertListener(new ViewConvertListener() {
                @Override
                public void convertView(ViewHolder holder, final BaseNiceDialog niceDialog) {
                    // Captures the underlying Dialog so the button listeners and later calls can
                    // dismiss or re-show it without rebuilding.
                    dialog = niceDialog.getDialog();
                    TextView titleTv = (TextView) holder.getView(R.id.text2);
                    final TextView btn = (TextView) holder.getView(R.id.tv_cancel);
                    final TextView confirmBtn = (TextView) holder.getView(R.id.tv_confirm);
                    titleTv.setText("您的蓝牙没有打开，要使用考勤功能请打开蓝牙");
                    confirmBtn.setText("确定");
                    // The cancel button is made invisible, and outside taps are disabled below, so
                    // confirm is the only way to close this prompt.
                    btn.setVisibility(View.INVISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                }
            }).setOutCancel(false).show(getChildFragmentManager());
        } else {
            if (dialog.isShowing()) dialog.dismiss();
            dialog.show();
        }
    }

    public void showPunchDialog() {
        // Same build-once, reuse-afterwards pattern as the Bluetooth dialog; this prompt ends the
        // chain and starts no further dialog.
        if (punchDialog == null) {
            NiceDialog.init().setLayoutId(R.layout.dialog_common_alert_with_cancel).setConvertListener(new ViewConvertListener() {
                @Override
                public void convertView(ViewHolder holder, final BaseNiceDialog niceDialog) {
                    punchDialog = niceDialog.getDialog();
                    TextView messageTv = (TextView) holder.getView(R.id.tv_message);
                    final TextView confirmBtn = (TextView) holder.getView(R.id.btn);
                    TextView cancelBtn = (TextView) holder.getView(R.id.cancelBtn);
                    messageTv.setText("您本月考勤记录有异常，请尽快处理");

                    // Either button marks the prompt as handled, so later refreshes won't raise it
                    // again; confirm also opens the attendance screen.
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivitys(MyAttendanceActivity.class);
                            punchDialog.dismiss();
                            punchDialogShowed = true;
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            punchDialog.dismiss();
                            punchDialogShowed = true;
                        }
                    });
                }
            }).setOutCancel(false)
                    .show(getChildFragmentManager());
        } else {
            if (punchDialog.isShowing()) {
                punchDialog.dismiss();
            }
            punchDialog.show();
        }
    }

    /**
     * First link of the prompt chain, shown when approvals are pending; built once and reused like
     * the other cached dialogs.
     */
    public void showAuditDialog() {
        if (auditDialog == null) {
            NiceDialog.init().setLayoutId(R.layout.dialog_common_alert_with_cancel).setConvertListener(new ViewConvertListener() {
                @Override
                public void convertView(ViewHolder holder, final BaseNiceDialog niceDialog) {
                    auditDialog = niceDialog.getDialog();
                    TextView messageTv = (TextView) holder.getView(R.id.tv_message);
                    final TextView confirmBtn = (TextView) holder.getView(R.id.btn);
                    TextView cancelBtn = (TextView) holder.getView(R.id.cancelBtn);
                    messageTv.setText("您有待审批信息，请尽快处理");
                    // The flag is set before launching the approval screen so a refresh that
                    // finishes meanwhile does not raise this prompt again; the chain resumes in
                    // onActivityResult under request code 10001.
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            auditDialog.dismiss();
                            auditDialogShowed = true;
                            Intent intent = new Intent(getActivity(), MyApplyActivity.class).putExtra("type", false);
                            startActivityForResult(intent, 10001);
                        }
                    });
                    // Cancelling skips the approval screen and moves straight to the next prompt,
                    // applying the same password-then-attendance order as onActivityResult.
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            auditDialog.dismiss();
                            auditDialogShowed = true;
                            UserInfo userInfo = UserInfo.getInstance();
                            if (!pwdDialogShowed && (userInfo.getIsFirst().equals("Y") || userInfo.getPassModifyFlag().equals("Y"))) {
                                showPwdDialog();
                            } else if (userInfo.isQqFlag() && !punchDialogShowed) {
                                showPunchDialog();
                            }
                        }
                    });
                }
            }).setOutCancel(false)
                    .show(getChildFragmentManager());
        } else {
            if (auditDialog.isShowing()) {
                auditDialog.dismiss();
            }
            auditDialog.show();
        }
    }

    public void showPwdDialog() {
        // Unlike the other dialogs this one is rebuilt on every call, so any copy still showing is
        // closed first to avoid stacking two.
        if (pwdDialog != null && pwdDialog.isShowing()) pwdDialog.dismiss();
        NiceDialog.init().setLayoutId(R.layout.dialog_common_alert).setConvertListener(new ViewConvertListener() {
            @Override
            public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                UserInfo userInfo = UserInfo.getInstance();
                pwdDialog = dialog.getDialog();
                TextView messageTv = (TextView) holder.getView(R.id.tv_message);
                TextView confirmBtn = (TextView) holder.getView(R.id.btn);
                // "Y" for first login chooses the mandatory-change message; otherwise the prompt
                // was reached through the password-age flag.
                if (userInfo.getIsFirst().equals("Y")) {
                    messageTv.setText("首次登录必须修改密码");
                } else {
                    messageTv.setText("您已经超过3个月未改密码，请尽快修改");
                }
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button starts the password screen but leaves the dialog open;
                        // onActivityResult with request code 10002 dismisses it once the change
                        // succeeds.
                        pwdDialogShowed = true;
                        Intent intent = new Intent(getActivity(), UpdatePasswordActivity.class).putExtra("modifyType", "Login").putExtra("mustFlag", true);
                        startActivityForResult(intent, 10002);
                    }
                });
            }
        }).setOutCancel(false).show(getChildFragmentManager());
    }

}
