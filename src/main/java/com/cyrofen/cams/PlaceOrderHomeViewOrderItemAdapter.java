/*
 * Binds a list of place booking records to a RecyclerView and always appends one footer row after
 * them. The adapter shares the caller's list, so a caller can change it and then notify the
 * adapter. getItemCount, getItemViewType and onCreateViewHolder together map each position to
 * either a booking row or the footer. onBindViewHolder fills a booking row from its bean and sends
 * row clicks, edits and deletes to the registered OnListListener. The latest footer holder is kept
 * in a public field so the owning screen can switch it between loading, end, network error and
 * empty states.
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

import com.cyrofen.cams.ViewModel.PlaceOrderHomeViewModel;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.LoadingFooter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaceOrderHomeViewOrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned for the single row when the list is empty; onCreateViewHolder treats every type
     * other than TEXT_VIEW as a footer, so this row also uses the footer layout.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int FOOTER_VIEW = 999;
    private final List<PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * The three status badges are shared by every bound row and are reloaded, with bounds set to
     * their minimum size, each time a holder is created.
     */
    private Drawable reviewIngDrawable;
    private Drawable reviewOkDrawable;
    private Drawable reviewNotDrawable;
    /**
     * Holds the last footer holder created, and is null until the RecyclerView first asks for the
     * footer row; callers must check for null before calling setData on it.
     */
    public FooterViewHolder mFooterViewHolder;

    public PlaceOrderHomeViewOrderItemAdapter(List<PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean> items) {
        // Keeps the given list itself rather than a copy, so later changes to it appear after a
        // notify call.
        mValues = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        reviewIngDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_review_ing_text);
        reviewIngDrawable.setBounds(0, 0, reviewIngDrawable.getMinimumWidth(), reviewIngDrawable.getMinimumHeight());

        reviewOkDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_review_ok_text);
        reviewOkDrawable.setBounds(0, 0, reviewOkDrawable.getMinimumWidth(), reviewOkDrawable.getMinimumHeight());

        reviewNotDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_review_not_text);
        reviewNotDrawable.setBounds(0, 0, reviewNotDrawable.getMinimumWidth(), reviewNotDrawable.getMinimumHeight());

        if (viewType == TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_place_order_item, parent, false);
            return new TextViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check comes first. With no items, getItemCount is 1 and position 0 gets
        // EMPTY_VIEW instead of FOOTER_VIEW, although both inflate the footer layout.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        } else if (isFooterView(position)) {
            return FOOTER_VIEW;
        } else {
            return TEXT_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder gets this listener, the footer included. The size check stops a click on
        // the footer, whose position equals the list size, from reading past the end of the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener && position < mValues.size()) {
                    mListener.onListInteraction(mValues.get(position));
                }
            }
        });

        if (holder instanceof TextViewHolder) {
            final TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.mItem = mValues.get(position);

            // Start and end are read as epoch milliseconds and shown as month-day hour:minute. The
            // date line becomes "start ~ end", followed by a newline, "共" and the span worked out
            // by TimeUtils.dateDiff.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            String dateRange = sdf.format(new Date(textViewHolder.mItem.getStartDate())) + " ~ " + sdf.format(new Date(textViewHolder.mItem.getEndDate()));
            String duration = TimeUtils.dateDiff(textViewHolder.mItem.getStartDate(), textViewHolder.mItem.getEndDate());
            textViewHolder.mDateTv.setText(dateRange + "\n共" + duration);

            textViewHolder.mSponsorTv.setText(textViewHolder.mItem.getSponsor());

            String contact = textViewHolder.mItem.getContact() + " " + textViewHolder.mItem.getContactNumber();

            // Place name and room name are joined by a single backslash character.
            textViewHolder.mRoomTv.setText(textViewHolder.mItem.getPlaceName() + "\\" + textViewHolder.mItem.getRoomName());
            textViewHolder.mContactTv.setText(contact);

            // The creation time is shown with the full year, unlike the booking range above.
            SimpleDateFormat sdfCreateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String dateString = sdfCreateDate.format(new Date(textViewHolder.mItem.getCreated()));
            textViewHolder.mContentsTv.setText(textViewHolder.mItem.getContents());

            textViewHolder.mCreateTv.setText(dateString);
            textViewHolder.mNickNameTv.setText(textViewHolder.mItem.getNickName());

            // Edit and delete are enabled only for the signed-in user's own records that have not
            // reached status 1. A record with status 0 or 2 owned by that user stays editable, and
            // any other user's record is always disabled.
            if (textViewHolder.mItem.getUserId().equals(BaseActivity.mUser.getUserId()) && textViewHolder.mItem.getStatus() != 1) {
                textViewHolder.mEditBtn.setEnabled(true);
                textViewHolder.mDeleteBtn.setEnabled(true);
            } else {
                textViewHolder.mEditBtn.setEnabled(false);
                textViewHolder.mDeleteBtn.setEnabled(false);
            }

            // Status 0, 1 and 2 each pick one of the shared badge drawables; no other value
            // changes the image.
            if (textViewHolder.mItem.getStatus() == 0) {//审核中
                textViewHolder.mReviewIv.setImageDrawable(reviewIngDrawable);
            } else if (textViewHolder.mItem.getStatus() == 1) {//已通过
                textViewHolder.mReviewIv.setImageDrawable(reviewOkDrawable);
            } else if (textViewHolder.mItem.getStatus() == 2) {//被驳回
                textViewHolder.mReviewIv.setImageDrawable(reviewNotDrawable);
            }

            // Review messages are shown only for status 2 with at least one review entry. Each
            // entry becomes "message time", and entries are joined by newlines with none after the
            // last, so two entries give "m1 t1\nm2 t2".
            if (textViewHolder.mItem.getReviewQuery().size() > 0 && textViewHolder.mItem.getStatus() == 2) {
                textViewHolder.mMessageTv.setVisibility(View.VISIBLE);
                String messageStr = "";
                List<PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean.ReviewQueryBean> list = textViewHolder.mItem.getReviewQuery();
                for (int i = 0; i < list.size(); i++) {
                    messageStr = messageStr + list.get(i).getMessage() + " " + TimeUtils.formatLong(list.get(i).getCreated());
                    if (i != list.size() - 1) {
                        messageStr = messageStr + "\n";
                    }
                }
                textViewHolder.mMessageTv.setText(messageStr);
            } else {
                textViewHolder.mMessageTv.setVisibility(View.GONE);
            }

            // Delete and edit report the adapter position this holder was bound with, not the
            // bean, so the listener looks the item up by index.
            textViewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDeleteInteraction(position);
                }
            });

            textViewHolder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onEditInteraction(position);

                }
            });
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;

        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size, since the footer row always sits after the last item.
        return mValues.size() + 1;
    }

    /**
     * 判断是否是FooterView
     *
     * @param position
     * @return
     */
    private boolean isFooterView(int position) {
        // The footer is the position just past the last data item, for example position 5 when
        // there are five items.
        return position == mValues.size();
    }

    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    public interface OnListListener {
        void onListInteraction(PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean item);

        void onEditInteraction(int position);

        void onDeleteInteraction(int position);
    }

    /**
     * Caches the child views of one booking row, plus the bean it was last bound to in mItem.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDateTv;
        public final TextView mSponsorTv;
        public final TextView mRoomTv;
        public final TextView mContactTv;
        public final TextView mCreateTv;
        public final Button mDeleteBtn;
        public final Button mEditBtn;
        public final TextView mContentsTv;
        public final ImageView mReviewIv;
        public final TextView mNickNameTv;
        public final TextView mMessageTv;
        public PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean mItem;

        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mDateTv = (TextView) view.findViewById(R.id.order_date_et);
            mSponsorTv = (TextView) view.findViewById(R.id.order_sponsor_et);
            mRoomTv = (TextView) view.findViewById(R.id.order_room_et);
            mContactTv = (TextView) view.findViewById(R.id.order_contact_et);

            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
            mEditBtn = (Button) view.findViewById(R.id.edit_btn);
            mContentsTv = (TextView) view.findViewById(R.id.order_contents_et);
            mReviewIv = (ImageView) view.findViewById(R.id.review_iv);
            mNickNameTv = (TextView) view.findViewById(R.id.nickName_tv);
            mMessageTv = (TextView) view.findViewById(R.id.message_tv);


            // Turns the status badge to 325 degrees so it lies at a slant over the row.
            mReviewIv.setRotation(325);
        }
    }

    /**
     * Holds the four state views of the footer; at most one of them is visible at a time.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View mLoadingViewstubstub;
        private final View mEndViewstub;
        private final View mNetworkErrorViewstub;
        private final View mEmptyViewstub;

        public FooterViewHolder(View footerView) {
            super(footerView);
            this.mLoadingViewstubstub = footerView.findViewById(R.id.loading_content);
            this.mEndViewstub = footerView.findViewById(R.id.end_viewstub);
            this.mNetworkErrorViewstub = footerView.findViewById(R.id.network_error_viewstub);
            this.mEmptyViewstub = footerView.findViewById(R.id.empty_viewstub);
            // Starts in the Normal state, which leaves all four state views hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Hides everything first and then shows the one view that matches the state. Normal, or
         * any state without a case, leaves the footer blank.
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "FooterState" + state);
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
            }
        }

        /**
         * Each view is null-checked because findViewById gives null when the footer layout lacks
         * that id.
         */
        public void setAllGone() {
            if (null != mLoadingViewstubstub) {
                mLoadingViewstubstub.setVisibility(View.GONE);
            }
            if (null != mEndViewstub) {
                mEndViewstub.setVisibility(View.GONE);
            }
            if (null != mNetworkErrorViewstub) {
                mNetworkErrorViewstub.setVisibility(View.GONE);
            }
            if (null != mEmptyViewstub) {
                mEmptyViewstub.setVisibility(View.GONE);
            }
        }

    }
}
