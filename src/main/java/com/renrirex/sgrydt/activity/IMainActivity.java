/*
 * Main screen that places four fragments, in the order of mTitles, into a ViewPager and links that
 * pager to a TabLayout, one tab per title. Once setupWithViewPager has created the tabs, each tab
 * gets a starting icon, and a tab listener then swaps between the normal and the selected icon
 * arrays as the selection moves. The title, fragment and three icon arrays are all indexed by tab
 * position, so they must keep the same length and order.
 */
package com.renrirex.sgrydt.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.HomeViewpageAdapter;
import com.renrirex.sgrydt.fragment.DoorControlFragment;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.fragment.MineFragment;
import com.renrirex.sgrydt.fragment.NewsFragment;

import java.util.ArrayList;

public class IMainActivity extends BaseActivity{

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private HomeViewpageAdapter viewPagerAdapter;

    private ArrayList<Fragment> mViewPagerFragments;

    private String[] mTitles = new String[]{"工作", "门禁", "消息", "我的"};

    /**
     * Starting icons, applied once in initView. Position 0 uses its selected icon because the
     * pager opens on the first tab, and the other positions use their normal icon.
     */
    private int[] initmgs = new int[]{
            R.mipmap.icon_gongzuo_select,
            R.mipmap.icon_menjing,
            R.mipmap.icon_xiaoxi,
            R.mipmap.icon_wode
    };

    /**
     * Icons for unselected tabs, indexed by tab position.
     */
    private int[] imgs = new int[]{
            R.mipmap.icon_gongzuo,
            R.mipmap.icon_menjing,
            R.mipmap.icon_xiaoxi,
            R.mipmap.icon_wode
    };

    /**
     * Icons for the selected tab, indexed by tab position.
     */
    private int[] selectimgs = new int[]{
            R.mipmap.icon_gongzuo_select,
            R.mipmap.icon_menjing_select,
            R.mipmap.icon_xiaoxi_select,
            R.mipmap.icon_wode_select
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imain);
        initView();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewPage);
        mViewPagerFragments = new ArrayList<>();
        mViewPagerFragments.add(HomeFragment.newInstance());
        mViewPagerFragments.add(DoorControlFragment.newInstance());
        mViewPagerFragments.add(NewsFragment.newInstance());
        mViewPagerFragments.add(MineFragment.newInstance());
        viewPagerAdapter = new HomeViewpageAdapter(getSupportFragmentManager(), mTitles, mViewPagerFragments);
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter and replaces any existing ones, so
        // icons can only be set after this call.
        tabLayout.setupWithViewPager(viewPager);
        //设置默认图标
        for (int i = 0; i < mTitles.length; i++) {
            // Assumes the adapter yields at least mTitles.length tabs; with fewer tabs, getTabAt
            // returns null here.
            tabLayout.getTabAt(i).setIcon(getResDrawable(initmgs[i]));
        }
        registerLiseter();
    }

    public void registerLiseter() {
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Unselecting the old tab and selecting the new one each update only their
                        // own tab, so exactly one selected icon is shown at a time.
                        tabLayout.getTabAt(tab.getPosition()).setIcon(getResDrawable(selectimgs[tab.getPosition()]));
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        tabLayout.getTabAt(tab.getPosition()).setIcon(getResDrawable(imgs[tab.getPosition()]));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );
    }

    /**
     * 切换Tab
     * @param index
     */
    public void selectTab(int index) {
        // index must lie in 0..3. Setting both the page and the tab keeps them in step, and the
        // tab listener swaps the icons as it does for a user tap.
        viewPager.setCurrentItem(index);
        tabLayout.getTabAt(index).select();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    public void requestData() {

    }
}
