/*
 * Shows a paged, refreshable list of comments for one article, loaded through CommentListViewModel
 * with an "after" cursor and a page size of 15. listRequest sends a page request guarded by
 * mListRequest. listObserver merges each returned page into mModelList, marks the current user's
 * comments and sets the adapter footer. Tapping your own comment opens a bottom sheet to delete or
 * reply, and tapping anyone else's asks the host activity to write a reply. Deletes come back
 * through deleteObserver, which removes the row. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.cyrofen.cams.main.article;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrofen.cams.BaseFragment;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.OnRcvScrollListener;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.main.comment.CommentListAdapter;
import com.cyrofen.cams.main.comment.viewmodels.CommentListViewModel;
import com.cyrofen.cams.manager.AccountManager;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.comment.CommentListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleCommentListFragment extends BaseFragment {

    private static final String TAG = "ArticleCommentFragment";

    private static final String ARG_TAB_PAGE_TITLE = "page-title";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";
    private static final String ARG_TAB_PAGE_ID = "page-id";

    private OnFragmentInteractionListener mListener;

    private Context mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager; //单列布局

    private CommentListAdapter mListAdapter;
    private List<CommentListModel.QueryBean> mModelList;
    /**
     * True from sending a page request until listObserver receives a result, and it blocks further
     * page requests in between.
     */
    private boolean mListRequest;
    private boolean mListRequestEnd;

    /**
     * Sent as "size" only when positive, and compared in listObserver against the page size the
     * server reports.
     */
    private long mSize = 15; //一次请求条目数
    /**
     * Paging cursor. 0 means first page and makes listObserver clear the list, and it only changes
     * when the server returns an after value above -1.
     */
    private long mAfter;
    private int mTotalCount;

    private String mTitle;

    private View mView;

    private CommentListViewModel viewModel;

    private BottomSheetDialog mBottomSheetDialog;
    private int mActionPosition;
    private CommentListModel.QueryBean mCommentItem;
    private TextView mTitleTv;
    private TextView mCommentTotalTv;
    private String mParentId;

    private String mArticleId;

    public ArticleCommentListFragment() {
        // Required empty public constructor
    }

    /**
     * Clears the loading UI and the in-flight flag before the null check, so a null result still
     * allows the next request. Footer example with a page size of 15: 10 items returned gives
     * TheEnd, 15 gives Normal, and an empty merged list gives Empty.
     */
    private Observer<CommentListModel> listObserver = new Observer<CommentListModel>() {
        @Override
        public void onChanged(@Nullable CommentListModel listModel) {
            mSwipeRefreshLayout.setRefreshing(false);
            LoadingDialog.close();
            mListRequest = false;
            if (listModel != null) {
                String strUserId = mUser.getUserId();
                mTotalCount = listModel.getTotalCount();
                mCommentTotalTv.setText("评论"+"·"+" "+mTotalCount);
                if (mAfter == 0) {
                    // A refresh clears the old items only when the new page arrives, so they stay
                    // visible while it loads.
                    mModelList.clear();
                }
                if (listModel.getAfter() > -1)
                    mAfter = listModel.getAfter();
                List<CommentListModel.QueryBean> list = listModel.getQuery();
                for (CommentListModel.QueryBean item : list) {
                    // mUser comes from BaseFragment, and matching ids mark a comment as the user's
                    // own, which decides between the bottom sheet and a reply on tap.
                    if (item.getUser().getId().equals(strUserId))
                        item.getUser().setMe(true);
                }
                mModelList.addAll(list);
                if (mModelList.size() == 0)
                    mListAdapter.setFooterState(ListFooterModel.FooterState.Empty);
                else if (list.size() < listModel.getSize() || list.size() == 0)
                    mListAdapter.setFooterState(ListFooterModel.FooterState.TheEnd);
                else
                    mListAdapter.setFooterState(ListFooterModel.FooterState.Normal);
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Relies on mActionPosition, which is set when the comment was tapped, still pointing at the
     * deleted item.
     */
    private Observer<Boolean> deleteObserver = new Observer<Boolean>() {

        @Override
        public void onChanged(@Nullable Boolean deleteModel) {
            LoadingDialog.close();
            if (deleteModel) {
                mModelList.remove(mActionPosition);
                mListAdapter.notifyItemRemoved(mActionPosition);
                // Rows after the removed one are rebound with their new positions. With 5 items
                // and position 1 deleted, the range is (1, 3). Deleting the last item needs no
                // range update.
                if (mActionPosition != mModelList.size())
                    mListAdapter.notifyItemRangeChanged(mActionPosition, mModelList.size() - mActionPosition);
                mTotalCount--;
                mCommentTotalTv.setText("评论"+"·"+" "+mTotalCount);
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided arguments.
     *
     * @return A new instance of fragment ArticleCommentListFragment.
     */
    public static ArticleCommentListFragment newInstance(Bundle bundle) {
        ArticleCommentListFragment fragment = new ArticleCommentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mArticleId = getArguments().getString("articleId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. A reused view is first detached
        // from its old parent, because a View can have only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_article_comment_list, container, false);
            mModelList = new ArrayList<>();

            // Get the ViewModel.
            viewModel = ViewModelProviders.of(this).get(CommentListViewModel.class);

            viewModel.getListModel().observe(this, listObserver);
            viewModel.getDeleteModel().observe(this, deleteObserver);

            initLayout();

            initEvent();

            // onResume also calls listRequest right after this, and if this first request is still
            // in flight, mListRequest makes that call return at once.
            listRequest();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    private void initLayout() {
        mTitleTv = mView.findViewById(R.id.toolbar_title_tv);
        if (mTitle != null)
            mTitleTv.setText(mTitle);
        mCommentTotalTv = mView.findViewById(R.id.commentTotal_tv);
        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mRecyclerView = mView.findViewById(R.id.list_rv);
        // A grid with one span gives a single-column list.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);
        // This list replaces the one made in onCreateView. The adapter holds this instance, and
        // both observers change it before notifying.
        mModelList = new ArrayList<>();
        mListAdapter = new CommentListAdapter(mModelList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void initEvent() {
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {

            @Override
            public void onBottom() {
                super.onBottom();
                // Loading the next page uses the current mAfter, so listObserver appends instead
                // of clearing.
                if (!mListRequest && !mListRequestEnd) {
                    mListAdapter.setFooterState(ListFooterModel.FooterState.Loading);
                    listRequest();
                }
            }
        });

        mListAdapter.setOnListListener(new CommentListAdapter.OnListListener() {
            @Override
            public void onActiveListInteraction(CommentListModel.QueryBean item, int position, int type) {
                mCommentItem = item;
                mActionPosition = position;
                mParentId = item.getId();
                AccountManager.getInstance().checkLogon(mContext, false, true);
                if (item.getUser().isMe()) {
                    showItemBottomSheetDialog();
                } else {
                    openWriteCommentActivity(true);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh while a request is in flight only stops the spinner, and the
                        // pending result still arrives through listObserver.
                        if (mListRequest) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        // Resetting the cursor to 0 makes listObserver replace the list instead of
                        // appending.
                        mAfter = 0;
                        mSwipeRefreshLayout.setRefreshing(true);
                        listRequest();
                    }
                }
        );
    }

    public void setTitle(String strTitle) {
        mTitle = strTitle;
        // mTitleTv is assigned in initLayout, so this may only be called after onCreateView has
        // run.
        mTitleTv.setText(strTitle);
    }

    public void afterCommentRequest(){
        // Uses the current cursor, so after paging it fetches the page after the loaded ones, not
        // a reload.
        listRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests with whatever cursor is current, so returning to the fragment after paging asks
        // for the next page.
        listRequest();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast is stored so openWriteCommentActivity can hand replies to the host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void listRequest() {

        // A second call while a request is in flight is dropped, not queued.
        if (mListRequest)
            return;

        mListRequest = true;
        mListRequestEnd = false;

        Map<String, Object> params = new HashMap<>();
        params.put("after", mAfter);
        if (mSize > 0)
            params.put("size", mSize);
        params.put("topicType", 1);
        params.put("topicId", mArticleId);

        // mConfig comes from BaseFragment and supplies the server base address.
        viewModel.listRequest(mContext, mConfig.getServer() + "/api/comment/comment-list", params);
    }

    private void deleteRequest() {
        // The loading dialog is closed by deleteObserver when the delete result arrives.
        LoadingDialog.show(mContext, "");
        Map<String, Object> params = new HashMap<>();
        // mCommentItem is the comment last tapped in the list.
        params.put("id", mCommentItem.getId());
        viewModel.deleteRequest(mContext, mConfig.getServer() + "/api/my/comment/comment-delete", params);
    }

    private void showItemBottomSheetDialog() {
        // The dialog is built once and reused, and its listeners read the current mCommentItem and
        // mParentId when clicked.
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(mContext);
            mBottomSheetDialog.setContentView(R.layout.content_comment_list_item_buttom_menu);
            // Clearing the sheet container's background lets the menu layout's own background
            // show.
            mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);

            MySheetClickListener myClick = new MySheetClickListener();

            //弹出窗口menu事件
            mBottomSheetDialog.findViewById(R.id.delete_btn).setOnClickListener(myClick);
            mBottomSheetDialog.findViewById(R.id.reply_btn).setOnClickListener(myClick);
            mBottomSheetDialog.findViewById(R.id.cancel_btn).setOnClickListener(myClick);
        }

        mBottomSheetDialog.show();
    }

    private void openWriteCommentActivity(boolean isParent) {
        // true replies to mParentId and names its author, while false asks for a new top-level
        // comment.
        if (isParent) {
            mListener.onWriteCommentInteraction(mParentId, mCommentItem.getUser().getNickname());
        } else {
            mListener.onWriteCommentInteraction(null, null);
        }
    }

    class MySheetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cancel button has no case, so it only dismisses the sheet.
            switch (v.getId()) {
                case R.id.delete_btn:
                    mParentId = null;
                    deleteRequest();
                    break;
                case R.id.reply_btn:
                    openWriteCommentActivity(true);
                    break;
            }

            if (mBottomSheetDialog != null)
                mBottomSheetDialog.dismiss();
            // Cleared after every click, so a reply must read mParentId in
            // openWriteCommentActivity before this line runs.
            mParentId = null;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onWriteCommentInteraction(String parentId, String replyNickname);
    }
}
