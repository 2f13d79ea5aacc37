/*
 * Binds a list of asset issue order records into a RecyclerView, followed by one trailing footer
 * row that shows a loading, end, network error or empty state. getItemCount reports the list size
 * plus one. getItemViewType marks the last position as the footer, or the lone row as EMPTY_VIEW
 * when the list is empty. onCreateViewHolder inflates the order item layout only for MAIN_VIEW,
 * and the footer layout for every other type. onBindViewHolder fills each order row from its
 * record and wires the edit and delete buttons to the listener given through setOnListListener,
 * while outside code changes the footer through the public mFooterViewHolder field.
 */
package com.cyrofen.cams;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.MyAssetIssueOrderListViewModel;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.LoadingFooter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAssetIssueOrderListViewOrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * EMPTY_VIEW and FOOTER_VIEW both reach the footer branch in onCreateViewHolder, since only
     * MAIN_VIEW is tested there.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int MAIN_VIEW = 1;
    private static final int FOOTER_VIEW = 999;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * bind.
     */
    private final List<MyAssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean> mValues;
    /**
     * The review badge drawables are reloaded on every onCreateViewHolder call and shared by all
     * bound rows; onBindViewHolder picks one by status.
     */
    private Drawable mReviewBackDrawable;
    private Drawable mReviewFailDrawable;
    private Drawable mReviewPassDrawable;
    private Drawable mReviewIngDrawable;
    private MyAssetIssueOrderListViewOrderItemAdapter.OnListListener mListener;
    private Drawable mReviewWinningDrawable;
    /**
     * Refers to the most recently created footer holder and stays null until the footer row is
     * first created.
     */
    public FooterViewHolder mFooterViewHolder;


    public MyAssetIssueOrderListViewOrderItemAdapter(List<MyAssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean> items) {
        mValues = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // All five drawables are loaded and sized to their minimum dimensions before the type
        // branch, so they are set by the time any order row is bound.
        mReviewIngDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_ing_text);
        mReviewIngDrawable.setBounds(0, 0, mReviewIngDrawable.getMinimumWidth(),
                mReviewIngDrawable.getMinimumHeight());
        mReviewWinningDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_winning_text);
        mReviewWinningDrawable.setBounds(0, 0, mReviewWinningDrawable.getMinimumWidth(),
                mReviewWinningDrawable.getMinimumHeight());

        mReviewPassDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_pass_text);
        mReviewPassDrawable.setBounds(0, 0, mReviewPassDrawable.getMinimumWidth(),
                mReviewPassDrawable.getMinimumHeight());

        mReviewBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_back_text);
        mReviewBackDrawable.setBounds(0, 0, mReviewBackDrawable.getMinimumWidth(),
                mReviewBackDrawable.getMinimumHeight());

        mReviewFailDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_fail_text);
        mReviewFailDrawable.setBounds(0, 0, mReviewFailDrawable.getMinimumWidth(),
                mReviewFailDrawable.getMinimumHeight());
        // Any type other than MAIN_VIEW, including EMPTY_VIEW, gets the footer layout.
        if (viewType == MAIN_VIEW){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_my_asset_issue_order_item, parent, false);
            return new MyAssetIssueOrderListViewOrderItemAdapter.MainViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
            // Overwrites the previous reference, so setData called through mFooterViewHolder
            // reaches only the newest footer holder.
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list, the single row at position 0 is typed EMPTY_VIEW rather than
        // FOOTER_VIEW, even though it is also the footer position.
        if (mValues.size() == 0){
            return EMPTY_VIEW;
        }
        else if (isFooterView(position)) {
            return FOOTER_VIEW;
        }

        return  MAIN_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderNew, final int position) {
        if (holderNew instanceof MyAssetIssueOrderListViewOrderItemAdapter.MainViewHolder) {
            final MyAssetIssueOrderListViewOrderItemAdapter.MainViewHolder holder = (MainViewHolder) holderNew;
            holder.mItem = mValues.get(position);
            // Start and end times are read as epoch milliseconds and shown as month-day
            // hour:minute, joined by a tilde.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            holder.mDateTv.setText(format.format(new Date(holder.mItem.getStartTime())) + " ~ " + format.format(new Date(holder.mItem.getEndTime())));
            holder.mAssetNameTv.setText(holder.mItem.getAsset_name());
            // Type 1 hides the vote count, and type 2 shows it as the count followed by a suffix;
            // visibility is set in both branches because holders are recycled.
            if (holder.mItem.getIssue_orderType() == 1){
                holder.mIssueOrderTypeTv.setText("按需预约");
                holder.mOrderVoteTv.setVisibility(View.GONE);
            }else if (holder.mItem.getIssue_orderType() == 2){
                holder.mIssueOrderTypeTv.setText("点赞抢单");
                holder.mOrderVoteTv.setVisibility(View.VISIBLE);
                holder.mOrderVoteTv.setText(holder.mItem.getVoteCount()+"赞");
            }
            holder.mIssueNotesTv.setText(holder.mItem.getIssue_notes());
            holder.mReasonTv.setText(holder.mItem.getReason());
            holder.mCreateTv.setText(TimeUtils.formatLong(holder.mItem.getCreated(), "yyyy-MM-dd HH:mm"));
            holder.mRealNameTv.setText(holder.mItem.getRealName());
            // Type 1 shows the pass badge for status 1, while any other type shows the winning
            // badge for status 1 and hides the badge for status 0; statuses 2 and 3 map to the
            // back and fail badges in both branches.
            if(holder.mItem.getIssue_orderType() == 1){//按需预约和点赞抢单审核状态
                // Made visible first because a recycled holder may have had the badge hidden.
                holder.mReviewIv.setVisibility(View.VISIBLE);
                if (holder.mItem.getStatus() == 0){
                    holder.mReviewIv.setImageDrawable(mReviewIngDrawable);
                }else if(holder.mItem.getStatus() == 1){
                    holder.mReviewIv.setImageDrawable(mReviewPassDrawable);
                }else if(holder.mItem.getStatus() == 2){
                    holder.mReviewIv.setImageDrawable(mReviewBackDrawable);
                }else if(holder.mItem.getStatus() == 3){
                    holder.mReviewIv.setImageDrawable(mReviewFailDrawable);
                }
            }else{
                holder.mReviewIv.setVisibility(View.VISIBLE);
                if (holder.mItem.getStatus() == 0){
                    holder.mReviewIv.setImageDrawable(mReviewIngDrawable);
                    // Status 0 on an order that is not type 1 shows no badge, so the drawable set
                    // just above is never seen.
                    holder.mReviewIv.setVisibility(View.GONE);
                }else if(holder.mItem.getStatus() == 1){
                    holder.mReviewIv.setImageDrawable(mReviewWinningDrawable);
                }else if(holder.mItem.getStatus() == 2){
                    holder.mReviewIv.setImageDrawable(mReviewBackDrawable);
                }else if(holder.mItem.getStatus() == 3){
                    holder.mReviewIv.setImageDrawable(mReviewFailDrawable);
                }
            }

            // Each review becomes its message, a space and its creation time, with newlines
            // between reviews and none at the end, so two reviews give "msgA timeA" and "msgB
            // timeB" on two lines.
            if (holder.mItem.getReviewQuery().size() > 0) {
                holder.mMessageTv.setVisibility(View.VISIBLE);
                List<MyAssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean.ReviewQueryBean> reviewQuery = holder.mItem.getReviewQuery();
                String str = "";
                for (int i = 0; i < reviewQuery.size(); i++) {
                    str = str + reviewQuery.get(i).getMessage() + " " + TimeUtils.formatLong(reviewQuery.get(i).getCreated(), "yyyy-MM-dd HH:mm");
                    if(i != reviewQuery.size()-1){
                        str = str + "\n";
                    }
                }
                holder.mMessageTv.setText(str);
            }else{
                holder.mMessageTv.setVisibility(View.GONE);
            }
            // Both listeners report the position captured at this bind and call mListener without
            // a null check, so setOnListListener must be called before the buttons can be tapped.
            holder.mDeleteBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    mListener.onDeleteInteraction(position);
                }
            });
            holder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onEditInteraction(position);
                }
            });
            //状态为1时不能编辑和删除
            if(holder.mItem.getStatus() == 1){
                holder.mEditBtn.setEnabled(false);
                holder.mDeleteBtn.setEnabled(false);
            }else if(holder.mItem.getStatus() == 3){//审核不通过时只能删除
                holder.mEditBtn.setEnabled(false);
                holder.mDeleteBtn.setEnabled(true);
            }else{
                // Both buttons are re-enabled for the other statuses because a recycled holder may
                // still carry disabled buttons from a status 1 or status 3 row.
                holder.mEditBtn.setEnabled(true);
                holder.mDeleteBtn.setEnabled(true);
            }
        } else if(holderNew instanceof FooterViewHolder){
                // The footer is not filled here; its state comes only from setData.
                FooterViewHolder holder = (FooterViewHolder)holderNew;
            }

    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer: with 3 records the count is 4, positions 0 to 2 are orders
        // and position 3 is the footer.
        return mValues.size() + 1;
    }

    private boolean isFooterView(int pos){
        // True only for the index just past the last record.
        return pos == mValues.size();
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDateTv;
        public final TextView mAssetNameTv;
        public final TextView mIssueOrderTypeTv;
        public final TextView mOrderVoteTv;
        public final TextView mCreateTv;
        public final Button mDeleteBtn;
        public final Button mEditBtn;
        public final TextView mIssueNotesTv;
        public final TextView mReasonTv;
        public final TextView mRealNameTv;
        public final TextView mMessageTv;
        public final ImageView mReviewIv;

        /**
         * Set on each bind to the record at that position.
         */
        public MyAssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean mItem;

        public MainViewHolder(View view) {
            super(view);
            mView = view;
            mDateTv = (TextView) view.findViewById(R.id.order_date_value_tv);
            mAssetNameTv = (TextView) view.findViewById(R.id.asset_name_value_tv);
            mIssueOrderTypeTv = (TextView) view.findViewById(R.id.issue_order_type_value_tv);
            mOrderVoteTv = (TextView) view.findViewById(R.id.order_vote_value_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
            mEditBtn = (Button) view.findViewById(R.id.edit_btn);
            mIssueNotesTv = (TextView) view.findViewById(R.id.issue_note_value_tv);
            mReasonTv = (TextView) view.findViewById(R.id.order_reason_value_tv);
            mRealNameTv = (TextView) view.findViewById(R.id.realName_tv);
            mMessageTv = (TextView) view.findViewById(R.id.message_tv);
            mReviewIv = (ImageView) view.findViewById(R.id.review_iv);
            // Tilts the review badge 325 degrees clockwise.
            mReviewIv.setRotation(325);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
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
            // Starts in the Normal state, which has no case in setData, so all four child views
            // stay hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        public void setData(LoadingFooter.FooterState footerState){
            Log.d("TAG","reduAdapter"+footerState);
            // Hides all four views before showing at most one, so only the latest state is
            // visible.
            setAllGone();
            switch (footerState){
                case Loading:
                    mLoadingViewstubstub.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    mEndViewstub.setVisibility(View.VISIBLE);
                    break;
                case NetWorkError:
                    mNetworkErrorViewstub.setVisibility(View.VISIBLE);
                    break;
                case Empty:
                    mEmptyViewstub.setVisibility(View.VISIBLE);
                    break;
            }

        }

        /**
         * Each view is null-checked because findViewById returns null when the footer layout lacks
         * that id.
         */
        public void setAllGone(){
            if (mLoadingViewstubstub != null){
                mLoadingViewstubstub.setVisibility(View.GONE);
            }
            if (mEndViewstub != null){
                mEndViewstub.setVisibility(View.GONE);
            }
            if (mNetworkErrorViewstub != null){
                mNetworkErrorViewstub.setVisibility(View.GONE);
            }
            if (mEmptyViewstub != null){
                mEmptyViewstub.setVisibility(View.GONE);
            }
        }
    }

    //设置接口监听
    public void setOnListListener(OnListListener l){
        // Replaces any earlier listener; a click goes to whichever listener is set at the moment
        // of the click.
        mListener = l;
    }
    //自定义接口
    public interface OnListListener{
        void onDeleteInteraction(int pos);
        void onEditInteraction(int pos);
    }
}
