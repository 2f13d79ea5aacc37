/*
 * Adapter that shows the activity's article list with one extra footer row after the last item.
 * The list is the same instance the activity fills, so the activity changes it and then calls
 * notifyDataSetChanged. Each item supplies its own view type, which picks a text layout or an
 * image-and-text layout, and every other type gets the footer layout. The most recently created
 * footer holder is kept in a public field, so the activity can switch it between loading, end,
 * empty and network error. Taps on item rows go to the registered OnListListener.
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

import com.cyrofen.cams.ViewModel.ZoneBookViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZoneBookViewArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGE_VIEW = 3; // 大图
    /**
     * PROGRESS_VIEW marks the footer position; EMPTY_VIEW is returned when the list is empty, and
     * then position 0 is the only row.
     */
    private static final int PROGRESS_VIEW = 999;
    /**
     * Holds the list passed to the constructor, not a copy, so the activity's additions and clears
     * show up here after a notify call.
     */
    private final List<ZoneBookViewModel.ArticleBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Overwritten on every text or image bind, so it only ever holds the item bound last.
     */
    private ZoneBookViewModel.ArticleBean.QueryBean item;
    private DisplayImageOptions mImageOptions;

    public ZoneBookViewArticleAdapter(List<ZoneBookViewModel.ArticleBean.QueryBean> items) {
          mValues = items;
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and images are cached in
        // memory so rows that scroll back into view don't load again.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error) //设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Every other type, including EMPTY_VIEW and PROGRESS_VIEW, gets the footer
        // layout.
        if (viewType == TEXT_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_volunteer_text_item, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_zone_book_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
            // Each newly created footer holder replaces the field, so the activity always updates
            // the latest one.
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list getItemCount is 1, and position 0 reports EMPTY_VIEW, which
        // onCreateViewHolder turns into the footer layout; that is how the activity's Empty state
        // can be seen.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        } else if (isFooterView(position)) {
            return PROGRESS_VIEW;
        } else {
            // The item's own type picks the layout: 1 gives the text layout, while 2 and 3 share
            // the image-and-text layout.
            return mValues.get(position).getViewType();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Replace the contents of the view with that element
        boolean flag = holder instanceof FooterViewHolder;
        if(!flag) {
            // The listener is set again on every bind and reads mValues at the position passed to
            // that bind; footer rows get no listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the listener that an item has been selected.
                        mListener.onListInteraction(mValues.get(position));
                    }
                }
            });
        }

        if (holder instanceof TextViewHolder) {
            item = mValues.get(position);
            TextViewHolder typeHolder = (TextViewHolder) holder;
            typeHolder.mTitleTv.setText(mValues.get(position).getTitle());
            // The extract line is hidden when the text is null or empty, so short rows close up.
            if (item.getExtract() != null && item.getExtract().length() > 0) {
                typeHolder.mExtractTv.setText(mValues.get(position).getExtract());
                typeHolder.mExtractTv.setVisibility(View.VISIBLE);
            } else {
                typeHolder.mExtractTv.setVisibility(View.GONE);
            }

        } else if (holder instanceof ImageTextViewHolder) {
            item = mValues.get(position);
            ImageTextViewHolder typeHolder = (ImageTextViewHolder) holder;
            typeHolder.mTitleTv.setText(mValues.get(position).getTitle());
            // Unlike the text row, the extract here is set as is, with no visibility change.
            typeHolder.mExtractTv.setText(mValues.get(position).getExtract());
            // The image URL goes through ImageUtils.changeImageSizeUrl with 320 and true before
            // loading, and a failed load shows the error drawable from mImageOptions.
            ImageLoader.getInstance().displayImage(
                    ImageUtils.changeImageSizeUrl(mValues.get(position).getImage(),320,true),
                    typeHolder.mImageIv,
                    mImageOptions);
        } else if (flag) {
            final FooterViewHolder typeHolder = (FooterViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the item count, for the footer: 30 items give 31 rows, and the footer is
        // at position 30.
        return mValues.size()+1;
    }

    /**
     * The footer is the position just past the last item, which matches the extra row counted by
     * getItemCount.
     */
    private boolean isFooterView(int pos) {
        return pos == mValues.size();
    }

    /**
     * Looks up the views of the image-and-text layout once, so binding only has to set their
     * contents.
     */
    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final ImageView mImageIv;
        public ZoneBookViewModel.ArticleBean.QueryBean mItem;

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
     * The same view lookup as the image holder, for the layout without an image.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public ZoneBookViewModel.ArticleBean.QueryBean mItem;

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
     * Null until the RecyclerView first creates a footer row, so every caller checks it before
     * calling setData.
     */
    public FooterViewHolder mFooterViewHolder;

    class FooterViewHolder extends RecyclerView.ViewHolder {
        //以下是底部刷新脚部的显示布局
        private final View mLoadingViewstub;//加载中
        private final View mEndViewstub; //结束，显示到底了
        private final View mNetworkErrorViewstub; //网络错误
        private final View mEmptyViewstub; //无数据

        public FooterViewHolder(View view) {
            super(view);

            mLoadingViewstub = view.findViewById(R.id.loading_content);
            mEndViewstub = view.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub = view.findViewById(R.id.network_error_viewstub);
            mEmptyViewstub = view.findViewById(R.id.empty_viewstub);
            // A new footer starts in Normal, with every part hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Hides all four parts, then shows the one for the given state; Normal matches no case, so
         * the footer stays blank. For example, TheEnd leaves only the end view visible.
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "reduAdapter" + state);
            setAllGone();//先隐藏全部
            switch (state) {
                case Loading:
                    mLoadingViewstub.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    mEndViewstub.setVisibility(View.VISIBLE);
                        break;
                case NetWorkError:
                    mNetworkErrorViewstub.setVisibility(View.VISIBLE);
                    break;
                case Empty:
                    mEmptyViewstub.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }

        /**
         * findViewById returns null for an id that is missing from the inflated layout, so each
         * part is checked before it is hidden.
         */
        public void setAllGone() {
            if (mLoadingViewstub != null)
                mLoadingViewstub.setVisibility(View.GONE);//加载中
            if (mEndViewstub != null)
                mEndViewstub.setVisibility(View.GONE); //结束，显示到底了
            if (mNetworkErrorViewstub != null)
                mNetworkErrorViewstub.setVisibility(View.GONE); //网络错误
            if (mEmptyViewstub != null)
                mEmptyViewstub.setVisibility(View.GONE); //无数据
        }
    }

    /**
     * One listener is kept; a later call replaces the earlier one, and until one is set, item taps
     * do nothing.
     */
    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }
    /**
     * 列表项点击事件接口
     */
    public interface OnListListener {
        void onListInteraction(ZoneBookViewModel.ArticleBean.QueryBean item);

    }
}
