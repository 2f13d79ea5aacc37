/*
 * Renders each booking order as a card, followed by one trailing footer row whose holder shows a
 * loading, end, network-error or empty state. The adapter holds the list object passed to its
 * constructor, so changes made by the owner appear after a notify call. Button taps are forwarded,
 * with the position the row was bound at, to an OnListListener. The most recently created footer
 * holder is exposed as the public field mFooterViewHolder, so the owner can switch its state
 * between requests.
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

import com.cyrofen.cams.ViewModel.MyPlaceOrderListViewModel;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.LoadingFooter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyPlaceOrderListViewOrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Shared by all rows; they are reloaded on every onCreateViewHolder call.
     */
    private Drawable reviewIngDrawable;
    private Drawable reviewOkDrawable;
    private Drawable reviewNotDrawable;

    /**
     * EMPTY_VIEW and FOOTER_VIEW both fall into the footer branch of onCreateViewHolder; only
     * TEXT_VIEW inflates an order card.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int FOOTER_VIEW = 999;
    /**
     * Set whenever a footer holder is created, and null until then; the activity drives footer
     * states through it.
     */
    public FooterViewHolder mFooterViewHolder;

    public MyPlaceOrderListViewOrderItemAdapter(List<MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean> items) {
        mValues = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        reviewIngDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_review_ing_text);
        // Bounds are set to each drawable's minimum size, which is needed before the drawable can
        // be drawn.
        reviewIngDrawable.setBounds(0, 0, reviewIngDrawable.getMinimumWidth(), reviewIngDrawable.getMinimumHeight());
        reviewOkDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_review_ok_text);
        reviewOkDrawable.setBounds(0, 0, reviewOkDrawable.getMinimumWidth(), reviewOkDrawable.getMinimumHeight());
        reviewNotDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_review_not_text);
        reviewNotDrawable.setBounds(0, 0, reviewNotDrawable.getMinimumWidth(), reviewNotDrawable.getMinimumHeight());
        RecyclerView.ViewHolder viewHolder;

        if (viewType == TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_my_place_order_item, parent, false);
            viewHolder = new TextViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
            mFooterViewHolder = (FooterViewHolder) viewHolder;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // With no orders the single row reports EMPTY_VIEW. For example, with 0 orders the count
        // is 1 and position 0 is EMPTY_VIEW; with 3 orders, positions 0 to 2 are TEXT_VIEW and
        // position 3 is FOOTER_VIEW.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }
        return TEXT_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check keeps the footer row, whose position equals the list size, from
                // reading past the end of the list.
                if (null != mListener && position < mValues.size()) {
                    mListener.onListInteraction(mValues.get(position));
                }
            }
        });

        if (holder instanceof TextViewHolder) {
            final TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.mItem = mValues.get(position);

            // Uses a month-day format without a year for the booking span, so a range across a
            // year end shows no year.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            String time = sdf.format(new Date(textHolder.mItem.getStartDate())) + " ~ " + sdf.format(new Date(textHolder.mItem.getEndDate()));
            // TimeUtils.dateDiff turns the start and end timestamps into the total-duration text
            // shown on the second line.
            String dataDiff = TimeUtils.dateDiff(textHolder.mItem.getStartDate(), textHolder.mItem.getEndDate());
            textHolder.mDateTv.setText(time + "\n共" + dataDiff);
            textHolder.mSponsorTv.setText(textHolder.mItem.getSponsor());
            String contactNumber = textHolder.mItem.getContactNumber();
            textHolder.mContactTv.setText(textHolder.mItem.getContact() + " " + contactNumber);
            // The created time uses the default locale and includes the year.
            String createdTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(textHolder.mItem.getCreated()));
            textHolder.mContentsTv.setText(textHolder.mItem.getContents());
            textHolder.mCreateTv.setText(createdTime);
            textHolder.mNickNameTv.setText(textHolder.mItem.getNickName());

            // Status 0, 1 and 2 pick the in-review, passed and rejected icons; any other value
            // leaves whatever image the recycled view showed before.
            if (textHolder.mItem.getStatus() == 0) {
                textHolder.mReviewIv.setImageDrawable(reviewIngDrawable);
            } else if (textHolder.mItem.getStatus() == 1) {
                textHolder.mReviewIv.setImageDrawable(reviewOkDrawable);
            } else if (textHolder.mItem.getStatus() == 2) {
                textHolder.mReviewIv.setImageDrawable(reviewNotDrawable);
            }

            if(textHolder.mItem.getReviewQuery().size() > 0) {
                textHolder.mMessageTv.setVisibility(View.VISIBLE);
                List<MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean.ReviewQueryBean> reviewQueryBeans = textHolder.mItem.getReviewQuery();
                String m = "";
                // Entries are joined with newlines and no trailing newline. For example, two
                // reviews give "msgA timeA\nmsgB timeB".
                for (int i = 0; i < reviewQueryBeans.size(); i++) {
                    m += reviewQueryBeans.get(i).getMessage() + " " + TimeUtils.formatLong(reviewQueryBeans.get(i).getCreated());
                    if(i != reviewQueryBeans.size() - 1) {
                        m += "\n";
                    }
                }
                textHolder.mMessageTv.setText(m);
            }else {
                textHolder.mMessageTv.setVisibility(View.GONE);
            }

            textHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called with the position captured at bind time, so it is
                    // correct only after rows have been rebound.
                    mListener.onDeleteInteraction(position);
                }
            });

            // Passed orders can no longer be passed or deleted; the not-pass button stays enabled
            // in every state.
            if (textHolder.mItem.getStatus() == 1) {
                textHolder.mPassBtn.setEnabled(false);
                textHolder.mDeleteBtn.setEnabled(false);
            } else {
                textHolder.mPassBtn.setEnabled(true);
                textHolder.mDeleteBtn.setEnabled(true);
            }

            textHolder.mPassBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPassInteraction(position);
                }
            });

            textHolder.mNotPassBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onNotPassInteraction(position);
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so even an empty list has one row.
        return mValues.size() + 1;
    }

    /**
     * 判断当前position是否加载更多的view
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }


    public void setOnListListener(OnListListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the owning activity, which receives row taps and the delete, pass and reject
     * buttons.
     */
    public interface OnListListener {
        void onListInteraction(MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean item);

        void onDeleteInteraction(int position);

        void onPassInteraction(int position);

        void onNotPassInteraction(int position);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDateTv;
        public final TextView mSponsorTv;
        public final TextView mContactTv;
        public final TextView mCreateTv;
        public final Button mDeleteBtn;
        public final Button mPassBtn;
        public final Button mNotPassBtn;
        public final TextView mContentsTv;
        public final ImageView mReviewIv;
        public final TextView mNickNameTv;
        public final TextView mMessageTv;

        public MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean mItem;

        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mDateTv = view.findViewById(R.id.order_date_et);
            mSponsorTv = view.findViewById(R.id.order_sponsor_et);
            mContactTv = view.findViewById(R.id.order_contact_et);
            mCreateTv = view.findViewById(R.id.create_tv);
            mDeleteBtn = view.findViewById(R.id.delete_btn);
            mPassBtn = view.findViewById(R.id.pass_btn);
            mNotPassBtn = view.findViewById(R.id.not_pass_btn);
            mContentsTv = view.findViewById(R.id.order_contents_et);
            mReviewIv = view.findViewById(R.id.review_iv);
            mNickNameTv = view.findViewById(R.id.nickName_tv);
            mMessageTv = view.findViewById(R.id.message_tv);
            // Rotates the status stamp by 325 degrees for every card.
            mReviewIv.setRotation(325);
        }
    }

    /**
     * Holds the four state views of the footer row, and at most one of them is visible at a time.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View mLoadingViewstubstub;
        private final View mNetworkErrorViewstub;
        private final View mEmptyViewstub;
        private final View mEndViewstub;

        public FooterViewHolder(View view) {
            super(view);
            mLoadingViewstubstub = view.findViewById(R.id.loading_content);
            mEndViewstub = view.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub = view.findViewById(R.id.network_error_viewstub);
            mEmptyViewstub = view.findViewById(R.id.empty_viewstub);
            // A new footer starts in Normal, with every state view hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Normal is the only state that leaves all views hidden.
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "reduAdapter" + state);
            // 先重置FooterView，将FooterView隐藏后
            // 再设置FooterView的状态
            setAllGone();
            switch (state) {
                case TheEnd:
                    mEndViewstub.setVisibility(View.VISIBLE);
                    break;
                case Normal:
                    break;
                case Loading:
                    mLoadingViewstubstub.setVisibility(View.VISIBLE);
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
         * Each view is null-checked, so a footer layout without one of the ids does not throw.
         */
        public void setAllGone() {
            if (mLoadingViewstubstub != null) {
                mLoadingViewstubstub.setVisibility(View.GONE);
            }
            if (mEndViewstub != null) {
                mEndViewstub.setVisibility(View.GONE);
            }
            if (mNetworkErrorViewstub != null) {
                mNetworkErrorViewstub.setVisibility(View.GONE);
            }
            if (mEmptyViewstub != null) {
                mEmptyViewstub.setVisibility(View.GONE);
            }
        }
    }
}
