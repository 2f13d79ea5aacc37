/*
 * Shows news articles as tabs, one tab per channel, with a search box in the toolbar. onCreate
 * sets up the toolbar and asks the server for the channel list; only when that answer is parsed
 * are the tabs and pages built. The page-change listener keeps mCurrentPageIndex current, and the
 * search box sends each query, or its clearing, to that page's fragment. Tapping an article in any
 * page opens the detail screen with its id.
 */
package com.cyrofen.cams.main.article;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.ArticleListPagerViewModel;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.network.NetworkService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ArticleListPagerActivity extends BaseActivity implements ArticleListFragment.OnListFragmentInteractionListener {

    /**
     * Holds the activity itself, so the anonymous listeners below can pass it to dialogs, requests
     * and intents.
     */
    private Context mContext;
    private static String TAG = ArticleListPagerActivity.class.getSimpleName();
    public ViewPager mViewPager;
    private ArticleListFragment mArticleFragment;
    private int mCurrentPageIndex;
    /**
     * One ArticleListFragment per channel, in the same order as mArticleChannels, so page i, tab i
     * and channel i all match; it stays null until the channel list has answered.
     */
    private List<Fragment> fragments;
    private SearchView mSearchView;
    private Toolbar mToolbar;
    private TextView mTitleTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts as an empty list and is replaced by the parsed server list before initLayout runs.
     */
    private List<ArticleListPagerViewModel.ArticleChannelBean.QueryBean> mArticleChannels;
    private ArticleListPagerViewModel viewModel;

    private TabLayout tabLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_pager);
        mContext = this;

        // The view model is created here but not read anywhere else in this class.
        viewModel = new ArticleListPagerViewModel();
        mArticleChannels = new ArrayList<>();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title text goes in mTitleTv, so the toolbar's own title is blanked and its
        // navigation icon cleared.
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle("");
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        // Shows the up button; onOptionsItemSelected closes the activity when it is pressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tabs can only be built once the channels are known, so layout and events are set up
        // inside the callback, not directly in onCreate.
        articleChannelRequest(new ChannelResponseCallback() {
            @Override
            public void onSuccess(List<ArticleListPagerViewModel.ArticleChannelBean.QueryBean> queryBeans) {
                mArticleChannels = queryBeans;
                initLayout();
                initEvent();
            }
        });
    }

    /**
     * Receives the channel list parsed by articleChannelRequest.
     */
    public interface ChannelResponseCallback {
        void onSuccess(List<ArticleListPagerViewModel.ArticleChannelBean.QueryBean> queryBeans);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_home_menu, menu);
        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();

        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        MyLog.d(TAG, "屏幕宽度：" + screenWidth);
        // Caps the search box at two thirds of the screen: a 1080 px screen gives 1080 - 360 = 720
        // px.
        mSearchView.setMaxWidth(screenWidth-screenWidth/3);

        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    MyLog.d(TAG, "onQueryTextSubmit --> " + query);
                    // Submitting a non-empty query shows the loading dialog and reloads the shown
                    // tab with it. An empty query is only logged.
                    if(query.length() > 0){
                        LoadingDialog.show(mContext, "");
                        // The tabs exist once the channel list has answered.
                        if (fragments != null) {
                            ((ArticleListFragment) fragments.get(mCurrentPageIndex)).search(query);
                        }
                    }else{
                        MyLog.d(TAG, "已清空");
                    }
                    // Returning false lets the SearchView also run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    MyLog.d(TAG, "onQueryTextChange --> " + newText);
                    // Clearing the text to empty reloads the shown tab's whole list.
                    if(newText.length() == 0){
                        LoadingDialog.show(mContext, "");
                        // The tabs exist once the channel list has answered.
                        if (fragments != null) {
                            ((ArticleListFragment) fragments.get(mCurrentPageIndex)).search(null);
                        }
                    }
                    return false;
                }
            });

            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTitleTv.setSelected(true);
                    MyLog.d(TAG, "已打开搜索");
                }
            });

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    mTitleTv.setSelected(false);
                    MyLog.d(TAG, "已关闭搜索");
                    return false;
                }
            });

            mSearchView.setSubmitButtonEnabled(true);
            mSearchView.setQueryHint("搜索资讯");
            // The search box starts as an icon and expands when tapped, which runs the click
            // listener above.
            mSearchView.setIconifiedByDefault(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up button closes this screen; every item, including this one, still passes on to
            // the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initLayout()
    {
        // 找到ViewPager
        {
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);

            // With six or more channels the tabs scroll sideways; with five or fewer the layout's
            // own tab mode is kept.
            if(mArticleChannels.size() > 5){
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            tabLayout.setVisibility(View.VISIBLE);
            mViewPager = (ViewPager) findViewById(R.id.view_pager);
            fragments = new ArrayList<>();
            for(int i = 0; i < mArticleChannels.size(); i++){
                fragments.add(ArticleListFragment.newInstance(1, mArticleChannels.get(i)));
            }
            // ViewPager treats limits below 1 as 1, so one page on each side of the shown page
            // stays built.
            mViewPager.setOffscreenPageLimit(0);

            // 设置适配器
            ArticleListPagerAdapter adapter = new ArticleListPagerAdapter(
                    getSupportFragmentManager(),
                    fragments);
            mViewPager.setAdapter(adapter);
            // Tab titles come from the adapter, so the tabs follow the same fragment order.
            tabLayout.setupWithViewPager(mViewPager);

            // 页面改变监听器
            mViewPager.addOnPageChangeListener(onPageChangeListener());
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener()
    {
        return new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {
                MyLog.d(TAG, "onPageScrolled " + i + "|" + v + "|" + i1);
            }

            @Override
            public void onPageSelected(int i)
            {
                MyLog.d(TAG, "onPageSelected " + i);
                // Remembers the visible page, the one a search reloads.
                mCurrentPageIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
                MyLog.d(TAG, "onPageScrollStateChanged " + i);
            }
        };
    }

    private void initEvent()
    {
    }

    /**
     * Called by a page's fragment when an article is tapped; passes its id to the detail screen
     * under the "articleId" key.
     */
    @Override
    public void onListFragmentInteraction(ArticleListPagerViewModel.ArticleBean.QueryBean article) {
        // 跳转到相应的Activity
        Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
        intent.putExtra("articleId", article.getId());
        startActivity(intent);
    }

    /**
     * Posts to the article-channel endpoint with no parameters. On success it closes the loading
     * dialog and parses the response's "data" field into an ArticleChannelBean, then passes its
     * query list to the callback. If the "data" field is missing or does not parse, the stack
     * trace is printed and the callback is never called, so no tabs are built. On a network error
     * the dialog is closed and nothing else happens.
     */
    public void articleChannelRequest(final ChannelResponseCallback callback){
        String url = mServer + "/api/article/article-channel";
        HashMap paramsMap = new HashMap<>();
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_article-list", paramsMap, new ResponseJsonCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LoadingDialog.close();
                Log.i(TAG, jsonObject.toString());
                try {
                    ArticleListPagerViewModel.ArticleChannelBean response =
                            (ArticleListPagerViewModel.ArticleChannelBean) JsonUtils.jsonToBean(jsonObject.getString("data"),
                                    ArticleListPagerViewModel.ArticleChannelBean.class);
                    callback.onSuccess(response.getQuery());
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
            }
        });
    }
    
    /**
     * Reads TabLayout's private mTabStrip field by reflection to reach the row of tab views. Each
     * tab is given zero padding, an equal share of the row's width by weight 1, and the given left
     * and right margins.
     */
    public void setIndicator (TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // getDeclaredField only looks at the exact runtime class of tabs, not at its
            // superclasses.
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display metrics: 8 dip at density 2.0 gives 16
        // px, and the cast drops any fraction.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 makes every tab the same width whatever its text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
