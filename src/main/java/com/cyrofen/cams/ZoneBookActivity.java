/*
 * Shows a paged list of zone book articles fetched from the server, with a loading footer,
 * pull-to-refresh and scroll-to-end loading. onCreate reads the stored version cursor and update
 * total from preferences, builds the one-column grid, then loads the first page. Each request
 * posts the "last" and "before" cursors. A non-empty first page replaces the list and saves the
 * new version and total, while later pages are appended and the before cursor moves forward. The
 * mIsRequest flag, set when a request starts and cleared in both callbacks, keeps scrolling from
 * starting a second load while one is running.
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
import com.cyrofen.cams.ViewModel.ZoneBookViewModel;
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

public class ZoneBookActivity extends BaseActivity {
    private static String TAG = "ZoneBookActivity";
    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;
    private Context mContext;
    private ZoneBookViewArticleAdapter mArticleAdapter;
    private List<ZoneBookViewModel.ArticleBean.QueryBean> mArticleList;
    /**
     * mCurPage only decides between replacing the list (1) and appending (above 1); it is never
     * sent, so the server picks the page from the before cursor. mZoneBookUpdateCount is a running
     * total kept in preferences across launches.
     */
    private int mCurPage = 1, mZoneBookUpdateCount;
    private static int mPageSize = 30;
    private boolean mIsRequest;
    private String mKeyword;
    private SearchView mSearchView;
    private SharedPreferences mPreferences;
    /**
     * mCursorBefore is sent as "before", reset to 0 for page 1 and then copied from every
     * response; mCursorLast is sent as "last", starts from the stored "ZoneBookVer" and changes
     * only after a non-empty first page.
     */
    private long mCursorBefore, mCursorAfter, mCursorLast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_book);
        mContext = this;
        mPreferences = mContext.getSharedPreferences("ZoneBook", Context.MODE_PRIVATE);
        // Both values default to 0 on the first launch, before anything has been stored.
        mCursorLast = mPreferences.getLong("ZoneBookVer", 0);
        mZoneBookUpdateCount = mPreferences.getInt("ZoneBookUpdateCount", 0);

        initLayout();
        initEvent();

        // The first load starts only after the listeners are attached, so its reply always finds
        // the adapter and refresh view ready.
        bookListRequest();


    }

    private void initLayout() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);

        // A span count of 1 makes the grid lay items out as a single vertical column.
        mManager = new GridLayoutManager(mContext,1);
        mRecyclerView.setLayoutManager(mManager);
        mArticleList = new ArrayList<>();
        mArticleAdapter = new ZoneBookViewArticleAdapter(mArticleList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mArticleAdapter);

    }
    private void initEvent() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging; upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) {
                    final int visibleItemCount = mManager.getChildCount();
                    final int totalItemCount = mManager.getItemCount();
                    final int pastVisibleItems = mManager.findFirstVisibleItemPosition();
                    // The adapter's count includes the footer row, so with 30 items the count is
                    // 31; 10 visible children starting at position 21 give 31 >= 31 and the next
                    // page loads.
                    if (!mIsRequest && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        mCurPage = mCurPage + 1;
                        bookListRequest();
                    }
                }

            }
        });

        mArticleAdapter.setOnListListener(new ZoneBookViewArticleAdapter.OnListListener() {
            @Override
            public void onListInteraction(ZoneBookViewModel.ArticleBean.QueryBean item) {
                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                intent.putExtra("articleId",item.getId());
                startActivity(intent);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes bookListRequest reset the before cursor and makes the
                // reply replace the list instead of appending to it.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                bookListRequest();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void bookListRequest() {
        mIsRequest = true;
        if (mCurPage == 1) {
            mCursorBefore = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            // The footer holder exists only after the RecyclerView has created the footer row,
            // hence the null check.
            if (mArticleAdapter != null && mArticleAdapter.mFooterViewHolder != null)
                mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
        }
        String url = mServer + "/api/zone/book-list";
        Map<String, Object> params = new HashMap<>();
        params.put("last",mCursorLast);
        params.put("before",mCursorBefore);
        // The keyword and its "title" search field are added only when mKeyword is set; otherwise
        // only the two cursors are posted.
        if(mKeyword!=null){
            params.put("keyword", mKeyword);
            params.put("searchField","title");
        }
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG+"_org-list", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                mIsRequest = false;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.i(TAG,result.toString());
                try {
                    ZoneBookViewModel.ArticleBean viewData = (ZoneBookViewModel.ArticleBean)
                            JsonUtils.jsonToBean(result.getString("data"),
                                    ZoneBookViewModel.ArticleBean.class);
                    // A missing data field or query list throws here and goes to the catch. When
                    // the first page comes back empty it takes the append branch, so a refresh
                    // with no results keeps the rows already shown and leaves the stored version
                    // unchanged.
                    int dataCount = viewData.getQuery().size();
                    //初次加载，更新版本数据
                    if(mCurPage == 1 && dataCount > 0) {
                        //记录lastVer,和更新数目
                        mCursorLast = viewData.getAfter();
                        // The server's update count is added to the saved total, not stored in its
                        // place.
                        mZoneBookUpdateCount += viewData.getUpdateCount();
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putLong("ZoneBookVer",mCursorLast);
                        editor.putInt("ZoneBookUpdateCount", mZoneBookUpdateCount);
                        // commit writes the preferences synchronously, so the new version is saved
                        // before the list is rebuilt.
                        editor.commit();
                        mArticleList.clear(); //清空数据列,接下来重新显示新拉取到的数据
                        mArticleList.addAll(viewData.getQuery());
                    } else {
                        mArticleList.addAll(viewData.getQuery());
                    }

                    // The before cursor is taken from every reply, empty ones included, and is
                    // what the next page request sends.
                    mCursorBefore = viewData.getBefore();
                    mCursorAfter = viewData.getAfter();//后台数据库最大的版本号
                    mArticleAdapter.notifyDataSetChanged();//更新一下数据


                    // The footer goes back to Normal first and the checks below override it; the
                    // empty-list check runs last, so Empty wins over TheEnd.
                    if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);

                    if (dataCount == 0 && mCurPage > 1) {
                        if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                    }
                    if (mArticleList.size() == 0) {
                        if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                    }

                } catch (Exception e) {
                    // A parse failure is only printed; the list is left as it was and the request
                    // flag is already cleared.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // Clearing the flag lets a later scroll or refresh try again. A footer left
                // loading by a later page shows the network error.
                mIsRequest = false;
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
                if (mCurPage > 1 && mArticleAdapter.mFooterViewHolder != null)
                    mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.NetWorkError);
            }

        });
    }
}
