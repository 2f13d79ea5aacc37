/*
 * Binds a caller-owned list of article beans to RecyclerView rows and adds one extra slot at the
 * end for a loading footer. getItemCount reports one more than the list size. getItemViewType maps
 * that last slot, or the single slot of an empty list, to a footer type. onCreateViewHolder then
 * inflates a text row, an image-and-text row or the footer for that type. onBindViewHolder fills
 * article rows from the list and wires their clicks to the registered OnListListener, while the
 * latest footer holder is kept in the public mFooterViewHolder so owning code can switch its state
 * views.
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

import com.cyrofen.cams.ViewModel.ZoneOrgViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays organisation articles, followed by a loading footer,
 * and reports clicks to the {@link ZoneOrgViewArticleAdapter.OnListListener}.
 */
public class ZoneOrgViewArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Scratch reference to the bean bound last; each text or image-and-text bind overwrites it, so
     * it only means something inside the current onBindViewHolder call.
     */
    private ZoneOrgViewModel.ArticleBean.QueryBean item;
    /**
     * The caller's list, kept by reference rather than copied, so the caller's changes show up
     * after a notify call; position i maps to mValues.get(i), and the slot at size() is the
     * footer.
     */
    private final List<ZoneOrgViewModel.ArticleBean.QueryBean> mValues;

    /**
     * Item view types. Only TEXT_VIEW and IMAGE_TEXT_VIEW get their own layouts, and IMAGE_VIEW
     * shares the image-and-text one. Every other value inflates the footer layout, including the
     * values returned for an empty list and for the trailing slot.
     */
    private static final int PROGRESS_VIEW = 999;
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGE_VIEW = 3;

    private OnListListener mListener;
    /**
     * Shared by every image load: it shows ic_error when a load fails, decodes as RGB_565 (16 bits
     * per pixel, no alpha, half the memory of ARGB_8888) and caches decoded bitmaps in memory.
     */
    private DisplayImageOptions mImageOptions;

    /**
     * items must not be null, because getItemCount and getItemViewType call size() on it.
     */
    public ZoneOrgViewArticleAdapter(List<ZoneOrgViewModel.ArticleBean.QueryBean> items) {
        mValues = items;

        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();

    }

    /**
     * Any view type other than TEXT_VIEW, IMAGE_TEXT_VIEW or IMAGE_VIEW falls through to the
     * footer. Each new footer holder replaces mFooterViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == TEXT_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_volunteer_text_item, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_org_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        }

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);

        mFooterViewHolder = new FooterViewHolder(view);
        return mFooterViewHolder;
    }

    /**
     * True only for the extra trailing slot: with 5 items, positions 0 to 4 are articles and
     * position 5 is the footer.
     */
    private boolean isFooterView(int position){
        return position == mValues.size();
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list still has one slot, since getItemCount returns 1; EMPTY_VIEW matches no
        // row type, so that slot is built as a footer.
        if(mValues.size() == 0){
            return EMPTY_VIEW;
        }
        if(isFooterView(position)){
            return PROGRESS_VIEW;
        }
        // The item's own view type picks the layout. Only TEXT_VIEW, IMAGE_TEXT_VIEW and IMAGE_VIEW
        // render as article rows.
        return mValues.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders get no click listener, so taps on the footer never reach mListener.
        boolean isFooterView = (holder instanceof FooterViewHolder);
        if(!isFooterView){
            // The handler keeps the bind-time position and looks the bean up in mValues only when
            // the row is tapped.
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
            ((TextViewHolder) holder).mTitleTv.setText(mValues.get(position).getTitle());
            // A null or empty extract hides the extract view with GONE, so it takes no space. Both
            // branches set visibility because recycled holders can still carry the previous row's
            // state.
            if(item.getExtract() != null && item.getExtract().length() > 0){
                ((TextViewHolder) holder).mExtractTv.setText(mValues.get(position).getExtract());
                ((TextViewHolder) holder).mExtractTv.setVisibility(View.VISIBLE);
            }else{
                ((TextViewHolder) holder).mExtractTv.setVisibility(View.GONE);
            }

        }else if(holder instanceof ImageTextViewHolder){
            item = mValues.get(position);
            ((ImageTextViewHolder) holder).mTitleTv.setText(mValues.get(position).getTitle());
            ((ImageTextViewHolder) holder).mExtractTv.setText(mValues.get(position).getExtract());

            // The image URL is first passed through ImageUtils.changeImageSizeUrl with 320 and
            // true; ImageLoader then loads it asynchronously into mImageIv using mImageOptions.
            ImageLoader.getInstance().displayImage(
                    ImageUtils.changeImageSizeUrl(mValues.get(position).getImage(), 320, true),
                    ((ImageTextViewHolder) holder).mImageIv, mImageOptions);
        }else if (isFooterView) {
            final FooterViewHolder footerHolder = (FooterViewHolder)holder;


        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the list, for the footer: an empty list gives 1, and a list of 30
        // gives 31.
        return mValues.size() + 1;
    }

    /**
     * Holds the four state views of the footer layout; setData chooses which of them is visible.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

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

            // A new footer starts with all its state views hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        public void setData(LoadingFooter.FooterState state) {

            Log.d("TAG", "reduAdapter" + state);
            // Normal, Loading, TheEnd and NetWorkError first hide all the state views, then reveal
            // the view for their state. Empty only reveals the empty view.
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
                default:
                    break;
            }
        }

        /**
         * Hides all four state views with GONE and skips any view that findViewById returned as
         * null.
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

    /**
     * Only one listener is kept: a later call replaces it, and passing null stops click delivery
     * because onClick checks for null.
     */
    public void setOnListListener(OnListListener listener) {
        this.mListener = listener;
    }

    /**
     * Public so owning code can call setData on the footer after a load; it stays null until the
     * footer slot is first created.
     */
    public FooterViewHolder mFooterViewHolder;

    /**
     * Called from the row's click handler on the main thread, with the bean at the tapped
     * position.
     */
    public interface OnListListener {
        void onListInteraction(ZoneOrgViewModel.ArticleBean.QueryBean item);
    }

    /**
     * Holder for IMAGE_TEXT_VIEW and IMAGE_VIEW rows; onBindViewHolder fills only its title,
     * extract and image views.
     */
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
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
        }

    }

    /**
     * Holder for TEXT_VIEW rows; onBindViewHolder fills only its title and extract views.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public ZoneOrgViewModel.ArticleBean.QueryBean mItem;

        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
        }
    }
}
