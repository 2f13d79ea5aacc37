/*
 * Runs the same cursor-based volunteer list as a tab fragment built from a zone pager header:
 * paging, refresh and footer handling. onAttach keeps the context, and onCreateView uses it to
 * read the saved cursor and update count before it inflates the view and starts the first load.
 * Later onCreateView calls return the cached view without reloading. search sets a title keyword
 * and reloads from the first page. The scroll listener, the refresh listener and the response
 * callbacks share the request flags and cursors through the fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ZonePagerViewModel;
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

public class ZoneVolunteerFragment extends BaseFragment {

    private static final String TAG = "ZoneVolunteerFragment";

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
    private View mView;

    private String mKeyword;

    private int mCurPage = 1;
    private int mZoneVolunteerUpdateCount;

    /**
     * Sent as "last" and persisted under "ZoneVolunteerVer" after each non-empty first page.
     */
    private long mCursorLast;
    private long mCursorBefore;
    private long mCursorAfter;

    /**
     * Blocks scroll-triggered loads while a request is outstanding; refresh and search do not
     * check it.
     */
    private boolean mIsRequest;
    /**
     * Set when a later page returns nothing and cleared by the next first-page request.
     */
    private boolean mIsRequestStop;

    private static final String ARG_TAB_PAGE_ID = "page-id";
    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";

    private String mTabId;
    private String mTabTitle;
    private int mTabFeature;

    public ZoneVolunteerFragment() {
    }

    /**
     * Builds a tab fragment from a header. The title and index go into the arguments and the id is
     * always an empty string; onCreate reads them back from the arguments.
     */
    public static ZoneVolunteerFragment newInstance(ZonePagerViewModel.HeadersBean headersBean) {
        ZoneVolunteerFragment fragment = new ZoneVolunteerFragment();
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
        if(getArguments() != null) {
            mTabId = getArguments().getString(ARG_TAB_PAGE_ID);
            mTabTitle = getArguments().getString(ARG_TAB_PAGE_TITLE);
            mTabFeature = getArguments().getInt(ARG_TAB_PAGE_FEATURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on mContext set in onAttach, which runs before onCreateView. The preferences are
        // read again on each call, but the values only matter for the next request.
        mPreferences = mContext.getSharedPreferences("ZoneVolunteer", Context.MODE_PRIVATE);
        mCursorLast = mPreferences.getLong("ZoneVolunteerVer", 0);
        mZoneVolunteerUpdateCount = mPreferences.getInt("ZoneVolunteerUpdateCount", 0);

        // The view, adapter and list are built and loaded only once. Later calls reuse them, so
        // returning to the tab keeps the loaded items without fetching again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_zone_volunteer, container, false);

            initLayout();
            initEvent();

            volunteerListRequest();
        }
        else {
            // The cached view must be detached from its old parent, because Android throws when a
            // view that already has a parent is added to another.
            ViewGroup _parent = (ViewGroup)mView.getParent();

            if (_parent != null) {
                _parent.removeView(mView);
            }
        }

        return mView;
    }

    private void initLayout(){
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mRecyclerView = mView.findViewById(R.id.list_rv);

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
                if(dy > 0){
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int pastVisibleItem = mManager.findFirstVisibleItemPosition();

                    if(!mIsRequest && !mIsRequestStop) {
                        // Loads more once the last item is visible. For example, 5 children
                        // visible from position 25 of 30 gives 5 + 25 >= 30.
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
                // Page 1 makes the request reset the before cursor and the stop flag, and makes
                // the response replace the list.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                volunteerListRequest();
            }
        });
    }


    private void volunteerListRequest(){
        mIsRequest = true;

        // Only first-page loads use the pull spinner; later pages switch the footer to Loading if
        // the footer holder exists yet.
        if(mCurPage == 1){
            mCursorBefore = 0;
            mIsRequestStop = false;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        else{
            if(mArticleAdapter != null && mArticleAdapter.mFooterViewHolder != null) {
                mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }
        // The base URL comes from the configuration held by the base fragment.
        String _url = mConfig.getServer() + "/api/zone/vol-list";
        Map<String, Object> _params = new HashMap<>();
        _params.put("last", mCursorLast);
        _params.put("before", mCursorBefore);

        // A non-null keyword limits the server search to titles; with null, both parameters are
        // left out.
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

                    // An empty first page falls through to the else branch. The current list is
                    // cleared; the stored cursor and update count stay as they were.
                    if(mCurPage == 1 && listCount > 0){
                        // Example: a stored count of 5 and a response update count of 3 saves 8.
                        // commit writes synchronously before the list is replaced.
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
                        if(mCurPage == 1) {
                            mArticleList.clear();
                        }
                        mArticleList.addAll(_LatestNewsData.getQuery());
                    }

                    // The next scroll request sends this before value to continue after the items
                    // already shown.
                    mCursorBefore = _LatestNewsData.getBefore();
                    mCursorAfter = _LatestNewsData.getAfter();

                    mArticleAdapter.notifyDataSetChanged();
                    // The footer is set to Normal first and may then be overridden by TheEnd and
                    // then Empty. An empty list always ends with Empty.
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
                    // A parse failure or missing "data" is only logged. The flag and spinner were
                    // reset before the try, so the user can retry.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // Clearing the flag allows the next scroll or refresh to try again.
                mIsRequest = false;
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
            }
        });
    }

    /**
     * Does not check mIsRequest, so it can start while another load is in flight. Passing null
     * drops the title filter for this and later requests.
     */
    public void search(String keyword) {
        mKeyword = keyword;
        mCurPage = 1;
        volunteerListRequest();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must be stored here, before onCreateView, which reads the preferences and builds the
        // layout manager through this context.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
