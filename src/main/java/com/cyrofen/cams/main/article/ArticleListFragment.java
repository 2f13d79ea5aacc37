/*
 * Shows one channel's paged article list. The category id and feature from the arguments, plus an
 * optional search keyword, go as query parameters to the article-list endpoint through
 * ArticleListViewModel, whose LiveData result reaches listObserver. The observer replaces the list
 * on page 1, appends on later pages, and sets the adapter footer to Empty, Normal or TheEnd. Four
 * events start requests: first view creation, pull-to-refresh, scrolling to the bottom, and
 * search(). mListRequest lets only one request run at a time. A request made while one is in
 * flight waits in mReloadPending until the current response arrives, and that response is then
 * discarded.
 */
package com.cyrofen.cams.main.article;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.ArticleListPagerViewModel;
import com.cyrofen.cams.extended.OnRcvScrollListener;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.main.article.viewmodels.ArticleListViewModel;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.article.ArticleListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class ArticleListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_PAGE_TITLE = "page-title";
    private static final String ARG_PAGE_CATID = "page-catId";
    private static final String ARG_PAGE_FEATURE = "page-feature";
    private static final String TAG = "ArticleListFragment";
    private int mColumnCount = 1;
    /**
     * This list is shared with the adapter. The observer changes it in place and then notifies the
     * adapter.
     */
    private ArrayList<ArticleListModel.QueryBean> mModelList;
    private ArticleListAdapter mListAdapter;

    private ArticleListViewModel viewModel;

    private OnListFragmentInteractionListener mListener;

    private int mCurPage = 1;
    private boolean mIsRequest = false;
    private boolean mIsRequestStop = false;

    private View mView;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager mManager;
    /**
     * Page to request. It starts at 0, which listRequest turns into 1; refresh and search reset it
     * to 1, and each scroll to the bottom adds one.
     */
    private int mPage;
    /**
     * The size parameter is sent only when this is positive.
     */
    private int mSize;
    private String mKeyword;
    private String mCatId;
    private String mFeature;
    /**
     * True from sending a request until its response reaches the observer. While set,
     * bottom-scroll paging is blocked and other requests become a pending reload.
     */
    private boolean mListRequest;
    /**
     * Set when a page comes back short. It stops bottom-scroll paging until the next request
     * clears it.
     */
    private boolean mListRequestEnd;
    /**
     * Set when a request is asked for while another is in flight. The observer then drops the next
     * response and sends a new request.
     */
    private boolean mReloadPending;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ArticleListFragment() {
    }

    /**
     * Packs the column count and the bean's title, column id and feature into the arguments, which
     * the framework keeps and restores with the fragment.
     */
    public static ArticleListFragment newInstance(int columnCount, ArticleListPagerViewModel.ArticleChannelBean.QueryBean bean) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_PAGE_TITLE, bean.getTabTitle());
        args.putString(ARG_PAGE_CATID, bean.getColId());
        args.putString(ARG_PAGE_FEATURE, bean.getFeature());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list, view model and observer are set up only when arguments exist, and the layout
        // and request code depend on them, so the fragment needs to be created through
        // newInstance.
        if (getArguments() != null) {
            mCurPage = 1;
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            mFeature = getArguments().getString(ARG_PAGE_FEATURE);
            mCatId = getArguments().getString(ARG_PAGE_CATID);
            mModelList = new ArrayList<>();
            viewModel = ViewModelProviders.of(this).get(ArticleListViewModel.class);
            // With the fragment as lifecycle owner, results are delivered only while it is at
            // least started, and the observer is removed on destroy.
            viewModel.getListModel().observe(this, listObserver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept when the view is recreated, so setup and the first request run
        // once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_article_page, container, false);

            // mContext is set in onAttach, which runs before this. listObserver closes the dialog.
            LoadingDialog.show(mContext, "");

            initLayout();
            initEvent();
            listRequest();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container to avoid an IllegalStateException when it is added again.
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
        // A span count of 1 makes the grid lay out as a single vertical list.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mListAdapter = new ArticleListAdapter(mModelList);
        // Item spacing of 4 dp, converted to pixels for the screen density.
        int space = UnitConverterUtils.dip2px(mContext, 4);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(space));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void initEvent() {
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Skipped while a request is in flight or after the last page, so repeated bottom
                // events cannot skip page numbers.
                if (mListRequest || mListRequestEnd) {
                    return;
                }
                mPage++;

                mListAdapter.setFooterState(ListFooterModel.FooterState.Loading);
                listRequest();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1, so the response clears the list before adding
                // to it.
                mPage = 1;
                mSwipeRefreshLayout.setRefreshing(true);
                listRequest();
            }
        });

        mListAdapter.setOnListListener(new ArticleListAdapter.OnListInteractionListener() {
            @Override
            public void onListInteraction(ArticleListModel.QueryBean item, int position, int type) {
                // Only type 0 opens the detail screen, with the article id passed as the articleId
                // extra.
                if (type == 0) {
                    Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                    intent.putExtra("articleId", item.getId());
                    startActivity(intent);
                }
            }
        });
    }


    private Observer<ArticleListModel> listObserver = new Observer<ArticleListModel>() {
        @Override
        public void onChanged(@Nullable ArticleListModel listModel) {
            // A reload asked for while a request was in flight makes this response stale, so it
            // is dropped and the reload is sent now.
            if (mReloadPending) {
                mReloadPending = false;
                mListRequest = false;
                listRequest();
                return;
            }
            // Runs for every response that is not stale, including null, so the spinner and dialog
            // close and the busy flag clears even when no data came back.
            mSwipeRefreshLayout.setRefreshing(false);
            LoadingDialog.close();
            mListRequest = false;
            // A null result leaves the list and the footer unchanged.
            if (listModel != null) {
                if (mPage == 1) {
                    mModelList.clear();
                }
                List<ArticleListModel.QueryBean> newList = listModel.getQuery();
                mModelList.addAll(newList);

                if (mModelList.size() == 0) {
                    mListAdapter.setFooterState(ListFooterModel.FooterState.Empty);
                } else if (newList.size() >= listModel.getSize() && newList.size() != 0) {
                    mListAdapter.setFooterState(ListFooterModel.FooterState.Normal);
                } else {
                    mListAdapter.setFooterState(ListFooterModel.FooterState.TheEnd);
                    mListRequestEnd = true;
                }

                // A full refresh is needed because the list may have been replaced or appended to,
                // and the footer row also rebinds.
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails unless the host implements the listener. The context is also kept for
        // dialogs, the layout manager and intents.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void listRequest() {

        // Only one request at a time. The observer clears this flag, and sends a request made
        // meanwhile once the in-flight response arrives.
        if (mListRequest) {
            mReloadPending = true;
            return;
        }

        mListRequest = true;
        // Every request clears the end flag, and its response decides again whether the end has
        // been reached.
        mListRequestEnd = false;

        if (mPage == 0) {
            mPage = 1;
        }
        // Each filter is sent only when it is set, and the page is always sent.
        Map<String, Object> parmMap = new HashMap<>();

        if (mCatId != null) {
            parmMap.put("catId", mCatId);
        }
        if (mKeyword != null) {
            parmMap.put("keyword", mKeyword);
        }
        if (mFeature != null) {
            parmMap.put("feature", mFeature);
        }
        parmMap.put("page", mPage);
        if (mSize > 0) {
            parmMap.put("size", mSize);
        }

        // The URL is the configured server base followed by the article-list path, and the
        // response comes back through listObserver.
        viewModel.listRequest(mContext, MyApplication.getInstance().getConfig().getServer() + "/api/article/article-list", parmMap);
    }

    /**
     * Starts a search from page 1, so the result replaces the list. If a request is in flight,
     * this one waits as a pending reload. The keyword stays in effect for later pages and
     * refreshes.
     */
    public void search(String keyword) {
        mKeyword = keyword;
        mPage = 1;
        listRequest();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ArticleListPagerViewModel.ArticleBean.QueryBean item);
    }
}
