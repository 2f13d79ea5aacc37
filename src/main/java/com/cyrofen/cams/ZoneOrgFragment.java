/*
 * Fragment version of the article list for the /api/zone/org-list endpoint, shown as one tab of a
 * pager and also able to search by keyword. onAttach keeps the context, onCreate reads the tab
 * arguments, and onCreateView restores the stored cursor and count, then builds the view once and
 * reuses it afterwards. Scrolling, pull-to-refresh and search all go through orgListRequest, whose
 * callback replaces or extends mArticleList, updates the paging cursors and sets the footer. It
 * shares the "ZoneOrg" preference file and keys with ZoneOrgActivity, so the stored version and
 * update count are shared by both.
 */
package com.cyrofen.cams;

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
import com.cyrofen.cams.ViewModel.ZoneOrgViewModel;
import com.cyrofen.cams.ViewModel.ZonePagerViewModel;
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

public class ZoneOrgFragment extends BaseFragment {
    private static final String TAG = "ZoneAssetFragment";

    private Context mContext;
    private SharedPreferences mPreferences;

    // UI references
    private View mView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager mManager;
    private ZoneOrgViewArticleAdapter mArticleAdapter;

    private int mCurPage = 1;
    static private int mPageSize = 30;
    private List<ZoneOrgViewModel.ArticleBean.QueryBean> mArticleList;

    /**
     * True from the start of a request until either callback runs; while it is set, scrolling does
     * not load more.
     */
    private boolean mIsRequest;

    // 参数
    private static final String ARG_TAB_PAGE_ID = "page-id";
    /**
     * Bundle keys for the tab arguments; newInstance writes them and onCreate reads them back, so
     * they outlive fragment recreation.
     */
    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";

    //游标
    private long mCursorAfter;
    private long mCursorBefore;
    private long mCursorLast;
    private int mZoneOrgUpdateCount;
    private String mKeyword;

    // Fragment build
    private String mTabId;
    private String mTabTitle;
    private int mTabFeature;

    /**
     * Stores the header's title and index (as the feature value) and an empty id in the arguments,
     * not in fields, so the system can rebuild the fragment through the empty constructor.
     */
    public static ZoneOrgFragment newInstance(ZonePagerViewModel.HeadersBean queryBean) {
        ZoneOrgFragment fragment = new ZoneOrgFragment();
        Bundle args = new Bundle();

        args.putString(ARG_TAB_PAGE_TITLE, queryBean.getTitle());
        args.putString(ARG_TAB_PAGE_ID, "");
        args.putInt(ARG_TAB_PAGE_FEATURE, queryBean.getIndex());
        fragment.setArguments(args);

        return fragment;
    }

    public ZoneOrgFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set in onAttach, which Android calls before onCreateView. The cursor and
        // count are read again on every call, so values saved by the other screen are picked up.
        mPreferences = mContext.getSharedPreferences("ZoneOrg", mContext.MODE_PRIVATE);
        mCursorLast = mPreferences.getLong("ZoneOrgVer", 0);
        mZoneOrgUpdateCount = mPreferences.getInt("ZoneOrgUpdateCount", 0);

        // The view, list and first request are created only once. Later calls return the same view
        // with its loaded items, and no new request is made.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_zone_org, container, false);
            initLayout();
            initEvent();
            orgListRequest();
        }
        else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup)mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    private void initLayout() {
        mSwipeRefreshLayout= (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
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
            // Load more only on a downward scroll that shows the last item: for example, first
            // visible 25 plus 6 visible reaches a total of 31. The mIsRequest check keeps repeated
            // scroll events from queuing duplicates.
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
                Intent mIntent = new Intent(mContext, ArticleDetailPagerActivity.class);
                // Only the article id goes to the detail pager.
                mIntent.putExtra("articleId", article.getId());
                startActivity(mIntent);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes orgListRequest clear the before cursor and replace the list.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                orgListRequest();
            }
        });
    }

    /**
     * Page 1 starts from before = 0 with the swipe spinner; later pages show the Loading footer.
     * mCurPage is never sent: the server pages only by the last and before cursors.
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

        // The server base comes from the shared config. The body always has both cursors and adds
        // keyword plus searchField "title" only when a search keyword is set.
        String url = mConfig.getServer() + "/api/zone/org-list";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("last", mCursorLast);
        map.put("before", mCursorBefore);
        if (mKeyword != null) {
            map.put("keyword", mKeyword);
            map.put("searchField", "title");
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_org-list", map,
            new ResponseJsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Reset before parsing, so a malformed response still stops the spinner and
                    // allows further requests.
                    mIsRequest = false;
                    LoadingDialog.close();
                    mSwipeRefreshLayout.setRefreshing(false);

                    Log.i(TAG, response.toString());
                    try {
                        // Unwraps the "data" field into the bean; any failure here is caught below
                        // and leaves the list and cursors as they were.
                        ZoneOrgViewModel.ArticleBean articleBean = (ZoneOrgViewModel.ArticleBean) JsonUtils.jsonToBean(response.getString("data"), ZoneOrgViewModel.ArticleBean.class);
                        int length = articleBean.getQuery().size();

                        // Only a non-empty first page advances and persists the version cursor and
                        // adds updateCount to the stored total. For example, 5 stored plus 3 gives
                        // 8. Every first page replaces the list; an empty one leaves the cursor and
                        // count untouched.
                        if (mCurPage == 1 && length > 0) {
                            // 缓存版本
                            mCursorLast = articleBean.getAfter();
                            mZoneOrgUpdateCount = mZoneOrgUpdateCount + articleBean.getUpdateCount();

                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putLong("ZoneOrgVer", mCursorLast);
                            editor.putInt("ZoneOrgUpdateCount", mZoneOrgUpdateCount);
                            editor.commit();

                            mArticleList.clear();
                            mArticleList.addAll(articleBean.getQuery());
                        } else {
                            // An empty first page still clears the list, so a search with no hits
                            // shows an empty list rather than the earlier results.
                            if (mCurPage == 1) {
                                mArticleList.clear();
                            }
                            mArticleList.addAll(articleBean.getQuery());
                        }

                        // Both cursors follow every response, empty or not; only before is sent on
                        // the next page request.
                        mCursorBefore = articleBean.getBefore();
                        mCursorAfter = articleBean.getAfter();

                        mArticleAdapter.notifyDataSetChanged();

                        // 设置状态
                        if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);

                        // The footer ends as TheEnd for an empty later page, as Empty for an empty
                        // first page with nothing listed, and otherwise as the Normal set just
                        // above. Each call is skipped while no footer holder exists.
                        if (length == 0 && mCurPage > 1) {
                            if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                        }
                        if (length == 0) {
                            if (mCurPage > 1) {
                                if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                            } else if (mArticleList.size() == 0) {
                                if (mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error, ResponseError errorObject) {
                    // Clears the in-flight flag and the spinner only, so the user can retry by
                    // scrolling or refreshing.
                    mIsRequest = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    LoadingDialog.close();
                }
            }
        );
    }

    /**
     * The keyword stays set for later pages and refreshes until search is called again; passing
     * null drops the keyword and searchField parameters. Page 1 makes the results replace the
     * current list.
     */
    public void search(String keyword) {
        mKeyword = keyword;
        mCurPage = 1;
        orgListRequest();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for creating views, reading preferences, building intents and sending network
        // requests.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
