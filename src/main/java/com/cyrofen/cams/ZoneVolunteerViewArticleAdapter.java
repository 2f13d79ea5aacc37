/*
 * Shows a list of article entries in a RecyclerView, with one extra footer row after the last
 * article that reports loading state. getItemViewType picks a layout per row from each entry's own
 * view type, and onCreateViewHolder inflates a text, image-and-text or footer layout for it.
 * onBindViewHolder fills titles and extracts, and loads a resized image with Universal Image
 * Loader. The footer holder created most recently is kept in mFooterViewHolder so outside code can
 * switch its state through setData, and row clicks go to the OnListListener if one is set.
 */
package com.cyrofen.cams;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.ZoneVolunteerViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZoneVolunteerViewArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned for the only row when the list is empty; getItemCount gives 1 in that case, so that
     * single row is the footer.
     */
    private static final int EMPTY_VIEW = 0;
    /**
     * Type of the row at position mValues.size(), kept apart from the article types 1 to 3.
     */
    private static final int PROGRESS_VIEW = 999;

    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGE_VIEW = 3;

    /**
     * Held by reference and only read here, so entries the caller adds show up once the adapter is
     * notified.
     */
    private final List<ZoneVolunteerViewModel.ArticleBean.QueryBean> mValues;
    private OnListListener mListener;

    private DisplayImageOptions mImageOptions;

    /**
     * Overwritten on each bind of an article row and read only within that same bind.
     */
    private ZoneVolunteerViewModel.ArticleBean.QueryBean item;

    /**
     * Points to the footer holder created last, so outside code can call setData on it; it stays
     * null until a footer row is first created.
     */
    public FooterViewHolder mFooterViewHolder;

    public ZoneVolunteerViewArticleAdapter(List<ZoneVolunteerViewModel.ArticleBean.QueryBean> items) {
        mValues = items;

        // RGB_565 uses two bytes per pixel instead of four, and memory caching lets rebinding rows
        // reuse decoded images.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Only TEXT_VIEW, IMAGE_TEXT_VIEW and IMAGE_VIEW get article layouts; IMAGE_VIEW shares the
     * image-and-text layout. Every other type, including EMPTY_VIEW and PROGRESS_VIEW, gets the
     * footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_volunteer_text_item, parent, false);
            return new TextViewHolder(view);
        }

        if (viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_volunteer_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_common_list_footer, parent, false);

        mFooterViewHolder = new FooterViewHolder(view);
        return mFooterViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the footer test because on an empty list position 0 also equals
        // mValues.size(); this way the row reports EMPTY_VIEW rather than PROGRESS_VIEW.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }

        if (isFooterView(position)) {
            return PROGRESS_VIEW;
        }

        // An article whose type is not TEXT_VIEW, IMAGE_TEXT_VIEW or IMAGE_VIEW is shown with the
        // footer layout and gets no click handling.
        return mValues.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The click handler captures the bound position and reads mValues at click time, so it
        // reports whichever entry sits at that index when tapped.
        if (!(holder instanceof FooterViewHolder)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onListInteraction(mValues.get(position));
                    }
                }
            });
        }

        if (holder instanceof TextViewHolder) {
            item = mValues.get(position);
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.mTitleTv.setText(mValues.get(position).getTitle());
            // The text layout hides the extract when it is null or empty so the title stands
            // alone; the image layout never hides its extract.
            if (item.getExtract() != null && item.getExtract().length() > 0) {
                textViewHolder.mExtractTv.setText(mValues.get(position).getExtract());
                textViewHolder.mExtractTv.setVisibility(View.VISIBLE);
            } else {
                textViewHolder.mExtractTv.setVisibility(View.GONE);
            }
        } else if (holder instanceof ImageTextViewHolder) {
            item = mValues.get(position);
            ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) holder;
            imageTextViewHolder.mTitleTv.setText(mValues.get(position).getTitle());
            imageTextViewHolder.mExtractTv.setText(mValues.get(position).getExtract());

            // The image URL goes through ImageUtils.changeImageSizeUrl with 320 and true, and the
            // image is loaded asynchronously into the reused ImageView.
            ImageLoader.getInstance().displayImage(ImageUtils.changeImageSizeUrl(mValues.get(position).getImage(), 320, true),
                    imageTextViewHolder.mImageIv, mImageOptions);
        } else if (holder instanceof FooterViewHolder) {
            // Nothing is bound here; the footer shows whatever state setData last set on this
            // holder.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 articles give 6 rows: positions 0 to 4 are articles and 5 is the footer.
        return mValues.size() + 1;
        // +1是因为增加了了footview，所有其他地方调用getItemCount方法时一定要注意
    }

    private boolean isFooterView(int position) {
        return (position == mValues.size());
        // 将position==mValues.size()位置的这个view赋予footview
    }

    /**
     * Caches the views of the text-only article layout so each bind skips the findViewById
     * lookups.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final TextView mExtractTv;
        public ZoneVolunteerViewModel.ArticleBean.QueryBean mItem;

        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
        }
    }

    /**
     * Caches the views of the image-and-text article layout, used for both IMAGE_TEXT_VIEW and
     * IMAGE_VIEW rows.
     */
    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final TextView mExtractTv;
        public final ImageView mImageIv;
        public ZoneVolunteerViewModel.ArticleBean.QueryBean mItem;

        public ImageTextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
        }
    }
    /**
     * Holds the footer layout's four state views; the constructor starts it in Normal, with all
     * four hidden.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View mLoadingViewstub;
        private final View mEndViewstub;
        private final View mNetworkErrorViewstub;
        private final View mEmptyViewstub;

        public FooterViewHolder(View view) {
            super(view);
            mLoadingViewstub = view.findViewById(R.id.loading_content);
            mEndViewstub = view.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub = view.findViewById(R.id.network_error_viewstub);
            mEmptyViewstub = view.findViewById(R.id.empty_viewstub);
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Hides the other views before showing the new state's view, so at most one of loading,
         * end and network error is visible at a time.
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "reduAdapter" + state);
            switch (state) {
                case Normal:
                    setAllGone();
                    break;
                case Loading:
                    setAllGone();
                    mLoadingViewstub.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    setAllGone();
                    mEndViewstub.setVisibility(View.VISIBLE);
                    break;
                case NetWorkError:
                    setAllGone();
                    mNetworkErrorViewstub.setVisibility(View.VISIBLE);
                    break;
                // Empty skips setAllGone; the other states hide the empty view again.
                case Empty:
                    mEmptyViewstub.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Each view is null-checked, so a footer layout lacking one of these ids does not fail
         * here.
         */
        public void setAllGone() {
            if (mLoadingViewstub != null) {
                mLoadingViewstub.setVisibility(View.GONE);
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

    /**
     * Can be set or replaced at any time; handlers read mListener when tapped, so rows bound
     * earlier also reach the new listener.
     */
    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    /**
     * Receives the entry at the tapped row's bound position.
     */
    public interface OnListListener {
        void onListInteraction(ZoneVolunteerViewModel.ArticleBean.QueryBean item);
    }
}
