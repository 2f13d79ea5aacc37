/*
 * Hosts a four-tab pager. It builds one header per tab, creates a fragment for each header by its
 * index, and lets a TabLayout follow a ViewPager backed by MyPagerAdapter. onPageSelected keeps
 * mCurrentPageIndex in step with the shown page. The toolbar SearchView uses that index to forward
 * submitted or cleared queries to the shown fragment through search. The fragments list is built
 * once in initLayout and is shared by the pager adapter and search, so both see the same order.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.cyrofen.cams.main.place.viewmodels.PlacesViewModel;
import com.cyrofen.cams.ViewModel.ZonePagerViewModel;
import com.cyrofen.cams.model.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class ZonePagerActivity extends BaseActivity {
    private String                              TAG = "ZonePagerActivity";

    private Context                             mContext;
    private PlacesViewModel                     viewModel;

    private Toolbar                             mToolbar;
    private SearchView                          mSearchView;

    public ViewPager                            mViewPager;
    private TabLayout                           mTabLayout;
    private MyPagerAdapter                      mPageAdapter;
    private List<Fragment>                      fragments;
    private List<ZonePagerViewModel.HeadersBean>                 mHeaders;

    /**
     * Index into fragments of the shown page; it starts at 0, which is also the pager's first
     * item, and changes only in onPageSelected.
     */
    private int                                 mCurrentPageIndex;
    protected LoadingFooter.FooterState         mState = LoadingFooter.FooterState.Normal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_pager);

        mContext = ZonePagerActivity.this;

        this.viewModel = new PlacesViewModel();

        initLayout();
    }

    /**
     * Must run after setContentView, since every view here is looked up from activity_zone_pager.
     */
    private void initLayout(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                return false;
            }
        });

        // getSupportActionBar is only non-null after setSupportActionBar, so this order is
        // required; the up arrow enabled next arrives as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setLogo(R.drawable.ic_title_logo);

        mTabLayout = (TabLayout) findViewById(R.id.town_tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mHeaders = getHeaders();

        fragments = new ArrayList<>();
        // The index picks the fragment class. getHeaders supplies four headers, indices 0 to 3.
        for(int i=0; i<mHeaders.size(); i++){

            TabLayout.Tab tab1 = mTabLayout.newTab();
            tab1.setText(mHeaders.get(i).getTitle());
            mTabLayout.addTab(tab1);


            // Every header needs its own branch: a fifth header would add a tab with no fragment,
            // and the tab and page lists would no longer line up.
            if(i == 0){
                fragments.add(ZoneAssetFragment.newInstance(mHeaders.get(i)));
            }else if(i == 1){
                fragments.add(ZoneOrgFragment.newInstance(mHeaders.get(i)));
            }else if(i == 2){
                fragments.add(ZoneVolunteerFragment.newInstance(mHeaders.get(i)));
            }else if(i == 3){
                fragments.add(ZonePlaceOrderFragment.newInstance(mHeaders.get(i)));
            }

        }

        // ViewPager treats any limit below 1 as 1, so the pages next to the shown one are still
        // created and kept.
        mViewPager.setOffscreenPageLimit(0);
        mPageAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mPageAdapter);

        // setupWithViewPager removes the tabs added in the loop and rebuilds them from
        // MyPagerAdapter.getPageTitle, so the visible titles come from each fragment's page-title
        // argument.
        mTabLayout.setupWithViewPager(mViewPager);

        //viewpager
        mViewPager.addOnPageChangeListener(onPageChangeListener());
    }
    /**
     * Builds the four tab headers in pager order, setting only the title on each; the list is both
     * stored in mHeaders and returned.
     */
    private  List<ZonePagerViewModel.HeadersBean> getHeaders(){
        mHeaders = new ArrayList<>();

        ZonePagerViewModel.HeadersBean bean01 = new ZonePagerViewModel.HeadersBean();
        bean01.setTitle("政府资源");
        mHeaders.add(bean01);

        ZonePagerViewModel.HeadersBean bean02 = new ZonePagerViewModel.HeadersBean();
        bean02.setTitle("社会文化机构");
        mHeaders.add(bean02);

        ZonePagerViewModel.HeadersBean bean03 = new ZonePagerViewModel.HeadersBean();
        bean03.setTitle("文化志愿者");
        mHeaders.add(bean03);

        ZonePagerViewModel.HeadersBean bean04 = new ZonePagerViewModel.HeadersBean();
        bean04.setTitle("场地预约");
        mHeaders.add(bean04);

        return mHeaders;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener(){
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                Log.d(TAG, "onPageScrolled " + position + "|" + v + "|" + i1);
            }

            @Override
            public void onPageSelected(int position) {
                MyLog.d(TAG, "onPageSelected " + position);
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MyLog.d(TAG, "onPageScrollStateChanged " + state);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.places_menu, menu);

        // The search item's action view is the SearchView, and it exists only once places_menu has
        // been inflated above.
        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false lets SearchView also run its default submit handling after the
                // query has been forwarded.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text reloads the shown tab's whole list.
                if(newText.length() == 0){
                    search(null);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hands the keyword to the shown tab and reloads it from the first page. The 政府资源 tab has
     * no search.
     */
    private void search(String keyword){
        // Looks up the shown page by mCurrentPageIndex in the same list the pager uses; a null
        // keyword, sent when the text is cleared, makes ZonePlaceOrderFragment drop its keyword
        // filter.
        Fragment fragment = fragments.get(mCurrentPageIndex);
        if(fragment instanceof ZoneOrgFragment){
            ((ZoneOrgFragment) fragment).search(keyword);
        }else if(fragment instanceof ZoneVolunteerFragment){
            ((ZoneVolunteerFragment) fragment).search(keyword);
        }else if(fragment instanceof ZonePlaceOrderFragment){
            ((ZonePlaceOrderFragment) fragment).search(keyword);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen, and the item is still passed to super
        // afterwards.
        if(item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Serves the prebuilt fragments list instead of creating fragments in getItem; only the
     * two-argument constructor sets that list, and getItem, getCount and getPageTitle all read it.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private String                        TAG = "PlacesPagerAdapter";
        private List<Fragment>                fragments;


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> f) {
            super(fm);
            this.fragments = f;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            MyLog.d(TAG, "fragment index:" + position);
            // Every fragment must carry arguments with a page-title string;
            // ZonePlaceOrderFragment.newInstance sets it from the header title.
            return this.fragments.get(position).getArguments().getString("page-title");
        }
    }

}
