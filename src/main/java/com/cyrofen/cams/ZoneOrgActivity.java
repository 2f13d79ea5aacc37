/*
 * Shows a scrollable list of articles fetched from the /api/zone/org-list endpoint, with
 * pull-to-refresh, loading more on scroll, and a tap that opens ArticleDetailPagerActivity.
 * onCreate restores a version cursor and an update count from preferences, builds the list, wires
 * the listeners and makes the first request. Every fetch goes through orgListRequest, whose
 * callback replaces or extends mArticleList, the list handed to the adapter, and then moves the
 * cursors and the footer state on. mCurPage and mIsRequest are shared by the listeners and the
 * callback: they decide whether to replace or append, and they stop a scroll from starting a
 * second request while one is running.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ZoneOrgViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.article.ArticleDetailPagerActivity;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZoneOrgActivity extends BaseActivity {
    private static String TAG = "ZoneOrgActivity";
    private SharedPreferences mPreferences;

    // UI references
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager mManager;
    private ZoneOrgViewArticleAdapter mArticleAdapter;

    /**
     * Starts at 1 and is never sent to the server, which pages by the before cursor. It only tells
     * the callback whether to replace the list (1) or append to it (above 1), and which footer
     * state applies.
     */
    private int mCurPage = 1;
    private static int mPageSize = 30;

    private List<ZoneOrgViewModel.ArticleBean.QueryBean> mArticleList;

    /**
     * Set at the start of orgListRequest and cleared in both callbacks; while it is true the
     * scroll listener does not load more.
     */
    private boolean mIsRequest;
    private Context mContext;

    // 游标
    private long mCursorLast;
    private long mCursorAfter;
    /**
     * Sent as "before". It is reset to 0 for every first page and set from each response, so the
     * next request carries the value the server last returned.
     */
    private long mCursorBefore;
    private int mZoneOrgUpdateCount;
    private String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_org);

        mContext = this;

        // ZoneOrgFragment reads and writes the same preference file and keys, so the stored
        // version and update count are shared by both screens and kept across restarts.
        mPreferences = mContext.getSharedPreferences("ZoneOrg", mContext.MODE_PRIVATE);
        // Sent as "last" on every request. It is 0 on first run, and only a non-empty first page
        // replaces it.
        mCursorLast = mPreferences.getLong("ZoneOrgVer", 0);
        mZoneOrgUpdateCount = mPreferences.getInt("ZoneOrgUpdateCount", 0);

        initLayout();
        initEvent();
        // Runs with mCurPage still 1, so this request shows the refresh spinner and replaces the
        // list.
        orgListRequest();
    }

    private void initLayout() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        // A single-column grid lays out as a plain vertical list; the scroll listener reads its
        // visible positions.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mArticleList = new ArrayList<>();
        mArticleAdapter = new ZoneOrgViewArticleAdapter(mArticleList);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mArticleAdapter);
    }

    private void initEvent() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. The request fires once the end of the list is
                // visible: for example, first visible 25 plus 6 visible makes 31, which is not
                // below a total of 31, so page 2 is requested.
                if (dy > 0) {
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int firstVisibleItem = mManager.findFirstVisibleItemPosition();
                    if (mIsRequest || (firstVisibleItem + visibleItemCount) < totalItemCount) {
                        return;
                    }
                    mCurPage += 1;
                    orgListRequest();
                }
            }
        });

        mArticleAdapter.setOnListListener(new ZoneOrgViewArticleAdapter.OnListListener() {
            @Override
            public void onListInteraction(ZoneOrgViewModel.ArticleBean.QueryBean article) {
                // Only the article id is passed on; the detail screen gets everything else from
                // that id.
                Intent mIntent = new Intent(mContext, ArticleDetailPagerActivity.class);
                mIntent.putExtra("articleId", article.getId());
                startActivity(mIntent);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes orgListRequest reset the before cursor and replace
                // the list rather than append.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                orgListRequest();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow closes this screen; other items fall through to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing while the adapter has no footer holder, so a state set before the footer exists
     * is dropped.
     */
    private void setFooterState(LoadingFooter.FooterState state) {
        if (mArticleAdapter != null && mArticleAdapter.mFooterViewHolder != null) {
            mArticleAdapter.mFooterViewHolder.setData(state);
        }
    }

    /**
     * Sends the cursors, plus the keyword when one is set, and shows the spinner for a first page
     * or the Loading footer for a later one. mIsRequest stays true until one of the callbacks
     * runs.
     */
    private void orgListRequest() {
        mIsRequest = true;
        if (mCurPage == 1) {
            mCursorBefore = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            if (mArticleAdapter != null && mArticleAdapter.mFooterViewHolder != null) {
                mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }

        String url = mServer + "/api/zone/org-list";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("last", mCursorLast);
        map.put("before", mCursorBefore);
        // With no keyword the body carries only the two cursors; a keyword also limits the search
        // to titles.
        if (mKeyword != null) {
            map.put("keyword", mKeyword);
            map.put("searchField", "title");
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_org-list", map, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // These steps come before parsing, so the spinner stops and the in-flight
                        // flag clears even if the payload fails to parse.
                        mIsRequest = false;
                        LoadingDialog.close();
                        mSwipeRefreshLayout.setRefreshing(false);

                        Log.i(TAG, response.toString());
                        try {
                            // The "data" field is parsed into the article bean. Any parse or field
                            // error falls into the catch below and leaves the list, cursors and
                            // stored values unchanged.
                            ZoneOrgViewModel.ArticleBean articleBean = (ZoneOrgViewModel.ArticleBean) JsonUtils.jsonToBean(response.getString("data"), ZoneOrgViewModel.ArticleBean.class);
                            int length = articleBean.getQuery().size();

                            // Only a non-empty first page moves the stored version to the
                            // response's after value and adds its updateCount to the running
                            // total; for example, 5 stored plus 3 gives 8.
                            if (mCurPage == 1 && length > 0) {
                                // 缓存版本
                                mCursorLast = articleBean.getAfter();
                                mZoneOrgUpdateCount = mZoneOrgUpdateCount + articleBean.getUpdateCount();

                                SharedPreferences.Editor editor = mPreferences.edit();
                                editor.putLong("ZoneOrgVer", mCursorLast);
                                editor.putInt("ZoneOrgUpdateCount", mZoneOrgUpdateCount);
                                // commit writes at once and blocks until it finishes, so the new
                                // version is on disk before the list is redrawn.
                                editor.commit();

                                mArticleList.clear();
                                mArticleList.addAll(articleBean.getQuery());
                            } else {
                                mArticleList.addAll(articleBean.getQuery());
                            }

                            // Every response updates the cursors, including an empty one, so the
                            // next scroll request carries the latest before value.
                            mCursorBefore = articleBean.getBefore();
                            mCursorAfter = articleBean.getAfter();

                            mArticleAdapter.notifyDataSetChanged();

                            // 设置状态
                            setFooterState(LoadingFooter.FooterState.Normal);

                            // The footer is first reset to Normal and then overridden. For
                            // example, an empty page 3 ends as TheEnd, and an empty first page
                            // with no items ends as Empty.
                            if (length == 0 && mCurPage > 1) {
                                setFooterState(LoadingFooter.FooterState.TheEnd);
                            }
                            if (length == 0) {
                                if (mCurPage > 1) {
                                    setFooterState(LoadingFooter.FooterState.TheEnd);
                                } else if (mArticleList.size() == 0) {
                                    setFooterState(LoadingFooter.FooterState.Empty);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError errorObject) {
                        // Only the flag and the spinner are reset, so a later scroll or
                        // pull-to-refresh can retry.
                        mIsRequest = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                        LoadingDialog.close();
                    }
                }
        );
    }
}
