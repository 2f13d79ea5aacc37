/*
 * Shows a paged list of assets and their issues in a single-column RecyclerView, loaded from the
 * asset-list endpoint 20 items at a time. assetListRequest is the one loader: pull-to-refresh and
 * a positive result from a launched screen reset mCurPage to 1 before calling it, while scrolling
 * to the end increments mCurPage first. mCurPage, mIsRequest and mIsRequestStop are shared between
 * the scroll listener and the request callbacks, so no second page load starts while one is
 * pending or once the server has run out of items. Tapping an issue in the adapter opens either a
 * post-order, my-orders or order-list screen, depending on the tap type and the user's order
 * count.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.AssetViewModel;
import com.cyrofen.cams.ViewModel.ZonePagerViewModel;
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

public class ZoneAssetFragment extends BaseFragment{
    private static final String TAG = "ZoneAssetFragment";
    private static final String ARG_TAB_PAGE_ID = "page-id";
    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";

    private static final int GO_POST_ORDER_REQUEST = 101;
    private static final int GO_MY_ORDER_REQUEST = 102;

    private String mTabId;
    private String mTabTitle;
    private int mTabFeature;
    private View mView;
    private Context mContext;

    private SharedPreferences mPreferences;

    /**
     * Page size sent to the server and also the end-of-data threshold: a page shorter than this
     * stops further loading.
     */
    private static int mPageSize = 20;
    private int mCurPage = 1;

    private boolean mIsRequest;
    /**
     * Set once a page returns fewer than mPageSize items; only a request for page 1 clears it
     * again.
     */
    private boolean mIsRequestStop;

    private GridLayoutManager mManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private AssetViewIssueItemAdapter mAssetAdapter;
    private List<AssetViewModel.AssetBean.QueryBean> mAssetList;
    private String myPlaceId, myPlaceName;

    public ZoneAssetFragment() {
        // Required empty public constructor
    }

    /**
     * The tab title and feature index come from the header bean, while the page id argument is
     * always stored as an empty string.
     */
    public static ZoneAssetFragment newInstance(ZonePagerViewModel.HeadersBean headersBean) {
        ZoneAssetFragment fragment = new ZoneAssetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_PAGE_TITLE, headersBean.getTitle());
        args.putString(ARG_TAB_PAGE_ID, "");
        args.putInt(ARG_TAB_PAGE_FEATURE, headersBean.getIndex());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabId = getArguments().getString(ARG_TAB_PAGE_ID);
            mTabTitle = getArguments().getString(ARG_TAB_PAGE_TITLE);
            mTabFeature = getArguments().getInt(ARG_TAB_PAGE_FEATURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Place id and name are re-read from preferences every time the view is requested, even
        // when the cached view is reused, so issue screens get the current place.
        myPlaceId = mBasePreferences.getString("placeId", null);
        myPlaceName = mBasePreferences.getString("placeName", null);

        // The inflated view is kept across view recreation and the first page is requested only on
        // first inflation; a reused view is detached from its old parent first, because Android
        // refuses to add a view that already has a parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_zone_asset, container, false);

            initLayout();
            initEvent();
            assetListRequest();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    private void initLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
        // mContext is already set here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mAssetList = new ArrayList<>();
        mAssetAdapter = new AssetViewIssueItemAdapter(mAssetList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(16));
        mRecyclerView.setAdapter(mAssetAdapter);
    }

    private void initEvent() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging. For example, with 20 items, the first
                // visible at position 15 and 5 visible, 5 + 15 >= 20 increments mCurPage to 2 and
                // loads it.
                if (dy > 0) {
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int pastVisibleItems = mManager.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached
                    if (!mIsRequestStop && !mIsRequest) {
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            mCurPage++;
                            assetListRequest();
                        }
                    }
                }
            }
        });

        mAssetAdapter.setOnListListener(new AssetViewIssueItemAdapter.OnListListener() {
            @Override
            public void onListInteraction(AssetViewModel.AssetBean.QueryBean item, int type) {
            }

            @Override
            public void onListIssueInteraction(AssetViewModel.AssetBean.QueryBean.IssueQueryBean item, int type) {
                // Type 1 opens the post-order screen when the user has no orders on the issue,
                // otherwise the user's own order list; both are started for a result so the list
                // can reload. Type 2 opens the issue's order list without expecting a result.
                if (type == 1) {
                    if (item.getUserOrderCount() == 0) {
                        Intent intent = new Intent(mContext, AssetIssueOrderPostActivity.class);
                        intent.putExtra("issueId", item.getId());
                        intent.putExtra("placeId", myPlaceId);
                        intent.putExtra("placeName", myPlaceName);
                        intent.putExtra("prePageCode", 1);
                        startActivityForResult(intent, GO_POST_ORDER_REQUEST);
                    } else {
                        Intent intent = new Intent(mContext, MyAssetIssueOrderListActivity.class);
                        intent.putExtra("issueId", item.getId());
                        intent.putExtra("placeId", myPlaceId);
                        intent.putExtra("placeName", myPlaceName);
                        startActivityForResult(intent, GO_MY_ORDER_REQUEST);
                    }
                } else if (type == 2) {
                    Intent intent = new Intent(mContext, AssetIssueOrderListActivity.class);
                    intent.putExtra("issueId", item.getId());
                    intent.putExtra("issueOrderType", item.getOrderType());
                    startActivity(intent);
                }
            }

            @Override
            public void onListRefreshInteraction(int type) {
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes assetListRequest clear mIsRequestStop and replace the
                // list instead of appending.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                assetListRequest();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GO_POST_ORDER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    mCurPage = 1;
                    mSwipeRefreshLayout.setRefreshing(true);
                    assetListRequest();
                }
                break;
            case GO_MY_ORDER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a returned "type" of 1 reloads the list; other values, including the
                    // default 0, leave it unchanged.
                    int type = data.getIntExtra("type", 0);
                    if (type == 1) {
                        mCurPage = 1;
                        mSwipeRefreshLayout.setRefreshing(true);
                        assetListRequest();
                    }
                }
                break;
            default:
                System.out.println("default");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page 1 shows the swipe spinner and re-enables paging; later pages switch the adapter footer
     * to Loading instead, if its holder exists.
     */
    private void assetListRequest() {
        mIsRequest = true;

        if (mCurPage == 1) {
            mIsRequestStop = false;
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            if (mAssetAdapter != null) {
                if (mAssetAdapter.mFooterViewHolder != null) {
                    mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
                }
            }
        }

        String url = mConfig.getServer() + "/api/asset/asset-list";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("page", mCurPage);
        parameters.put("size", mPageSize);
        // Captures the page this request is for, because mCurPage may change (a refresh or another
        // scroll) before the callback runs.
        final int page = mCurPage;

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_asset-list", parameters, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mIsRequest = false;
                mCurPage = page;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);

                Log.i(TAG, response.toString());

                try {
                    AssetViewModel.AssetBean assetBean = (AssetViewModel.AssetBean) JsonUtils.jsonToBean(response.getString("data"), AssetViewModel.AssetBean.class);

                    int n = assetBean.getQuery().size();
                    // Page 1 replaces the list contents, and later pages append to it, so the
                    // adapter always holds pages 1..mCurPage in order.
                    if (mCurPage == 1) {
                        mAssetList.clear();
                        mAssetList.addAll(assetBean.getQuery());
                    } else {
                        mAssetList.addAll(assetBean.getQuery());
                    }
                    mAssetAdapter.notifyDataSetChanged();

                    // The footer states are set in sequence, and the last one applied wins:
                    // Normal, then TheEnd when a short page ends the data (e.g. 12 of 20), then
                    // Empty when the list holds nothing at all.
                    if (mAssetAdapter.mFooterViewHolder != null) mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);

                    if (n < mPageSize) {
                        if (mAssetAdapter.mFooterViewHolder != null) mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                        mIsRequestStop = true;
                    }
                    if (mAssetList.size() == 0) {
                        if (mAssetAdapter.mFooterViewHolder != null) mAssetAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                mIsRequest = false;
                // Rolls the page counter back only if it still points at the failed page, so a
                // failed page 3 returns mCurPage to 2 and the next scroll retries 3; a failure
                // after a refresh reset it to 1 changes nothing.
                if (page > 1 && page == mCurPage) {
                    mCurPage--;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
