/*
 * Shows a cursor-paged list of volunteer articles from the server's /api/zone/vol-list endpoint,
 * with pull-to-refresh, load-more on scroll and keyword search. onAttach supplies mContext.
 * onCreateView restores the saved last cursor and update count, builds the list once and sends the
 * first request. initEvent wires scrolling and refresh to volunteerListRequest, and item taps to
 * the detail screen. mCurPage, mIsRequest and mIsRequestStop are shared by the scroll listener and
 * the response callbacks; they decide whether a response replaces or extends the list and whether
 * more loads may start.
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

public class ZonePlaceOrderFragment extends BaseFragment{

    private static final String TAG                     = "ZonePlaceOrderFragment";

    private static final String ARG_TAB_PAGE_TITLE      = "page-title";
    private static final String ARG_TAB_PAGE_ID         = "page-id";
    private static final String ARG_TAB_PAGE_FEATURE    = "page-feature";

    private String              mTabId;
    private String              mTabTitle;
    private int                 mTabFeature;

    /**
     * Never sent to the server: 1 means a first load (reset the cursor, replace the list) and
     * anything higher means an append; the next slice is chosen by mCursorBefore.
     */
    private int                 mCurPage = 1;
    /**
     * mIsRequest is true while a request is in flight and blocks scroll-triggered loads;
     * mIsRequestStop is set after a later page comes back empty and is cleared only by a page-1
     * request.
     */
    private boolean             mIsRequest;
    private boolean             mIsRequestStop;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;

    private ZoneVolunteerViewArticleAdapter mArticleAdapter;
    private List<ZoneVolunteerViewModel.ArticleBean.QueryBean> mArticleList;
    private Context             mContext;
    private View                mView;
    private Toolbar             mToolbar;
    private SearchView          mSearchView;

    private static int          mPageSize = 30;
    private String              mKeyword;

    /**
     * before is sent back to fetch the next slice and is reset to 0 for page 1; last is sent with
     * every request and is persisted in preferences across launches.
     */
    private long                mCursorBefore;
    private long                mCursorAfter;
    private long                mCursorLast;
    private SharedPreferences   mPreferences;

    private SwipeRefreshLayout  mSwipeRefreshLayout;
    private int                 mZoneVolunteerUpdateCount;

    /**
     * The header title is stored under page-title, which MyPagerAdapter.getPageTitle reads for the
     * tab label, and the header index is stored as the feature.
     */
    public static ZonePlaceOrderFragment newInstance(ZonePagerViewModel.HeadersBean header){
        ZonePlaceOrderFragment fragment = new ZonePlaceOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_PAGE_TITLE, header.getTitle());
        args.putString(ARG_TAB_PAGE_ID, "");
        args.putInt(ARG_TAB_PAGE_FEATURE, header.getIndex());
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
        // Inflate the layout for this fragment
        mPreferences = mContext.getSharedPreferences("ZoneVolunteer", Context.MODE_PRIVATE);
        mCursorLast = mPreferences.getLong("ZoneVolunteerVer", 0);
        mZoneVolunteerUpdateCount = mPreferences.getInt("ZoneVolunteerUpdateCount", 0);

        // The view is built, wired and loaded only once per fragment instance, and later calls
        // return the same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_zone_volunteer, container, false);

            // initLayout must run first, since initEvent and volunteerListRequest use the
            // RecyclerView, adapter and SwipeRefreshLayout it creates.
            initLayout();
            initEvent();

            volunteerListRequest();


        } else {
            //屏幕的旋转等操作会导致再次进行onCreateView
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned again.
            if (viewGroup != null)
                viewGroup.removeView(mView);
        }

        return mView;
    }

    private void initLayout(){
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
        // A one-column grid lays items out like a vertical list and supplies
        // findFirstVisibleItemPosition for the scroll check.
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
                    int childCount = mManager.getChildCount();
                    int itemCount = mManager.getItemCount();
                    int firstPosition = mManager.findFirstVisibleItemPosition();

                    if(!mIsRequest && !mIsRequestStop){
                        // Fires once the last item is on screen: with 31 items, 8 visible children
                        // starting at position 23 give 23 + 8 = 31 >= 31, so mCurPage moves past 1
                        // and the next slice is requested.
                        if(childCount + firstPosition >= itemCount){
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

                // Opens the article detail screen with the bean's id as the articleId extra.
                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                intent.putExtra("articleId", item.getId());
                startActivity(intent);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and volunteerListRequest then resets the cursor
                // and the end flag.
                mCurPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                volunteerListRequest();
            }
        });

    }

    private void volunteerListRequest(){
        // Set before sending so the scroll listener cannot start a second load; both callbacks
        // clear it.
        mIsRequest = true;

        // Page 1 starts from cursor 0 and re-enables load-more; later pages only switch the footer
        // to Loading, and only if the adapter has created one yet.
        if(mCurPage == 1){
            mCursorBefore = 0;
            mIsRequestStop = false;

            mSwipeRefreshLayout.setRefreshing(true);

        }else{
            if(mArticleAdapter != null && mArticleAdapter.mFooterViewHolder != null){
                mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }

        String url = mConfig.getServer() + "/api/zone/vol-list";
        Map<String, Object> params = new HashMap<>();
        params.put("last", mCursorLast);
        params.put("before", mCursorBefore);
        // A null keyword, as sent after the search text is cleared, leaves both keyword and
        // searchField out, so the full list is requested.
        if(mKeyword != null){
            params.put("keyword", mKeyword);
            params.put("searchField", "title");
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url,
                "ZonePlaceOrderFragment_vol-list", params,
                new ResponseJsonCallback(){
                    @Override
                    public void onSuccess(JSONObject response)
                    {
                        // The flag, dialog and refresh spinner are cleared before parsing, so a
                        // failure caught below still leaves the screen ready for another request.
                        mIsRequest = false;
                        LoadingDialog.close();
                        mSwipeRefreshLayout.setRefreshing(false);

                        Log.i(TAG, response.toString());
                        try {
                            // The payload is the JSON text under data; any exception in this
                            // block, such as a missing key, is caught and printed.
                            String data = response.getString("data");
                            ZoneVolunteerViewModel.ArticleBean viewModel = (ZoneVolunteerViewModel.ArticleBean)
                                    JsonUtils.jsonToBean(data, ZoneVolunteerViewModel.ArticleBean.class);

                            int num = viewModel.getQuery().size();
                            // Only a non-empty first page saves the new last cursor and the summed
                            // update count. An empty first page falls to the else branch, which
                            // clears the list and appends nothing.
                            if(mCurPage == 1 && num > 0){
                                // Example: from a saved count of 7, a first page of 20 items with
                                // after 500 and updateCount 3 stores 500 as ZoneVolunteerVer and
                                // 10 as ZoneVolunteerUpdateCount, and the next request sends
                                // last=500.
                                mCursorLast = viewModel.getAfter();
                                mZoneVolunteerUpdateCount += viewModel.getUpdateCount();

                                SharedPreferences.Editor editor = mPreferences.edit();
                                editor.putLong("ZoneVolunteerVer", mCursorLast);
                                editor.putInt("ZoneVolunteerUpdateCount", mZoneVolunteerUpdateCount);
                                editor.commit();

                                mArticleList.clear();
                                mArticleList.addAll(viewModel.getQuery());

                            }else{
                                if(mCurPage == 1) mArticleList.clear();
                                mArticleList.addAll(viewModel.getQuery());
                            }

                            // Both cursors are taken from every parsed response, so the next
                            // scroll load continues from this response's before value.
                            mCursorBefore = viewModel.getBefore();
                            mCursorAfter = viewModel.getAfter();

                            mArticleAdapter.notifyDataSetChanged();

                            // The footer is first reset to Normal, then set to TheEnd for an empty
                            // later page, which also stops scroll loading until a page-1 request,
                            // and then to Empty when the whole list is empty.
                            if(mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);
                            if(num == 0 && mCurPage > 1){
                                if(mArticleAdapter.mFooterViewHolder != null) mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                                mIsRequestStop = true;
                            }
                            if(mArticleList.size() == 0 && mArticleAdapter.mFooterViewHolder != null){
                                mArticleAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError errorBean){
                        // On failure the list, cursors and footer are left as they were, and only
                        // the flag, spinner and dialog are cleared, so a later scroll or refresh
                        // can request again.
                        mIsRequest = false;
                        mSwipeRefreshLayout.setRefreshing(false);

                        LoadingDialog.close();
                    }

                });
    }

    /**
     * Called by ZonePagerActivity while this tab is shown; the reload starts at page 1, so the
     * results replace the list.
     */
    public void search(String keyword) {
        mKeyword = keyword;
        mCurPage = 1;
        volunteerListRequest();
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
