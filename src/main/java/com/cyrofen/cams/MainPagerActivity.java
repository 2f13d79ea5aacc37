/*
 * Hosts the four main pages in a ViewPager tied to a bottom tab bar. onCreate adds each fragment
 * to mFragments right before adding its tab, so fragment i and tab i line up, and the pager
 * adapter simply serves from that list. Fragments report unread counts through the listener
 * interfaces this activity implements, and those calls mark the matching tab. A new intent
 * carrying QUESID 1000 returns the pager to the first page.
 */
package com.cyrofen.cams;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cyrofen.cams.main.home.HomeFragment;
import com.cyrofen.cams.main.home.MyFragment;
import com.cyrofen.cams.main.home.WeMediaFragment;
import com.cyrofen.cams.main.home.ZoneFragment;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;

/**
 * 主页面：底部标签切换 首页 / 文化圈 / 随手拍 / 我的
 */
public class MainPagerActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener, ZoneFragment.OnFragmentInteractionListener,
        WeMediaFragment.OnListFragmentInteractionListener {

    /**
     * Page order here is tab order, so a new page needs its tab added at the same point in
     * onCreate.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private ViewPager mViewPager;
    private NavigationController mNavigationController;
    /**
     * The zone tab's index is taken as the list size just before the zone page is added. That
     * makes it 1 with the current order, and it still follows the zone page if pages are inserted
     * ahead of it.
     */
    private int mZoneIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);

        PageNavigationView.CustomBuilder builder = ((PageNavigationView) findViewById(R.id.tab)).custom();
        mFragments.add(HomeFragment.newInstance(null, null));
        builder.addItem(newItem(R.drawable.ic_tab_home_normal, R.drawable.ic_tab_home_selected, "首页"));
        mZoneIndex = mFragments.size();
        mFragments.add(ZoneFragment.newInstance(null, null));
        builder.addItem(newItem(R.drawable.ic_tab_zone_normal, R.drawable.ic_tab_zone_selected, "文化圈"));
        mFragments.add(WeMediaFragment.newInstance(1));
        builder.addItem(newItem(R.drawable.ic_tab_camera_normal, R.drawable.ic_tab_camera_selected, "随手拍"));
        mFragments.add(MyFragment.newInstance());
        builder.addItem(newItem(R.drawable.ic_tab_my_normal, R.drawable.ic_tab_my_select, "我的"));

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The limit equals the page count of 4, so every page stays alive off screen and keeps its
        // state when the user switches tabs.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances rather than new ones, so the fragments the
                // listeners talk to are the ones in mFragments.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mNavigationController = builder.build();
        // Links the tab bar to the pager. This happens only after the adapter holding all four
        // pages has been set.
        mNavigationController.setupWithViewPager(mViewPager);

        // The update callback reacts only to Retry, by calling retry(); every other navigation
        // value is ignored.
        UpgradeManager.getInstance().check(this, (nav, o) -> {
            if (nav == UpgradeManager.OnNav.Retry) UpgradeManager.getInstance().retry();
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 退出登录后回到第一页
        if (intent.getIntExtra("QUESID", 0) == 1000) {
            // A missing extra defaults to 0, which leaves the current page unchanged.
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onHomeFragmentInteraction(Uri uri) {
    }

    @Override
    public void OnZoneRedNotInteraction(int num) {
        // Shows num as a badge count on the zone tab, using the index recorded in onCreate.
        mNavigationController.setMessageNumber(mZoneIndex, num);
    }

    @Override
    public void OnWeMediaRedNotInteraction(int position) {
        // The given position is used directly as a tab index, and the dot is only ever switched on
        // here, never cleared.
        mNavigationController.setHasMessage(position, true);
    }

    /**
     * Builds one tab with its normal and selected icons and the two text colours taken from
     * resources.
     */
    private BaseTabItem newItem(int drawable, int checkedDrawable, String text) {
        NormalItemView normalItemView = new NormalItemView(this);
        normalItemView.initialize(drawable, checkedDrawable, text);
        normalItemView.setTextDefaultColor(getResources().getColor(R.color.tabText));
        normalItemView.setTextCheckedColor(getResources().getColor(R.color.tabTextAccent));
        return normalItemView;
    }
}
