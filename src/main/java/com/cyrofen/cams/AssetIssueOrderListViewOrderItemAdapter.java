/*
 * Feeds a RecyclerView with a list of order records plus one extra row at the end. getItemViewType
 * picks the row kind from the position and the element there: an empty list gives a single empty
 * row, and the position equal to the list size is the footer. A null element is the vote header,
 * order type 2 is a vote row, and anything else is a plain order row. onCreateViewHolder inflates
 * the matching layout and reloads the status badge drawables into fields that all holders share,
 * then onBindViewHolder fills each holder from its element. Vote rows show each element's share of
 * the votes summed from index 1 onward, taps go to an OnListListener, and the header reads the
 * bean passed to setVoteOrderModel.
 */
package com.cyrofen.cams;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.AssetIssueOrderListViewModel;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.LoadingFooter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssetIssueOrderListViewOrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored by reference, not copied, so changes the caller makes to this list are seen by the
     * next getItemCount and bind; a null entry marks the vote header row.
     */
    private final List<AssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Badge images, one per review outcome, loaded in onCreateViewHolder and shared by every
     * holder; plain rows use the pass and fail01 images for statuses 1 and 3, while vote rows use
     * the winning and fail02 images for those statuses.
     */
    private Drawable reviewIngDrawable; //待审核
    private Drawable reviewWinningDrawable;
    private Drawable reviewPassDrawable; //通过
    private Drawable reviewBackDrawable; //退回
    private Drawable reviewFailDrawable; //失败
    private Drawable reviewFail01Drawable; //失败
    private Drawable reviewFail02Drawable; //失败
    /**
     * Vote dates and notes shown by the header row; it must be set through setVoteOrderModel
     * before any null element is bound.
     */
    private AssetIssueOrderListViewModel.AssetIssueOrderBean.VoteModelBean mVoteBean;
    /**
     * View type codes returned by getItemViewType; EMPTY_VIEW and FOOTER_VIEW both inflate the
     * footer layout.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int FOOTER_VIEW = 999;
    private static final int MAIN_VIEW = 1;
    private static final int MAIN_VIEW_VOTE = 2;
    private static final int MAIN_VIEW_VOTE_HEADER = 3;
    /**
     * The most recently created footer or empty-row holder, kept so outside code can call setData
     * on it to switch between loading, end, error and empty states.
     */
    public FooterViewHolder mFooterViewHolder;

    /**
     * The adapter keeps the given list itself, and a null element in it is allowed because it
     * marks the header.
     */
    public AssetIssueOrderListViewOrderItemAdapter(List<AssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean> items) {
        mValues = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All seven drawables are reloaded every time a holder is created, not once, so the shared
        // fields always hold images from the latest parent's context.
        reviewIngDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_ing_text);
        reviewIngDrawable.setBounds(0, 0, reviewIngDrawable.getMinimumWidth(), reviewIngDrawable.getMinimumHeight());//必须设置图片大小，否则不显示
        reviewWinningDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_winning_text);
        reviewWinningDrawable.setBounds(0, 0, reviewWinningDrawable.getMinimumWidth(), reviewWinningDrawable.getMinimumHeight());//必须设置图片大小，否则不显示
        reviewPassDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_pass_text);
        reviewPassDrawable.setBounds(0, 0, reviewPassDrawable.getMinimumWidth(), reviewPassDrawable.getMinimumHeight());//必须设置图片大小，否则不显示
        reviewBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_back_text);
        reviewBackDrawable.setBounds(0, 0, reviewBackDrawable.getMinimumWidth(), reviewBackDrawable.getMinimumHeight());//必须设置图片大小，否则不显示
        reviewFailDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_fail_text);
        reviewFailDrawable.setBounds(0, 0, reviewFailDrawable.getMinimumWidth(), reviewFailDrawable.getMinimumHeight());//必须设置图片大小，否则不显示
        reviewFail01Drawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_fail_text_01);
        reviewFail01Drawable.setBounds(0, 0, reviewFail01Drawable.getMinimumWidth(), reviewFail01Drawable.getMinimumHeight());//必须设置图片大小，否则不显示

        reviewFail02Drawable = parent.getContext().getResources().getDrawable(R.drawable.ic_asset_order_review_fail_text_02);
        reviewFail02Drawable.setBounds(0, 0, reviewFail02Drawable.getMinimumWidth(), reviewFail02Drawable.getMinimumHeight());//必须设置图片大小，否则不显示

        // Any type other than the three row kinds, that is EMPTY_VIEW or FOOTER_VIEW, falls
        // through to the footer branch.
        if (viewType == MAIN_VIEW) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_asset_issue_order_item, parent, false);
            return new MainViewHolder(itemView);
        } else if (viewType == MAIN_VIEW_VOTE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_asset_issue_order_item_vote, parent, false);
            return new MainVoteViewHolder(itemView);
        } else if (viewType == MAIN_VIEW_VOTE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_vote_header, parent, false);
            return new MainVoteHeaderViewHolder(itemView);
        } else {
            //EMPTY_VIEW, FOOTER_VIEW
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
            // Each new footer holder overwrites the earlier reference, so only the newest one can
            // be reached through mFooterViewHolder.
            mFooterViewHolder = new FooterViewHolder(itemView);
            return mFooterViewHolder;
        }


    }

    /**
     * The order of checks matters: the empty test comes before the footer test, since with an
     * empty list position 0 is also the footer position.
     */
    @Override
    public int getItemViewType(int position) {
        // With an empty list getItemCount is 1, so position 0 is the only row and becomes the
        // empty view; with three elements, positions 0 to 2 are items and 3 is the footer.
        if (mValues.size() == 0)
            return EMPTY_VIEW;

        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }

        // A null element stands for the vote header; this check must come before
        // getIssue_orderType, which cannot be called on null.
        if (mValues.get(position) == null) {
            return MAIN_VIEW_VOTE_HEADER;
        } else if (mValues.get(position).getIssue_orderType() == 2) {
            return MAIN_VIEW_VOTE;
        } else {
            return MAIN_VIEW;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder class was fixed by onCreateViewHolder from the view type, so these instanceof
        // tests pick the same branch getItemViewType chose.
        if (holder instanceof MainViewHolder) {
            final MainViewHolder mainViewHolder = ((MainViewHolder) holder);
            mainViewHolder.mItem = mValues.get(position);
            mainViewHolder.mPlaceNameTv.setText(mainViewHolder.mItem.getPlaceName());
            // Start and end are millisecond timestamps, each shown as month-day hour:minute and
            // joined with " ~ ".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            mainViewHolder.mDateTv.setText(simpleDateFormat.format(new Date(mainViewHolder.mItem.getStartTime())) + " ~ " + simpleDateFormat.format(new Date(mainViewHolder.mItem.getEndTime())));
            mainViewHolder.mReasonTv.setText(mainViewHolder.mItem.getReason());

            //创建时间
            SimpleDateFormat timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The creation time uses a full year-to-minute pattern with the default locale, unlike
            // the period above.
            String timeFormat = timeSdf.format(new Date(mainViewHolder.mItem.getCreated()));
            //原因
            mainViewHolder.mReasonTv.setText(mainViewHolder.mItem.getReason());
            mainViewHolder.mCreateTv.setText(timeFormat);

            // Only statuses 0 to 3 set an image; any other value leaves whatever drawable this
            // recycled holder showed last.
            if (mainViewHolder.mItem.getStatus() == 0) {
                //待审核
                mainViewHolder.mReviewIv.setImageDrawable(reviewIngDrawable);
            } else if (mainViewHolder.mItem.getStatus() == 1) {
                //审核通过
                mainViewHolder.mReviewIv.setImageDrawable(reviewPassDrawable);
            } else if (mainViewHolder.mItem.getStatus() == 2) {
                //退回
                mainViewHolder.mReviewIv.setImageDrawable(reviewBackDrawable);
            } else if (mainViewHolder.mItem.getStatus() == 3) {
                //审核失败
                mainViewHolder.mReviewIv.setImageDrawable(reviewFail01Drawable);
            }


            // Each review entry becomes "message time", and entries are joined with newlines with
            // none after the last, so two entries give "a t1\nb t2". With no entries the view is
            // hidden, so a recycled holder does not keep old text.
            if (mainViewHolder.mItem.getReviewQuery().size() > 0) {
                mainViewHolder.mMessageTv.setVisibility(View.VISIBLE);
                String message = "";
                List<AssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean.ReviewQueryBean> queryRevs = mainViewHolder.mItem.getReviewQuery();
                for (int i = 0; i < queryRevs.size(); i++) {
                    message = message + queryRevs.get(i).getMessage() + " " + TimeUtils.formatLong(queryRevs.get(i).getCreated());
                    if (i != queryRevs.size() - 1) {
                        message = message + "\n";
                    }
                }
                mainViewHolder.mMessageTv.setText(message);
            } else {
                mainViewHolder.mMessageTv.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time; setOnListListener must have been
                    // called before a row is tapped.
                    mListener.onListShowPlace(position);
                }
            });
        } else if (holder instanceof MainVoteViewHolder) {
            final MainVoteViewHolder mainViewHolder = ((MainVoteViewHolder) holder);
            mainViewHolder.mItem = mValues.get(position);
            mainViewHolder.mPlaceNameTv.setText(mainViewHolder.mItem.getPlaceName());
            // Vote rows format their period through TimeUtils with an explicit pattern instead of
            // SimpleDateFormat.
            mainViewHolder.mDateTv.setText(TimeUtils.formatLong(mainViewHolder.mItem.getStartTime(), "MM-dd HH:mm") + " ~ " + TimeUtils.formatLong(mainViewHolder.mItem.getEndTime(), "MM-dd HH:mm"));
            mainViewHolder.mReasonTv.setText(mainViewHolder.mItem.getReason());
            // Share of all votes: 3 votes out of 8 gives 0.375, shown as progress 37 because the
            // cast truncates, and as the text "37.50%  3票". The guard keeps percent at 0 when
            // there are no votes, so 0/0 never yields NaN.
            float totalCount = getVoteTotalCount();
            float lastCount = mainViewHolder.mItem.getVoteCount();
            float percent = 0;
            if (totalCount > 0) {
                percent = lastCount / totalCount;
            }
            // A maximum of 100 makes the progress value a whole percentage.
            mainViewHolder.mVoteProgress.setMax(100);
            mainViewHolder.mVoteProgress.setProgress((int) (percent * 100));
            // Statuses 0 and 1 allow voting. Higher statuses clear the listener and disable the
            // check view, which matters because a recycled holder may still carry a listener from
            // a votable row.
            if (mainViewHolder.mItem.getStatus() < 2) {
                mainViewHolder.mVoteCtv.setEnabled(true);
                mainViewHolder.mVoteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onListVoteInteraction(position);
                    }
                });
            } else {
                mainViewHolder.mVoteLayout.setOnClickListener(null);
                mainViewHolder.mVoteCtv.setEnabled(false);
            }


            // "#.00" always prints two decimals but no leading zero below 1, so 1 vote out of 200
            // gives the text ".50%  1票".
            DecimalFormat decimalFormat = new DecimalFormat("#.00");

            // A zero share shows only the count, such as "0票"; this also covers a total of 0.
            if (percent == 0) {
                mainViewHolder.mVoteTv.setText((int) lastCount + "票");
            } else {
                mainViewHolder.mVoteTv.setText(decimalFormat.format(percent * 100) + "%  " + (int) lastCount + "票");
            }

            //创建时间
            mainViewHolder.mCreateTv.setText(TimeUtils.formatLong(mainViewHolder.mItem.getCreated(), "yyyy-MM-dd HH:mm:ss"));
            // Visibility is reset first because status 0 hides the badge, and a recycled holder
            // might still be hidden from that.
            mainViewHolder.mReviewIv.setVisibility(View.VISIBLE);
            if (mainViewHolder.mItem.getStatus() == 0) {
                //待审核
                mainViewHolder.mReviewIv.setImageDrawable(reviewIngDrawable);
                mainViewHolder.mReviewIv.setVisibility(View.GONE);
            } else if (mainViewHolder.mItem.getStatus() == 1) {
                //审核通过
                mainViewHolder.mReviewIv.setImageDrawable(reviewWinningDrawable);
            } else if (mainViewHolder.mItem.getStatus() == 2) {
                //退回
                mainViewHolder.mReviewIv.setImageDrawable(reviewBackDrawable);
            } else if (mainViewHolder.mItem.getStatus() == 3) {
                //审核失败
                mainViewHolder.mReviewIv.setImageDrawable(reviewFail02Drawable);
            }


            // Built the same way as the messages on plain rows, except that each time uses an
            // explicit year-to-minute pattern.
            if (mainViewHolder.mItem.getReviewQuery().size() > 0) {
                mainViewHolder.mMessageTv.setVisibility(View.VISIBLE);
                String message = "";
                List<AssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean.ReviewQueryBean> queryRevs = mainViewHolder.mItem.getReviewQuery();
                for (int i = 0; i < queryRevs.size(); i++) {
                    message = message + queryRevs.get(i).getMessage() + " " + TimeUtils.formatLong(queryRevs.get(i).getCreated(), "yyyy-MM-dd HH:mm");
                    if (i != queryRevs.size() - 1) {
                        message = message + "\n";
                    }
                }
                mainViewHolder.mMessageTv.setText(message);
            } else {
                mainViewHolder.mMessageTv.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onListShowPlace(position);
                }
            });
        } else if (holder instanceof MainVoteHeaderViewHolder) {
            MainVoteHeaderViewHolder mainVoteHeaderViewHolder = ((MainVoteHeaderViewHolder) holder);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Reads mVoteBean directly, so the header must not be bound before setVoteOrderModel;
            // both dates use Locale.CHINA with seconds.
            mainVoteHeaderViewHolder.mVoteStartDateTv.setText("投票开始：" + simpleDateFormat.format(new Date(mVoteBean.getStartDate())));
            mainVoteHeaderViewHolder.mVoteEndDateTv.setText("投票结束：" + simpleDateFormat.format(new Date(mVoteBean.getEndDate())));
            mainVoteHeaderViewHolder.mVoteNoteTv.setText(mVoteBean.getThemeNotes());
            mainVoteHeaderViewHolder.mVoteOptionTv.setText(mVoteBean.getOptionNotes());
        } else if (holder instanceof FooterViewHolder) {
            // No footer content is set here; its state is changed through setData on the holder.
            FooterViewHolder footerViewHolder = ((FooterViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // One row past the elements, which is the footer, or the single empty row when the list is
        // empty.
        return mValues.size() + 1;
    }

    /**
     * The footer sits right after the last element, so with three elements it is at position 3.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    /**
     * Only stores the bean; the header shows it on its next bind.
     */
    public void setVoteOrderModel(AssetIssueOrderListViewModel.AssetIssueOrderBean.VoteModelBean bean) {
        mVoteBean = bean;
    }

    /**
     * Largest vote count among the elements from index 1 on, starting from 0, so a list of size 0
     * or 1 returns 0.
     */
    private int getMaxVoteCount() {
        int maxCount = 0;
        for (int i = 1; i < mValues.size(); i++) {
            if (mValues.get(i).getVoteCount() > maxCount) {
                maxCount = mValues.get(i).getVoteCount();
            }
        }
        return maxCount;
    }

    /**
     * Starts at index 1, skipping the first element, which getItemViewType treats as the header
     * when it is null; counts [header, 3, 5] sum to 8.
     */
    private int getVoteTotalCount() {
        int totalCount = 0;
        for (int i = 1; i < mValues.size(); i++) {
            totalCount = totalCount + mValues.get(i).getVoteCount();
        }
        return totalCount;
    }

    /**
     * Plain order row showing place, period, reason, creation time, review messages and a status
     * badge; mItem is replaced on each bind.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPlaceNameTv;
        public final TextView mDateTv;
        public final TextView mReasonTv;
        public final TextView mCreateTv;
        public final TextView mMessageTv;
        public final ImageView mReviewIv;
        public AssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean mItem;

        public MainViewHolder(View view) {
            super(view);
            mView = view;
            mPlaceNameTv = (TextView) view.findViewById(R.id.order_placeName_value_tv);
            mDateTv = (TextView) view.findViewById(R.id.order_date_value_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mReasonTv = (TextView) view.findViewById(R.id.order_reason_value_tv);
            mMessageTv = (TextView) view.findViewById(R.id.message_tv);
            mReviewIv = (ImageView) view.findViewById(R.id.review_iv);

            // The default pivot is the centre. The rotation of 325 degrees tilts the image 35
            // degrees counter-clockwise.

            mReviewIv.setRotation(325);

        }
    }

    /**
     * Vote row that adds a progress bar, a vote text and a clickable vote area to the plain row's
     * fields.
     */
    public class MainVoteViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPlaceNameTv;
        public final TextView mDateTv;
        public final TextView mReasonTv;
        public final TextView mCreateTv;
        public final TextView mMessageTv;
        public final TextView mVoteTv;
        public final FrameLayout mVoteLayout;
        public final ProgressBar mVoteProgress;
        public final CheckedTextView mVoteCtv;
        public final ImageView mReviewIv;
        public AssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean mItem;

        public MainVoteViewHolder(View view) {
            super(view);
            mView = view;
            mPlaceNameTv = (TextView) view.findViewById(R.id.order_placeName_value_tv);
            mDateTv = (TextView) view.findViewById(R.id.order_date_value_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mReasonTv = (TextView) view.findViewById(R.id.order_reason_value_tv);
            mMessageTv = (TextView) view.findViewById(R.id.message_tv);

            mVoteLayout = (FrameLayout) view.findViewById(R.id.order_vote_layout);
            mVoteProgress = (ProgressBar) view.findViewById(R.id.order_vote_progress);
            mVoteTv = (TextView) view.findViewById(R.id.order_vote_value_tv);
            mVoteCtv = (CheckedTextView) view.findViewById(R.id.order_vote_ctv);

            mReviewIv = (ImageView) view.findViewById(R.id.review_iv);
            // Same tilt as the plain row's badge, so both kinds of row show it at the same angle.
            mReviewIv.setRotation(325);

        }
    }

    /**
     * Header row whose four texts are filled from mVoteBean when bound.
     */
    public class MainVoteHeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mVoteStartDateTv;
        public final TextView mVoteEndDateTv;
        public final TextView mVoteOptionTv;
        public final TextView mVoteNoteTv;

        public MainVoteHeaderViewHolder(View view) {
            super(view);
            mView = view;
            mVoteStartDateTv = (TextView) view.findViewById(R.id.vote_startDate_value_tv);
            mVoteEndDateTv = (TextView) view.findViewById(R.id.vote_endDate_value_tv);
            mVoteOptionTv = (TextView) view.findViewById(R.id.vote_option_value_tv);
            mVoteNoteTv = (TextView) view.findViewById(R.id.vote_note_value_tv);
        }
    }

    /**
     * Holds four state views and shows at most one at a time; it starts with all of them hidden,
     * because Normal falls to the default case in setData.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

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
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Hides every view first, then shows the one matching the state, so Normal and any
         * unlisted state leave all hidden. Each call is logged under the tag "TAG".
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "reduAdapter" + state);
            setAllGone();
            switch (state) {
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
                default:
                    break;
            }
        }

        /**
         * The null checks let the layout leave out any of the four views without failing here.
         */
        public void setAllGone() {
            if (mLoadingViewstubstub != null) mLoadingViewstubstub.setVisibility(View.GONE);
            if (mEndViewstub != null) mEndViewstub.setVisibility(View.GONE);
            if (mNetworkErrorViewstub != null) mNetworkErrorViewstub.setVisibility(View.GONE);
            if (mEmptyViewstub != null) mEmptyViewstub.setVisibility(View.GONE);
        }


    }

    /**
     * One listener serves every row, and it must be set before the first tap.
     */
    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    /**
     * Both callbacks get the bind-time position: onListShowPlace for a tap on a plain or vote row,
     * and onListVoteInteraction for a tap on the vote area of a row whose status is below 2.
     */
    public interface OnListListener {
        public void onListShowPlace(int position);

        public void onListVoteInteraction(int position);
    }
}
