/*
 * Feeds a RecyclerView with article rows followed by one extra footer row. getItemViewType picks
 * each row's type from the item's own view type, with the footer taking the last position, or the
 * only position when the list is empty. onCreateViewHolder inflates a text layout, an
 * image-and-text layout or the footer layout to match, and onBindViewHolder fills it in. Row
 * clicks go to an optional OnListInteractionListener. The footer holder and a pending footer state
 * are kept in fields, so setFooterState can update the footer either at once or at its next bind.
 */
package com.cyrofen.cams.main.home;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.article.HomeArticleListModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeFragmentArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values 1 to 3 are compared with QueryBean.getViewType(), so they must match what that method
     * returns.
     */
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2; // both image and text
    private static final int IMAGE_VIEW = 3; // only image

    /**
     * Type 0 marks the lone row of an empty list and 999 marks the footer. Both fall to the else
     * branch of onCreateViewHolder and get the footer layout.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int PROGRESS_VIEW = 999;


    /**
     * The caller's list is stored as given and is the adapter's data, and positions 0 to size-1
     * index it directly.
     */
    private final List<HomeArticleListModel.QueryBean> mValues;
    private OnListInteractionListener mListener;

    /**
     * The last footer holder created or bound. It is null until the footer row is first created,
     * which setFooterState checks for.
     */
    private FooterViewHolder mFooterViewHolder;

    /**
     * The footer state waiting for the next footer bind; null means none has been set yet.
     */
    private ListFooterModel.FooterState mFooterState;

    //图片加载器
    private final ImageLoader mImageLoader;
    //图片选项
    private final DisplayImageOptions mImageOptions;

    public HomeFragmentArticleListAdapter(List<HomeArticleListModel.QueryBean> items) {
        mValues = items;

        mImageLoader = ImageLoader.getInstance();

        // Failed loads show the error drawable, RGB_565 uses two bytes per pixel (half of
        // ARGB_8888), and decoded bitmaps are cached in memory.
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
                    .inflate(R.layout.layout_home_news_only_text_item, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // With no items getItemCount is still 1, so position 0 must not reach mValues.get.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }

        // Position size is the footer. With 5 items, for example, positions 0 to 4 are articles
        // and 5 is the footer.
        if (isFooterView(position)) {
            return PROGRESS_VIEW;
        }
        return mValues.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextViewHolder) {
            final HomeArticleListModel.QueryBean item = mValues.get(position);
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.mTitleTv.setText(mValues.get(position).getTitle());
            // Visibility is set in both branches because a recycled holder may still show the
            // extract of an earlier item.
            if (item.getExtract() != null && item.getExtract().length() > 0) {
                textViewHolder.mExtractTv.setText(mValues.get(position).getExtract());
                textViewHolder.mExtractTv.setVisibility(View.VISIBLE);
            } else {
                textViewHolder.mExtractTv.setVisibility(View.GONE);
            }
            textViewHolder.mFromTv.setText(mValues.get(position).getCatName());
            // getCreated() goes through the Date constructor and prints as year, month and day
            // joined by dashes, in the device's default time zone.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            String time = f.format(new Date(mValues.get(position).getCreated()));
            textViewHolder.mCreateTv.setText(time);
            // A new listener is set on each bind so the captured item and position match the
            // current row. The listener null check runs at click time, so setOnListListener may be
            // called after binding. The flag passed is always 0.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onListInteraction(item, position, 0);
                }
            });

        } else if (holder instanceof ImageTextViewHolder) {
            final HomeArticleListModel.QueryBean item = mValues.get(position);
            ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) holder;
            // Only the first image is used, so an item of an image type needs a non-empty images
            // list or get(0) throws. The URL rewritten by ImageUtils is what the loader fetches
            // and shows.
            String thumbnail = mValues.get(position).getImages().get(0);
            thumbnail = ImageUtils.changeImageSizeUrl(thumbnail, 320, true);
            mImageLoader.displayImage(thumbnail, imageTextViewHolder.mImageIv, mImageOptions);
            imageTextViewHolder.mTitleTv.setText(item.getTitle());
            imageTextViewHolder.mFromTv.setText(item.getCatName());
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            String time = f.format(new Date(item.getCreated()));
            imageTextViewHolder.mCreateTv.setText(time);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onListInteraction(item, position, 0);
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            // Rebinding replaces the stored footer holder, so setFooterState updates the footer
            // that is actually bound.
            mFooterViewHolder = (FooterViewHolder) holder;
            if (mFooterState != null) {
                mFooterViewHolder.setData(mFooterState);
                // A pending state is shown once and then reset to Normal, so a later rebind of the
                // footer shows Normal rather than repeating it.
                mFooterState = ListFooterModel.FooterState.Normal;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, which is also the only row when the list is empty.
        return mValues.size() + 1;
    }

    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    /**
     * States other than Loading, and any state set before a footer row exists, are stored and
     * only shown at the next footer bind.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState state) {
        if (ListFooterModel.FooterState.Loading == state && mFooterViewHolder != null) {
            mFooterViewHolder.setData(state);
        } else {
            mFooterState = state;
        }
        // Returns the current footer holder, which is null before the footer row has been created.
        return mFooterViewHolder;
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;

        /**
         * Views are looked up by id once, when the holder is created, so binding only touches
         * fields.
         */
        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
        }

        @Override
        public String toString() {
            // Appends the displayed title to the default description to tell holders apart.
            return super.toString() + " '" + mTitleTv.getText() + "'";
        }
    }

    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final ImageView mImageIv;

        public ImageTextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleTv.getText() + "'";
        }
    }



    /**
     * Replaces any earlier listener. Passing null stops click callbacks, since onClick checks for
     * it.
     */
    public void setOnListListener(OnListInteractionListener middleListener) {
        mListener = middleListener;
    }


    public interface OnListInteractionListener {
        /**
         * Receives the clicked item, its position at bind time, and a flag that this adapter
         * always sets to 0.
         */
        void onListInteraction(HomeArticleListModel.QueryBean item, int position, int flag);
    }
}
