/*
 * Shows a paged list of assets and their issues, fetched mPageSize items at a time from the
 * asset-list endpoint, with pull-to-refresh and loading of the next page on scroll. The fields
 * mCurPage, mIsRequest and mIsRequestStop are shared by the scroll listener, the refresh listener,
 * onActivityResult and the request callbacks. mIsRequest stops overlapping scroll loads,
 * mIsRequestStop ends paging after a short page, and a page-1 response replaces the list while
 * later pages append to it. Issue taps open screens for posting an order, for the user's own
 * orders, or for all orders. A successful return from posting, or from the own-orders screen with
 * type 1, reloads from page 1.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.AssetViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AssetActivity extends BaseActivity{
    private static String TAG = AssetActivity.class.getSimpleName();

    private Context mContext;

    private SharedPreferences mPreferences;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;
    private Toolbar mToolbar;

    private List<AssetViewModel.AssetBean.QueryBean> mAssetList;

    private AssetViewIssueItemAdapter mAssetAdapter;

    /**
     * Set once a page returns fewer than mPageSize items; it blocks further scroll loads until a
     * page-1 request clears it.
     */
    private boolean mIsRequestStop;
    /**
     * True while a request is in flight; the scroll listener starts no new load while it is set.
     */
    private boolean mIsRequest;
    /**
     * The page to request, counted from 1. A scroll load increments it before requesting, and the
     * error callback rolls it back.
     */
    private int mCurPage = 1;
    private static int mPageSize = 20;

    private String myPlaceId;
    private String myPlaceName;

    /**
     * Request codes that onActivityResult uses to tell which launched screen returned.
     */
    private static final int GO_POST_ORDER_REQUEST = 101;
    private static final int GO_MY_ORDER_REQUEST = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset);

        mContext = this;

        // placeId and placeName are passed through to the order screens; they stay null if the
        // preferences hold no value.
        myPlaceId = mBasePreferences.getString("placeId", null);
        myPlaceName = mBasePreferences.getString("placeName", null);

        initLayout();
        initEvent();

        assetListRequest();
    }

    private void initLayout(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mRecyclerView = findViewById(R.id.list_rv);
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mAssetList = new ArrayList<>();
        mAssetAdapter = new AssetViewIssueItemAdapter(mAssetList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(16));
        mRecyclerView.setAdapter(mAssetAdapter);
    }

    private void initEvent(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load. The next page is requested once the
                // last item is visible: with 20 items, first visible position 14 and 6 visible
                // children, 14 + 6 >= 20 starts the next page.
                if(dy > 0){
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int pastVisiblesItems = mManager.findFirstVisibleItemPosition();

                    if (!mIsRequestStop && !mIsRequest) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            mCurPage++;
                            assetListRequest();
                        }
                    }
                }
            }
        });
        mAssetAdapter.setOnListListener(new AssetViewIssueItemAdapter.OnListListener() {
            @Override
            public void onListInteraction(AssetViewModel.AssetBean.QueryBean item, int action) {

            }

            @Override
            public void onListRefreshInteraction(int position) {
            }

            @Override
            public void onListIssueInteraction(AssetViewModel.AssetBean.QueryBean.IssueQueryBean item, int position) {
                // Here position carries an action code from the adapter. Code 1 opens posting when
                // the user has no order on this issue and the user's own orders otherwise; code 2
                // opens the full order list for the issue.
                if(position == 1){
                    if(item.getUserOrderCount() == 0){
                        Intent intent = new Intent(mContext, AssetIssueOrderPostActivity.class);
                        intent.putExtra("issueId", item.getId());
                        intent.putExtra("placeId", myPlaceId);
                        intent.putExtra("placeName", myPlaceName);
                        intent.putExtra("prePageCode", 1);
                        startActivityForResult(intent, GO_POST_ORDER_REQUEST);
                    }
                    else{
                        Intent intent = new Intent(mContext, MyAssetIssueOrderListActivity.class);
                        intent.putExtra("issueId", item.getId());
                        intent.putExtra("placeId", myPlaceId);
                        intent.putExtra("placeName", myPlaceName);
                        startActivityForResult(intent, GO_MY_ORDER_REQUEST);
                    }
                }
                else if(position == 2){
                    Intent intent = new Intent(mContext, AssetIssueOrderListActivity.class);
                    intent.putExtra("issueId", item.getId());
                    intent.putExtra("issueOrderType", item.getOrderType());
                    startActivity(intent);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the success callback clear the list and lets paging
                // resume past an earlier end.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                assetListRequest();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode){
            case GO_POST_ORDER_REQUEST:{
                if(resultCode == RESULT_OK){
                    mCurPage = 1;
                    mSwipeRefreshLayout.setRefreshing(true);
                    assetListRequest();
                }
                break;
            }
            case GO_MY_ORDER_REQUEST:{
                if(resultCode == RESULT_OK){
                    // Only a returned type of 1 reloads the list; a missing extra reads as 0 and
                    // changes nothing.
                    int type = intent.getIntExtra("type", 0);

                    if(type == 1){
                        mCurPage = 1;
                        mSwipeRefreshLayout.setRefreshing(true);
                        assetListRequest();
                    }
                }
                break;
            }
            default:{
                System.out.println("default");
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void assetListRequest(){
        // Set before the request so that scroll events during loading do not start a second page.
        mIsRequest = true;
        // Page 1 shows the swipe spinner and re-enables paging. Later pages show the loading
        // footer instead, if the footer row has been bound.
        if(mCurPage == 1){
            mIsRequestStop = false;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        else{
            if(mAssetAdapter != null && mAssetAdapter.mFooterViewHolder != null)
                mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
        }

        String url = mServer + "/api/asset/asset-list";

        Map<String, Object> params = new HashMap<>();
        params.put("page", mCurPage);
        params.put("size", mPageSize);
        // Captures the requested page so the callbacks know which page they belong to, even if
        // mCurPage has changed in the meantime.
        final int page = mCurPage;

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_asset-list", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mIsRequest = false;
                // Sets mCurPage back to the page this response was for.
                mCurPage = page;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, response.toString());

                try {
                    // The asset list sits under the data key. Page 1 replaces mAssetList, and
                    // later pages append to it.
                    AssetViewModel.AssetBean bean = (AssetViewModel.AssetBean) JsonUtils.jsonToBean(response.getString("data"), AssetViewModel.AssetBean.class);
                    int size = bean.getQuery().size();
                    if(mCurPage == 1){
                        mAssetList.clear();
                        mAssetList.addAll(bean.getQuery());
                    }
                    else{
                        mAssetList.addAll(bean.getQuery());
                    }
                    mAssetAdapter.notifyDataSetChanged();
                    // The footer is set to Normal, then to TheEnd for a short page, then to Empty
                    // when the list holds no items, so the last matching state wins; for example,
                    // a first page with 0 items ends as Empty.
                    if (mAssetAdapter.mFooterViewHolder != null) mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);

                    // A page smaller than mPageSize is taken as the last one; for example, 13
                    // items when 20 were requested stops further scroll loads.
                    if(size < mPageSize){
                        if (mAssetAdapter.mFooterViewHolder != null) mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                        mIsRequestStop = true;
                    }
                    if(mAssetList.size() == 0){
                        if (mAssetAdapter.mFooterViewHolder != null) mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // A failed later page rolls mCurPage back so the next scroll retries it. For
                // example, a failed page 3 leaves mCurPage at 2, and the next trigger asks for
                // page 3 again; a failed page 1 leaves it at 1.
                if(page > 1 && page == mCurPage){
                    mCurPage--;
                }
                mIsRequest = false;
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
            }
        });
    }

}
