/*
 * Feeds a RecyclerView of article rows from a list owned by the caller, plus one footer row that
 * always comes last. Each row's view type comes from its bean. Text-only beans get a row with
 * title, extract, source and date, and image beans get a thumbnail row loaded through Universal
 * Image Loader. The last position, or the only row of an empty list, gets the footer. The owner
 * changes the list it passed in and then calls notifyDataSetChanged. Footer state goes through
 * setFooterState, which updates a bound footer at once or is applied on the footer's next bind,
 * and row taps go to one registered listener.
 */
package com.cyrofen.cams.main.article;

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
import com.cyrofen.cams.model.response.article.ArticleListModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ArticleListModel.QueryBean}.
 */
public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the caller passed in, not a copy, and every count and bind
     * reads it, so the owner's changes show after a notify call.
     */
    private final List<ArticleListModel.QueryBean> mValues;
    /**
     * Holds the footer state for the next footer bind. It is null until setFooterState is first
     * called, and until then binding leaves the footer as it was inflated.
     */
    private ListFooterModel.FooterState mFooterState;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Codes 1 to 3 are expected from QueryBean.getViewType(). getItemViewType assigns 0 and 999
     * itself, for the empty-list row and for the footer.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGE_VIEW = 3;
    private static final int PROGRESS_VIEW = 999;

    private OnListInteractionListener mListener;

    /**
     * Holds the footer holder most recently created or bound. It is null until the footer is first
     * created, so setFooterState may return null.
     */
    public FooterViewHolder mFooterViewHolder;

    public ArticleListAdapter(List<ArticleListModel.QueryBean> items) {
        mValues = items;
        mImageLoader = ImageLoader.getInstance();
        // With these options a failed load shows the error drawable, bitmaps decode as RGB_565 (2
        // bytes per pixel rather than 4 for ARGB_8888), and results stay in the memory cache.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // EMPTY_VIEW and PROGRESS_VIEW fall through to the footer. An empty list
        // still shows one footer row, which carries the Empty state.
        if (viewType == TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_only_text_item, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        }

        // Any other code falls through to here, including a bean code outside 1 to 3. The holder
        // is kept so that setFooterState can reach it.
        View normalHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
        mFooterViewHolder = new FooterViewHolder(normalHolder);
        return mFooterViewHolder;
    }


    /**
     * An empty list has only position 0, the footer slot, so EMPTY_VIEW is returned before mValues
     * is indexed. Otherwise the footer sits at position == size and every earlier position uses
     * its bean's code. Example: with 3 items, positions 0 to 2 come from the beans and position 3
     * is PROGRESS_VIEW.
     */
    @Override
    public int getItemViewType(int position) {
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }
        if (isFooterView(position)) {
            return PROGRESS_VIEW;
        }
        return mValues.get(position).getViewType();
    }

    /**
     * Stores the state for later binds and shows it at once if a footer holder exists. Returns
     * that holder, which is null before the first footer is created.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState state) {

        this.mFooterState = state;

        if (mFooterViewHolder != null) {
            mFooterViewHolder.setData(mFooterState);
        }
        return mFooterViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder containerHolder, final int position) {

        // Branching is on holder class, not view type, so IMAGE_TEXT_VIEW and IMAGE_VIEW rows bind
        // the same way.
        if (containerHolder instanceof TextViewHolder) {
            final ArticleListModel.QueryBean item = mValues.get(position);
            final TextViewHolder holder = (TextViewHolder) containerHolder;

            holder.mTitleTv.setText(mValues.get(position).getTitle());
            // The extract is hidden when it is null or empty, and it has to be made visible again
            // here because holders are recycled.
            if (item.getExtract() != null && item.getExtract().length() > 0) {
                holder.mExtractTv.setText(mValues.get(position).getExtract());
                holder.mExtractTv.setVisibility(View.VISIBLE);
            } else {
                holder.mExtractTv.setVisibility(View.GONE);
            }
            holder.mFromTv.setText(mValues.get(position).getCatName());
            // getCreated() goes to Date(long), so it is read as milliseconds since the epoch and
            // formatted in the device's default time zone.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(
                    new Date(mValues.get(position).getCreated()));
            holder.mCreateTv.setText(date);

            // mListener is read when the click happens, so a listener set after binding still gets
            // the tap. The position is the one captured at bind time, and the type is always 0.
            containerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListInteraction(item, position, 0);
                    }
                }
            });
        } else if (containerHolder instanceof ImageTextViewHolder) {
            final ArticleListModel.QueryBean item = mValues.get(position);
            final ImageTextViewHolder holder = (ImageTextViewHolder) containerHolder;

            // Only the first entry of getImages() is used, so a bean with an image view type needs
            // at least one image. ImageUtils rewrites the URL with 320 and true before loading.
            String imageUrl = ImageUtils.changeImageSizeUrl(item.getImages().get(0), 320, true);
            // Loading is asynchronous, and the result is set on this ImageView when it arrives.
            mImageLoader.displayImage(imageUrl, holder.mImageIv, mImageOptions);
            holder.mTitleTv.setText(item.getTitle());
            holder.mFromTv.setText(item.getCatName());
            String date = new SimpleDateFormat("yyyy-MM-dd").format(
                    new Date(item.getCreated()));
            holder.mCreateTv.setText(date);

            containerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListInteraction(item, position, 0);
                    }
                }
            });
        } else if (containerHolder instanceof FooterViewHolder) {

            // The stored holder is refreshed here because RecyclerView may hand back a different
            // footer holder instance.
            mFooterViewHolder = (FooterViewHolder) containerHolder;

            if (mFooterState != null) {
                mFooterViewHolder.setData(mFooterState);
                // A state other than TheEnd shows once and is then reset to Normal. Example: after
                // Loading is set, the next bind shows Loading and stores Normal, so a later rebind
                // shows Normal. TheEnd stays across rebinds.
                if (mFooterState != ListFooterModel.FooterState.TheEnd) {
                    mFooterState = ListFooterModel.FooterState.Normal;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the footer, so an empty list still reports 1 item.
        return mValues.size() + 1;
    }

    /**
     * Judge if the FooterView or not
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    /**
     * Views are looked up once in the constructor, so binding does not repeat findViewById.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final TextView mExtractTv;
        public ArticleListModel.QueryBean mItem;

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
            return super.toString() + " '" + mTitleTv.getText() + "'";
        }

    }

    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final ImageView mImageIv;
        public ArticleListModel.QueryBean mItem;

        public ImageTextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleTv.getText() + "'";
        }

    }

    public void setOnListListener(OnListInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback for row taps. This adapter sends type 0 for every tap.
     */
    public interface OnListInteractionListener {
        void onListInteraction(ArticleListModel.QueryBean item, int position, int type);
    }
}
