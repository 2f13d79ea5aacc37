/*
 * Shows a list of places split into tabs and opens a place's home screen when an item in any tab
 * is tapped. onCreate reads the category from the intent, registers resObserver on the view model,
 * shows a loading dialog and sends the list request. When the response arrives, the callback built
 * in initLayout builds the tab pages in a fixed order: an "all" page, one page per header, then a
 * search page. The search page is always the last entry of fragments, and the page listener and
 * the search view both find it by that position. Typing in the search view filters the latest
 * response into searchList, which the search page displays.
 */
package com.cyrofen.cams.main.place;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.CustomViewPager;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.main.place.viewmodels.PlacesViewModel;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.model.response.place.PlaceListModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesActivity extends BaseActivity implements PlacesPageFragment.OnListFragmentInteractionListener {
    private String TAG = "PlacesActivity";

    private Context mContext;

    private TabLayout mTabLayout;
    public CustomViewPager mViewPager;

    private String mSpcTitle;
    private int mCatType = 0;

    private PlacesViewModel viewModel;
    private PlaceListResponseCallback callback;
    private PlacesPagerAdapter mPageAdapter;
    private List<android.support.v4.app.Fragment> fragments;
    private PlacesPageFragment mAllFragment;

    private SearchView mSearchView;
    private String mKeyword;

    /**
     * Latest response from the list request; the search filter reads its query list, so it is only
     * usable after the first response arrives.
     */
    private PlaceListModel mDataModel;

    /**
     * Both indexes are updated only in onPageSelected: the previous selection moves to
     * mLastPageIndex before the new position is stored.
     */
    private int mCurrentPageIndex;
    private int mLastPageIndex;

    @Override
    public void onListFragmentInteraction(PlaceListModel.QueryBean item) {
        Intent intent = new Intent(mContext, PlaceHomeActivity.class);
        intent.putExtra("placeName", item.getName());
        intent.putExtra("placeId", item.getId());
        startActivity(intent);
    }

    /**
     * Closes the loading dialog, then hands the model to callback, so initLayout must have set
     * callback before any data is delivered.
     */
    private Observer<PlaceListModel> resObserver = new Observer<PlaceListModel>() {
        @Override
        public void onChanged(@Nullable PlaceListModel model) {
            LoadingDialog.close();
            callback.onSuccess(model);
        }
    };

    public interface PlaceListResponseCallback {
        void onSuccess(PlaceListModel model);
    }

    protected LoadingFooter.FooterState mState = LoadingFooter.FooterState.Normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        mContext = this;

        Intent intent = getIntent();
        mSpcTitle = intent.getStringExtra("spcTitle");
        String catType = intent.getStringExtra("catType");
        // catType arrives as a string extra; a non-numeric value makes parseInt throw, while an
        // absent one leaves mCatType at 0, meaning no category filter.
        if (catType != null) mCatType = Integer.parseInt(catType);

        // The observer is registered before the request is sent, so the first response cannot be
        // missed.
        viewModel = ViewModelProviders.of(this).get(PlacesViewModel.class);
        viewModel.getModel().observe(this, resObserver);
        LoadingDialog.show(mContext, "");
        initLayout();
        placeListRequest();
    }

    private void initLayout() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setDisplayShowTitleEnabled(false); //使左上角图标是否显示（是否在Activity里面显示Title）

        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText(mSpcTitle);

        mTabLayout = (TabLayout) findViewById(R.id.town_tabLayout);

        mViewPager = (CustomViewPager) findViewById(R.id.view_pager);

        fragments = new ArrayList<>();

        // Builds every tab and page from one response; tabs are added in the same order as
        // fragments so setupWithViewPager lines them up.
        callback = new PlaceListResponseCallback() {
            @Override
            public void onSuccess(PlaceListModel model) {
                mDataModel = model;

                // The "all" page is created only once, on the first response; it uses town id 0
                // and index 0.
                if (mAllFragment == null) {
                    mTabLayout.addTab(mTabLayout.newTab().setText("全部"));
                    PlaceListModel.HeadersBean headersBean = new PlaceListModel.HeadersBean();
                    headersBean.setTitle("全部");
                    headersBean.setTownId(0);
                    headersBean.setIndex(0);

                    mAllFragment = PlacesPageFragment.newInstance(headersBean);
                    fragments.add(mAllFragment);
                }

                // Items with a null name are dropped from every page and from the search results.
                List<PlaceListModel.QueryBean> list = new ArrayList<>();
                for (int i=0; i < model.getQuery().size(); i++) {
                    PlaceListModel.QueryBean queryBean = model.getQuery().get(i);
                    if (queryBean.getName() == null) continue;
                    list.add(queryBean);
                }

                mAllFragment.setAdapterData(list);

                // Each header yields one tab and a page holding the items whose town id equals the
                // header's; for example, headers with town ids 3 and 5 give two pages, and an item
                // with town id 5 appears on the second one and on "all".
                for (int i=0; i < model.getHeaders().size(); i++) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(model.getHeaders().get(i).getTitle()));

                    List<PlaceListModel.QueryBean> queryList = new ArrayList<>();
                    for (int j=0; j<model.getQuery().size(); j++) {
                        PlaceListModel.QueryBean queryBean = model.getQuery().get(j);
                        if (queryBean.getTownId() != model.getHeaders().get(i).getTownId()) continue;
                        if (queryBean.getName() == null) continue;
                        queryList.add(queryBean);
                    }

                    PlacesPageFragment placesPageFragment = PlacesPageFragment.newInstance(model.getHeaders().get(i));

                    placesPageFragment.setAdapterData(queryList);

                    fragments.add(placesPageFragment);
                }

                // The search page uses town id -1 and is handed searchList itself, so later edits
                // to searchList are what this page shows.
                mTabLayout.addTab(mTabLayout.newTab().setText("搜索"));
                PlaceListModel.HeadersBean headersBean = new PlaceListModel.HeadersBean();
                headersBean.setTitle("搜索");
                headersBean.setTownId(-1);

                PlacesPageFragment placesPageFragment = PlacesPageFragment.newInstance(headersBean);
                placesPageFragment.setAdapterData(searchList);
                fragments.add(placesPageFragment);

                // ViewPager raises values below 1 to 1, so neighbouring pages are still kept
                // alive.
                mViewPager.setOffscreenPageLimit(0);
                mPageAdapter = new PlacesPagerAdapter(
                        getSupportFragmentManager(), fragments);
                mViewPager.setAdapter(mPageAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                mViewPager.addOnPageChangeListener(onPageChangeListener());
                // With no headers only "all" and "search" exist; the tab strip is hidden and
                // setScanScroll(false) is passed to the custom pager.
                if (model.getHeaders().size() == 0) {
                    mTabLayout.setVisibility(View.GONE);
                    mViewPager.setScanScroll(false);
                } else {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mViewPager.setScanScroll(true);
                }
            }
        };
    }

    private ViewPager.OnPageChangeListener onPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled "+position+"|"+positionOffset+"|"+positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                MyLog.d(TAG, "onPageSelected "+position);
                mLastPageIndex = mCurrentPageIndex;
                //如果不想在选择某tab后直接调用onSearchClicked()，就把以下代码注释掉
                try {
                    // The last page is the search page; selecting it calls SearchView's non-public
                    // onSearchClicked through reflection to expand the search field. If that call
                    // fails, or the menu has not yet set mSearchView, the exception is printed and
                    // the position is still recorded.
                    if (position == fragments.size() - 1) {
                        Class<?> clazz = mSearchView.getClass();
                        Method method = clazz.getDeclaredMethod("onSearchClicked");
                        method.setAccessible(true);
                        method.invoke(mSearchView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MyLog.d(TAG, "onPageScrollStateChanged "+state);
            }
        };
    }

    public void placeListRequest() {
        // mServer comes from BaseActivity; the category is sent only when it is positive.
        String url = mServer + "/api/place/place-list";
        Map<String, Object> param = new HashMap<>();
        if (mCatType > 0) {
            param.put("catType", mCatType);
        }
        viewModel.listRequest(mContext, url, param);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.places_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        // The search view exists only after the menu is inflated, so every listener below is set
        // up here rather than in onCreate.
        mSearchView = (SearchView) menuItem.getActionView();
        if (mSearchView != null) {
            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the search icon jumps to the last page and remembers it as the
                    // fragment to refresh on query changes.
                    mViewPager.setCurrentItem(fragments.size()-1);
                    mSearchFragment = (PlacesPageFragment) fragments.get(fragments.size()-1);
                }
            });
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String keywords) {
                    mKeyword = keywords;
                    // Returning false leaves the SearchView to handle submit itself; results are
                    // already produced while typing.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    mKeyword = s;
                    List<PlaceListModel.QueryBean> tmpList = mDataModel.getQuery();
                    // Matching is a case-sensitive substring test on the name, so "park" matches
                    // "City park" but not "Park Lane". The list is rebuilt from scratch on every
                    // change.
                    if (s.length() > 0) {
                        searchList.clear();
                        for (PlaceListModel.QueryBean tmpItem : tmpList) {
                            if (tmpItem.getName() == null) continue;
                            if (tmpItem.getName().contains(s)) {
                                searchList.add(tmpItem);
                            }
                        }
                        mSearchFragment.updateAdapterData(searchList);
                    }
                    // An empty query clears the shared list and refreshes the search page.
                    if (s.length() == 0) {
                        searchList.clear();
                        if (mSearchFragment != null) mSearchFragment.updateAdapterData(searchList);
                    }
                    return false;
                }
            });
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false lets SearchView clear and collapse itself as usual.
                    return false;
                }
            });
            mSearchView.setSubmitButtonEnabled(false);
            mSearchView.setQueryHint("搜索阵地");
            mSearchView.setIconifiedByDefault(true);
            mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared list shown by the search page; it is cleared and refilled in place, never replaced.
     */
    private List<PlaceListModel.QueryBean> searchList = new ArrayList<>();
    private PlacesPageFragment mSearchFragment;

    private SearchView.SearchAutoComplete mSearchAutoComplete;

    /**
     * Reaches TabLayout's private "mTabStrip" field by reflection and gives every tab equal width
     * with the given side margins.
     */
    public void setIndicator (TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab0 = null;
        try {
            llTab0 = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // dip values are converted with the system display metrics; for example, 10 dip at density
        // 2.0 gives 20 px, truncated to int.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        for(int i = 0; i < llTab0.getChildCount(); i++) {
            View child = llTab0.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip evenly among the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
