/*
 * Shows an article's comments in a RecyclerView followed by one extra footer row. getItemCount
 * adds the footer, getItemViewType picks the row type by position, and onCreateViewHolder inflates
 * either a comment row or the footer layout. onBindViewHolder fills a comment row with nickname,
 * user info plus relative time, emoji-parsed message and a resized avatar, and it wires a click
 * that reports the item to the registered OnListListener. The footer holder is exposed through
 * mFooterViewHolder, so a caller can switch it between loading, end, network-error and empty views
 * with setData.
 */
package com.cyrofen.cams.main.article;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.ArticleDetailViewModelS;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.emojiparser.EmojiParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ArticleDetailViewModelS.ArticleCommentBean.QueryBean}
 */
public class ArticleCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only MAIN_VIEW is tested in onCreateViewHolder, so EMPTY_VIEW and PROGRESS_VIEW both get the
     * footer layout.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int MAIN_VIEW = 2;
    private static final int PROGRESS_VIEW = 999;
    private final List<ArticleDetailViewModelS.ArticleCommentBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Overwritten on each comment bind, so it holds whichever item was bound last.
     */
    private ArticleDetailViewModelS.ArticleCommentBean.QueryBean item;
    /**
     * Replaced each time a footer holder is created, so it refers to the newest one, and it stays
     * null until a footer row is first created.
     */
    public FooterViewHolder mFooterViewHolder;
    private DisplayImageOptions mImageOptions;

    public ArticleCommentListAdapter(List<ArticleDetailViewModelS.ArticleCommentBean.QueryBean> items) {
        // The caller's list itself is kept, so changes the caller makes appear after a notify
        // call.
        mValues = items;
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and in-memory caching lets
        // avatars reappear without a reload when rows are recycled.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error) //设置图片加载/解码过程中错误时候显示的图片。
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MAIN_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_article_comment_item, parent, false);
            return new MainViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still gives a count of 1, so position 0 gets EMPTY_VIEW and is built as
        // the footer.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }

        // With 3 comments, positions 0 to 2 are comments and position 3 is the footer.
        if (isFooterView(position)) {
            return PROGRESS_VIEW;
        }

        return MAIN_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        boolean isFooter = holder instanceof FooterViewHolder;
        if (!isFooter) {
            // The click reports the item at the position captured when this row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if held)
                        // of the clicked item
                        mListener.onListInteraction(mValues.get(position));
                    }
                }
            });
        }

        if (holder instanceof MainViewHolder) {
            item = mValues.get(position);

            MainViewHolder mHolder = (MainViewHolder) holder;

            mHolder.mItem = mValues.get(position);
            mHolder.mNickName.setText(mHolder.mItem.getUser().getNickname());
            // Two spaces separate the user info from the relative time that follows.
            String strInfo = mHolder.mItem.getUser().getUserInfo() + "  ";
            long mCreated = mHolder.mItem.getCreated();
            // The relative time is worked out against the clock at bind time, so the text only
            // changes when the row is rebound.
            String strTime = TimeUtils.showFriendlyTime(System.currentTimeMillis(), mCreated, null);
            mHolder.mUserInfo.setText(strInfo+ strTime);
            String strMessage = EmojiParser.parseToUnicode(mHolder.mItem.getMessage());
            mHolder.mMessage.setText(strMessage);

            // Requests a 64-sized avatar through ImageUtils, and a failed load shows ic_error.
            String faceUrl = ImageUtils.changeImageSizeUrl(mHolder.mItem.getUser().getFaceUrl(),
                    64, true);
            ImageLoader.getInstance().displayImage(faceUrl, mHolder.mImageIv,
                    mImageOptions);

        } else if (isFooter) {
            FooterViewHolder mHolder = (FooterViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // The trailing +1 is the footer row, present even when there are no comments.
        return mValues.size() + 1;
    }

    /**
     * The footer is the only position equal to the list size, one past the last comment.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    public void setOnListListener(OnListListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback for clicks on a comment item.
     */
    public interface OnListListener {
        void onListInteraction(ArticleDetailViewModelS.ArticleCommentBean.QueryBean item);
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageIv;
        public final TextView mNickName;
        public final TextView mUserInfo;
        public final TextView mMessage;
        public final TextView mCreateTv;

        public ArticleDetailViewModelS.ArticleCommentBean.QueryBean mItem;

        public MainViewHolder(View view) {
            super(view);
            mView = view;
            mImageIv = (ImageView) view.findViewById(R.id.face_iv);
            mNickName = (TextView) view.findViewById(R.id.nickname_tv);
            mUserInfo = (TextView) view.findViewById(R.id.userInfo_tv);
            mMessage = (TextView) view.findViewById(R.id.message_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
        }
    }

    /**
     * Holds the four footer views, of which setData shows at most one at a time in every state
     * except Empty.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private final View mLoadingViewstubstub;
        private final View mEndViewstub;
        private final View mNetworkErrorViewstub;
        private final View mEmptyViewstub;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mLoadingViewstubstub = itemView.findViewById(R.id.loading_content);
            mEndViewstub = itemView.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub = itemView.findViewById(R.id.network_error_viewstub);
            mEmptyViewstub = itemView.findViewById(R.id.empty_viewstub);
            // Starts in Normal, which hides the loading, end, network-error and empty views.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Every state except Empty hides all views first. Empty only makes its own view visible,
         * so a view shown earlier stays visible beside it.
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "reduAdapter" + state);
            switch (state) {
                case Normal:
                    setAllGone();
                    break;
                case Loading:
                    setAllGone();
                    mLoadingViewstubstub.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    setAllGone();
                    mEndViewstub.setVisibility(View.VISIBLE);
                    break;
                case NetWorkError:
                    setAllGone();
                    mNetworkErrorViewstub.setVisibility(View.VISIBLE);
                    break;
                case Empty:
                    mEmptyViewstub.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each view is null-checked, so a footer layout without one of these ids does not crash
         * here.
         */
        public void setAllGone() {
            if (mLoadingViewstubstub != null)
                mLoadingViewstubstub.setVisibility(View.GONE);
            if (mEndViewstub != null)
                mEndViewstub.setVisibility(View.GONE);
            if (mNetworkErrorViewstub != null)
                mNetworkErrorViewstub.setVisibility(View.GONE);
            if (mEmptyViewstub != null)
                mEmptyViewstub.setVisibility(View.GONE);
        }
    }

}
