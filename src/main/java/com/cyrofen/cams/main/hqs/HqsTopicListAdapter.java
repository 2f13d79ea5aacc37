/*
 * Binds a list of topics to a RecyclerView, using a text-only row or an image-and-text row per
 * item, and always adds one trailing footer row. The list is the caller's own object, so the
 * caller changes it and then notifies the adapter. Each item's getViewType chooses the row layout,
 * and the last position is always the footer. The footer shows one of several state views. Loading
 * is drawn at once on the cached footer holder, while other states are stored and applied when the
 * footer is next bound. Row taps are passed to the registered OnListListener with the tapped item.
 */
package com.cyrofen.cams.main.hqs;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.ZoneOrgViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.model.response.hqs.HqsTopicListModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HqsTopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<HqsTopicListModel.QueryBean> mValues;

    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGE_VIEW = 3;
    private static final int PROGRESS_VIEW = 999;

    private OnListListener mListener;
    /**
     * Last non-Loading state passed to setFooterState; null until one is set.
     */
    private LoadingFooter.FooterState mFooterState;
    /**
     * The most recently created footer holder, kept so setFooterState can redraw it without a
     * rebind; null until a footer is created.
     */
    private FooterViewHolder mFooterViewHolder;
    /**
     * Shared by every image load: failures show ic_error, bitmaps decode as RGB_565, and results
     * are cached in memory.
     */
    private DisplayImageOptions mImageOptions;
    /**
     * Overwritten with the current item on each bind of a text or image row.
     */
    private HqsTopicListModel.QueryBean item;

    public HqsTopicListAdapter(List<HqsTopicListModel.QueryBean> items) {
        mValues = items;

        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_hqs_text_item, parent, false);
            return new TextViewHolder(view);
        } else if( viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_hqs_topic_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        } else {
            // Reached for PROGRESS_VIEW, EMPTY_VIEW and any other type value, so all of these get
            // the footer layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // With no topics, getItemCount is 1, and that single position reports EMPTY_VIEW, which
        // still gets a footer holder.
        if(mValues.size() == 0) return EMPTY_VIEW;
        if (isFooterView(position)) return PROGRESS_VIEW;
        // Each item's own type value picks its layout; a value other than TEXT_VIEW,
        // IMAGE_TEXT_VIEW or IMAGE_VIEW falls through to the footer layout.
        return mValues.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        boolean isFooterView = (holder instanceof FooterViewHolder);
        if(!isFooterView) {
            // The listener captures the position it was bound with and looks the item up in the
            // list when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        // Notify the listener that an item has been selected.
                        mListener.onListInteraction(mValues.get(position));
                    }
                }
            });
        }

        if (holder instanceof TextViewHolder) {
            item = mValues.get(position);
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.mTitleTv.setText(mValues.get(position).getTitle());
            // The extract view is hidden when the text is null or empty, so the row collapses
            // instead of leaving a blank line.
            if(item.getExtract() != null && item.getExtract().length() > 0) {
                textViewHolder.mExtractTv.setText(mValues.get(position).getExtract());
                textViewHolder.mExtractTv.setVisibility(View.VISIBLE);
            } else {
                textViewHolder.mExtractTv.setVisibility(View.GONE);
            }
            textViewHolder.mFromTv.setText(mValues.get(position).getCatName());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // getCreated is read as milliseconds since the epoch and formatted as a date in the
            // device's default time zone.
            String dateStr = simpleDateFormat.format(new Date(mValues.get(position).getCreated()));
            textViewHolder.mCreateTv.setText(dateStr);
        } else if(holder instanceof ImageTextViewHolder) {
            item = mValues.get(position);
            ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) holder;
            imageTextViewHolder.mTitleTv.setText(mValues.get(position).getTitle());
            imageTextViewHolder.mExtractTv.setText(mValues.get(position).getExtract());
            imageTextViewHolder.mFromTv.setText(mValues.get(position).getCatName());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = simpleDateFormat.format(new Date(mValues.get(position).getCreated()));
            imageTextViewHolder.mCreateTv.setText(dateStr);

            // An image is shown only when the item has exactly one.
            if(mValues.get(position).getImages().size() == 1) {
                String imageUrl = mValues.get(position).getImages().get(0);
                ImageLoader.getInstance().displayImage(ImageUtils.changeImageSizeUrl(imageUrl, 320, true),
                        imageTextViewHolder.mImageIv, mImageOptions);
            } else {
                // Cancelling any pending load and clearing the drawable keeps a recycled view from
                // showing the previous item's picture.
                ImageLoader.getInstance().cancelDisplayTask(imageTextViewHolder.mImageIv);
                imageTextViewHolder.mImageIv.setImageDrawable(null);
            }
        } else if (isFooterView) {
            FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
            // With no stored state, the footer keeps what it last showed, which is Normal for a
            // new holder.
            if (mFooterState != null) {
                footerViewHolder.setData(mFooterState);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 5 topics give 6 rows, with the footer at position 5.
        return mValues.size() + 1;
    }

    private boolean isFooterView(int pos) {
        return pos == mValues.size();
    }

    public FooterViewHolder setFooterState(LoadingFooter.FooterState state) {
        // Loading is never stored in mFooterState. The current footer holder is redrawn right away
        // as loading, so a footer holder must already exist. Other states are only
        // stored and appear when the footer is next bound.
        if (LoadingFooter.FooterState.Loading == state) {
            mFooterViewHolder.setData(state);
        } else {
            mFooterState = state;
        }
        // Returns the cached footer holder, which is null until a footer row has been created.
        return mFooterViewHolder;
    }

    // ---------------- footer holder ------------------
    class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * All four views come from findViewById and are null if the layout lacks the id;
         * setAllGone checks for that.
         */
        private final View mLoadingViewstubstub;
        private final View mEndViewstub;
        private final View mNetworkErrorViewstub;
        private final View mEmptyViewstub;

        public FooterViewHolder(View view) {
            super(view);
            mLoadingViewstubstub = view.findViewById(R.id.loading_content);
            mEndViewstub = view.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub = view.findViewById(R.id.network_error_viewstub);
            mEmptyViewstub = view.findViewById(R.id.empty_viewstub);
            // default
            setData(LoadingFooter.FooterState.Normal);
        }

        public void setData(LoadingFooter.FooterState status) {
            Log.d("TAG", "reduAdapter" + status);
            switch (status) {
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
                    // Empty only reveals the empty view and leaves the other state views as they
                    // were.
                    mEmptyViewstub.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Hides the loading, end, network-error and empty views.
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

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public HqsTopicListModel.QueryBean mItem;

        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = view.findViewById(R.id.title_tv);
            mExtractTv = view.findViewById(R.id.extract_tv);
            mFromTv = view.findViewById(R.id.from_tv);
            mCreateTv = view.findViewById(R.id.create_tv);
        }
    }

    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final ImageView mImageIv;
        public ZoneOrgViewModel.ArticleBean.QueryBean mItem;

        public ImageTextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = view.findViewById(R.id.from_tv);
            mCreateTv = view.findViewById(R.id.create_tv);
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
        }
    }

    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    /**
     * Called with the topic bound to the row that was tapped.
     */
    public interface OnListListener {
        void onListInteraction(HqsTopicListModel.QueryBean item);
    }
}
