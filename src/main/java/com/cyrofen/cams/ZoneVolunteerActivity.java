/*
 * Shows the volunteer zone article list in a one-column RecyclerView, fetched from the server's
 * vol-list endpoint by cursor rather than by page number. onCreate restores the saved cursor and
 * update count from the "ZoneVolunteer" preferences, wires the views and listeners, then loads the
 * first page. Scrolling to the bottom loads later pages, and pull-to-refresh reloads from the
 * first. Every load goes through volunteerListRequest, whose callback merges results into
 * mArticleList, moves the cursors forward and sets the adapter's footer state. The scroll listener
 * and the callbacks share mIsRequest and mIsRequestStop, which keep loads from overlapping and
 * stop paging after the last page.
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
import com.cyrofen.cams.ViewModel.ZoneVolunteerViewModel;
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

public class ZoneVolunteerActivity extends BaseActivity {

    private static String TAG = "ZoneVolunteerActivity";

    private GridLayoutManager mManager;
    private RecyclerView mRecyclerView;
    private static int mPageSize = 30;

    private ZoneVolunteerViewArticleAdapter mArticleAdapter;

    private List<ZoneVolunteerViewModel.ArticleBean.QueryBean> mArticleList;
    private Context mContext;
    private SearchView mSearchView;
    private SharedPreferences mPreferences;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;

    private String mKeyword;

    /**
     * Only tells the first page (1) apart from later ones; the server pages by the before cursor,
     * not by this number.
     */
    private int mCurPage = 1;
    private int mZoneVolunteerUpdateCount;

    /**
     * Sent as "last". It is loaded from the "ZoneVolunteerVer" preference, defaulting to 0, and is
     * replaced and saved after each non-empty first page.
     */
    private long mCursorLast;
    /**
     * Sent as "before". It is reset to 0 for a first page and set from the response after every
     * parsed reply, so the next scroll load continues from that point.
     */
    private long mCursorBefore;
    private long mCursorAfter;

    /**
     * True while a load is outstanding, so the scroll listener will not start a second one;
     * pull-to-refresh does not check it.
     */
    private boolean mIsRequest;
    /**
     * Set once a later page comes back empty, which stops scroll loading until the next first-page
     * request clears it.
     */
    private boolean mIsRequestStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_volunteer);
        mContext = this;

        // preferences
        mPreferences = mContext.getSharedPreferences("ZoneVolunteer", Context.MODE_PRIVATE);
        mCursorLast = mPreferences.getLong("ZoneVolunteerVer", 0);
        mZoneVolunteerUpdateCount = mPreferences.getInt("ZoneVolunteerUpdateCount", 0);

        initLayout();
        initEvent();

        volunteerListRequest();
    }

    private void initLayout(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mRecyclerView = findViewById(R.id.list_rv);

        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mArticleList = new ArrayList<>();
        mArticleAdapter = new ZoneVolunteerViewArticleAdapter(mArticleList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mArticleAdapter);
    }

    private void initEvent(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if(dy > 0){
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int pastVisibleItem = mManager.findFirstVisibleItemPosition();

                    if(!mIsRequest && !mIsRequestStop) {
                        // True once the last item is on screen. For example, 8 children visible
                        // from position 22 of 30 items gives 8 + 22 >= 30, so the next page is
                        // requested.
                        if(visibleItemCount + pastVisibleItem >= totalItemCount) {
                            mCurPage++;
                            volunteerListRequest();
                        }
                    }
                }
            }
        });

        mArticleAdapter.setOnListListener(new ZoneVolunteerViewArticleAdapter.OnListListener() {
            @Override
            public void onListInteraction(ZoneVolunteerViewModel.ArticleBean.QueryBean item) {
                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                intent.putExtra("articleId", item.getId());
                startActivity(intent);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the request reset the before cursor and the stop
                // flag, and makes the response replace the list instead of appending to it.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                volunteerListRequest();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ((item.getItemId() == android.R.id.home)) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void volunteerListRequest(){
        mIsRequest = true;

        if(mCurPage == 1){
            mCursorBefore = 0;
            mIsRequestStop = false;
            // Shows the pull spinner for first-page loads, including the initial one from
            // onCreate; later pages show the footer's Loading state instead.
            mSwipeRefreshLayout.setRefreshing(true);
        }
        else{
            if(mArticleAdapter != null && mArticleAdapter.mFooterViewHolder != null) {
                mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }
        String _url = mServer + "/api/zone/vol-list";
        Map<String, Object> _params = new HashMap<>();
        _params.put("last", mCursorLast);
        _params.put("before", mCursorBefore);

        if(mKeyword != null) {
            _params.put("keyword", mKeyword);
            _params.put("searchField", "title");
        }

        NetworkService.httpPostJsonObjectRequest(mContext, _url, TAG + "_vol-list", _params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mIsRequest = false;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, response.toString());

                try {
                    ZoneVolunteerViewModel.ArticleBean _LatestNewsData = (ZoneVolunteerViewModel.ArticleBean) JsonUtils.jsonToBean(response.getString("data"), ZoneVolunteerViewModel.ArticleBean.class);
                    int listCount = _LatestNewsData.getQuery().size();

                    // A non-empty first page becomes the new baseline. The response's after value
                    // becomes the stored last cursor, and its update count is added to the running
                    // total, so 5 stored plus 3 returned saves 8. Both values are committed
                    // synchronously, then the list is replaced.
                    if(mCurPage == 1 && listCount > 0){
                        mCursorLast = _LatestNewsData.getAfter();
                        mZoneVolunteerUpdateCount +=  _LatestNewsData.getUpdateCount();
                        SharedPreferences.Editor _editor = mPreferences.edit();
                        _editor.putLong("ZoneVolunteerVer", mCursorLast);
                        _editor.putInt("ZoneVolunteerUpdateCount", mZoneVolunteerUpdateCount);
                        _editor.commit();

                        mArticleList.clear();
                        mArticleList.addAll(_LatestNewsData.getQuery());
                    }
                    else {
                        mArticleList.addAll(_LatestNewsData.getQuery());
                    }


                    // Later scroll requests send this value, so the server returns items that
                    // follow the ones already shown.
                    mCursorBefore = _LatestNewsData.getBefore();
                    mCursorAfter = _LatestNewsData.getAfter();

                    mArticleAdapter.notifyDataSetChanged();
                    // The footer is set in the order Normal, TheEnd, Empty, and each later match
                    // overrides an earlier one. An empty list therefore always ends with the Empty
                    // state.
                    if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);

                    // There's no data and not the first page.
                    if(listCount == 0 && mCurPage > 1) {
                        if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                        mIsRequestStop = true;
                    }

                    if(mArticleList.size() == 0){
                        if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                    }
                }
                catch(Exception ex) {
                    // A missing "data" field or a parse failure is only logged. The flag and
                    // spinner were already reset above, so scrolling or refreshing can retry.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // Clearing the flag lets the next scroll or refresh send a new request.
                mIsRequest = false;
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
            }
        });
    }
}
