/*
 * Loads a list of work places from the place-list endpoint and shows them as swipeable pages, one
 * per tab, with a loading dialog until the reply arrives. placeListRequest parses the reply's data
 * into a PlaceBean and passes it to the callback in initLayout, which builds the page list. That
 * list starts with a page for every place, then adds one page per header holding the places whose
 * townId matches it. When there are no headers, a single page of named places is shown and its tab
 * strip stays hidden. The list feeds MyPagerAdapter, the TabLayout is bound to the ViewPager, and
 * tapping a place opens WorkPlaceAssessListActivity for it.
 */
package com.cyrofen.cams.main.work;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.WorkPlacesViewModel;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WorkPlacesActivity extends BaseActivity implements WorkPlacesPageFragment.OnListFragmentInteractionListener {

    private String TAG = "AreaPlacesActivity";

    private Context mContext;

    private TabLayout mTabLayout;
    public ViewPager mViewPager;
    private MyPagerAdapter mPageAdapter;
    private List<Fragment> fragments;

    /**
     * Set by the page listener: mLastPageIndex holds the page that was current before the most
     * recent selection.
     */
    private int mLastPageIndex;
    private int mCurrentPageIndex;

    private WorkPlacesPageFragment mSearchFragment;

    private String mKeyword;
    private SearchView mSearchView;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private List<WorkPlacesViewModel.PlaceBean.QueryBean> searchList = new ArrayList<>();

    private WorkPlacesViewModel viewModel;

    protected LoadingFooter.FooterState mState = LoadingFooter.FooterState.Normal;  //标记当前状态

    /**
     * Called by a page fragment when a place is tapped; the place's id and name travel as the
     * placeId and placeName extras.
     */
    @Override
    public void onListFragmentInteraction(WorkPlacesViewModel.PlaceBean.QueryBean item) {
        Intent detailIntent = new Intent(mContext, WorkPlaceAssessListActivity.class);
        detailIntent.putExtra("placeId", item.getId());
        detailIntent.putExtra("placeName", item.getName());
        startActivity(detailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_places);
        mContext = this;
        viewModel = new WorkPlacesViewModel();
        initLayout();
    }

    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        setSupportActionBar(toolbar);
        if (mIsShowTitleLogo) {
            toolbar.setLogo(R.drawable.ic_title_logo);   //设置app logo
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Closed in both the success and the error path of placeListRequest.
        LoadingDialog.show(mContext, "");

        /**
         * 和TabLayout捆绑在一起
         */
        mTabLayout = (TabLayout) findViewById(R.id.town_tabLayout);
        // Hidden until data arrives; placeListRequest makes it visible again just before the pages
        // are built.
        mTabLayout.setVisibility(View.GONE);

        //ViewPager，左右滑动Layout布局
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Filled in the request callback and handed to MyPagerAdapter by reference, so its order
        // is the page order.
        fragments = new ArrayList<>();

        placeListRequest(new PlaceListResponseCallback() {
            @Override
            public void onSuccess(WorkPlacesViewModel.PlaceBean place) {
                viewModel.setPlaceBean(place);

                // Example: headers for town 1 and town 2, with five places (three in town 1, two
                // in town 2), give three pages holding five, three and two places. With no
                // headers, only the else branch runs and the loop below does nothing, leaving one
                // page.
                int sizeHeaders = place.getHeaders().size();
                if (sizeHeaders > 0) {
                    mTabLayout.addTab(mTabLayout.newTab().setText("全部"));
                    WorkPlacesViewModel.PlaceBean.HeadersBean allHeaders = new WorkPlacesViewModel.PlaceBean.HeadersBean();
                    allHeaders.setTitle("全部");
                    // This header is built locally rather than taken from the reply, and its page
                    // is filled with every place, including places whose name is null.
                    allHeaders.setTownId(-1);

                    WorkPlacesPageFragment pageFragment = WorkPlacesPageFragment.newInstance(allHeaders);
                    List<WorkPlacesViewModel.PlaceBean.QueryBean> allQueryPlaces = new ArrayList<>();
                    for (int l =0; l < place.getQuery().size(); l++) {
                        allQueryPlaces.add(place.getQuery().get(l));
                    }
                    pageFragment.setAdapterData(allQueryPlaces);
                    fragments.add(pageFragment);
                } else {
                    WorkPlacesViewModel.PlaceBean.HeadersBean headersBean = new WorkPlacesViewModel.PlaceBean.HeadersBean();
                    headersBean.setTitle("我的阵地集");
                    headersBean.setTownId(-1);

                    mTabLayout.addTab(mTabLayout.newTab().setText(headersBean.getTitle()));
                    // Runs after placeListRequest has made the tab strip visible, so with a single
                    // page the tabs end up hidden.
                    mTabLayout.setVisibility(View.GONE);
                    List<WorkPlacesViewModel.PlaceBean.QueryBean> allQueryPlaces = new ArrayList<>();

                    for (int m =0; m < place.getQuery().size(); m++) {
                        WorkPlacesViewModel.PlaceBean.QueryBean queryBean = place.getQuery().get(m);
                        // Places with a null name are left out here, just as on the per-town
                        // pages.
                        if ((queryBean.getName() != null)) {
                            allQueryPlaces.add(queryBean);
                        }
                    }
                    WorkPlacesPageFragment pageFragment = WorkPlacesPageFragment.newInstance(headersBean);
                    pageFragment.setAdapterData(allQueryPlaces);
                    fragments.add(pageFragment);
                }

                for (int i = 0; i < sizeHeaders; i++) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(place.getHeaders().get(i).getTitle()));

                    List<WorkPlacesViewModel.PlaceBean.QueryBean> currentQueryPlaceArray = new ArrayList<>();
                    for (int j = 0; j < place.getQuery().size(); j++) {
                        WorkPlacesViewModel.PlaceBean.QueryBean queryBean = place.getQuery().get(j);
                        // A place is kept only when its townId equals this header's and its name
                        // is non-null; a place whose town matches no header appears only on the
                        // leading all-places page.
                        if ((queryBean.getTownId() == place.getHeaders().get(i).getTownId()) && (queryBean.getName() != null)) {
                            currentQueryPlaceArray.add(queryBean);
                        }
                    }

                    //创建正常滑动的Fragment
                    WorkPlacesPageFragment pageFragment = WorkPlacesPageFragment.newInstance(place.getHeaders().get(i));
                    pageFragment.setAdapterData(currentQueryPlaceArray);
                    fragments.add(pageFragment);
                }
                // ViewPager raises limits below 1 to 1, so the neighbouring pages are still kept
                // alive.
                mViewPager.setOffscreenPageLimit(0);
                // Visible tab titles end up coming from MyPagerAdapter.getPageTitle, because
                // setupWithViewPager below clears the tabs added by hand and rebuilds them from
                // this adapter.
                mPageAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
                mViewPager.setAdapter(mPageAdapter);
                // 把Tablayout和viewPager绑定在一起。这样两者就能联动
                mTabLayout.setupWithViewPager(mViewPager);
                // Registered after the adapter is set, so only later selections update the page
                // indexes; while the first page is showing, both stay 0.
                mViewPager.addOnPageChangeListener(onPageChangeListener());
            }
        });
    }

    private ViewPager.OnPageChangeListener onPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled " + position + "|" + positionOffset + "|" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                MyLog.d(TAG, "onPageSelected " + position);
                // Example: moving from page 0 to page 2 leaves mLastPageIndex at 0 and
                // mCurrentPageIndex at 2.
                mLastPageIndex = mCurrentPageIndex;
                mCurrentPageIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MyLog.d(TAG, "onPageScrollStateChanged " + state);

            }
        };
    }

    public interface PlaceListResponseCallback {
        void onSuccess(WorkPlacesViewModel.PlaceBean place);
    }
    /**
     * Posts an empty body; the reply's data string is parsed into a PlaceBean, and only a
     * successful parse reaches the callback.
     */
    public void placeListRequest(final PlaceListResponseCallback callback) {
        String url = mServer + "/api/work/place-list";
        Map<String,Object> bodyParams = new HashMap<>();

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_place-area-list", bodyParams, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                // Made visible before the callback runs, so the callback can still hide it again
                // for the single-page case.
                mTabLayout.setVisibility(View.VISIBLE);
                Log.i(TAG, response.toString());
                try {
                    // Any failure here is caught and printed, whether in parsing or thrown while
                    // the callback builds the pages; the loading dialog is already closed, so the
                    // screen is left without pages.
                    WorkPlacesViewModel.PlaceBean place = (WorkPlacesViewModel.PlaceBean) JsonUtils.jsonToBean(response.getString("data"), WorkPlacesViewModel.PlaceBean.class);
                    callback.onSuccess(place);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
                LoadingDialog.close();
                // A failure without a parsed error shows no message and only closes the loading
                // dialog.
                if (respError != null) {
                    //网络错误
                    MMAlert.showAlert(mContext, respError.getMsg(), "温馨提示");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.area_places_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses reflection to read TabLayout's private mTabStrip field and get the row of tab views.
     * Each tab then gets zero padding, an equal share of the width (width 0, weight 1) and the
     * requested side margins.
     */
    public void setIndicator(TabLayout tabs, final int leftDip, final int rightDip) {
        Class<?> tabLayoutClazz = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClazz.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Margins are converted from dip with the system display metrics and cast down to int; for
        // example 10 dip at density 2.0 becomes 20 pixels.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i =0; i< llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0,0,0,0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Serves fragments straight from the activity's list: the list size is the page count, and
     * each position maps directly to a list index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private String TAG = "MyPagerAdapter";

        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 生成标签
            MyLog.d(TAG, "fragment index:" + position);
            // Each title is read from the page's arguments under page-title, so every fragment in
            // the list needs an arguments bundle containing that key.
            return fragments.get(position).getArguments().getString("page-title");
        }
    }
}
