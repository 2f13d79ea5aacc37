/*
 * Feeds a RecyclerView with a list of place news items followed by one loading footer row.
 * getItemViewType asks each item for its own view type, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills in titles, extracts, category names, dates and
 * images. Taps on rows go to an OnListListener registered through setOnListListener. In the
 * no-title layout, an item with a video shows a single cover that starts a player activity when
 * tapped, while other items show their comma-separated image URLs in a grid. The footer holder is
 * kept in a public field so callers can switch it between its loading, end and error states.
 */
package com.cyrofen.cams.main.place;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.HomeViewModel;
import com.cyrofen.cams.ViewModel.PlaceHomeViewModel;
import com.cyrofen.cams.adapter.NineImagesAdapter;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.video.TCVodSimplePlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaceHomeNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. TEXT_VIEW, IMAGE_TEXT_VIEW and IMAGES_TEXT_NOT_TITLE_VIEW must match the
     * values items return from getViewType. Any other code, including EMPTY_VIEW and FOOTER_VIEW,
     * gets the footer layout in onCreateViewHolder.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGES_TEXT_NOT_TITLE_VIEW = 3;
    private static final int FOOTER_VIEW = 999;


    /**
     * Holds the caller's list by reference, not a copy. Every count, type and bind call reads it,
     * so changes to it show up once the caller notifies the adapter.
     */
    private final List<PlaceHomeViewModel.PlaceNewsBean.QueryBean> mValues;
    private OnListListener mListener;

    /**
     * The loader and options are used by ImagesAdapter; the options show ic_error on failure,
     * decode as RGB_565 and cache in memory.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    /**
     * Both widths are recomputed on each onCreateViewHolder call from the parent's context.
     * mGridWidth is the screen width less 16 dp and sets the cap on the video cover size.
     */
    private int mScreenWidth;
    private int mGridWidth;

    /**
     * Holds the most recently created footer holder and stays null until the footer row is first
     * created, so callers must check it before calling setData.
     */
    public FooterViewHolder mFooterViewHolder;

    public PlaceHomeNewsAdapter(List<PlaceHomeViewModel.PlaceNewsBean.QueryBean> modelList) {
        mValues = modelList;
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Example: on a 1080 px screen where dip2px turns 16 into 48, mGridWidth is 1080 - 48 =
        // 1032.
        mScreenWidth = ScreenUtils.getScreenWidth(parent.getContext());
        mGridWidth = mScreenWidth - ScreenUtils.dip2px(parent.getContext(), 16);

        if (viewType == TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_only_text_item, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == IMAGE_TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        } else if (viewType == IMAGES_TEXT_NOT_TITLE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_news_image_and_text_not_title_item, parent, false);
            return new ImagesTextNotTitleViewHolder(view);
        }

        // Fallback for FOOTER_VIEW, EMPTY_VIEW and any unknown type. With an empty list the count
        // is 1 and the type is 0, so that single row lands here as the footer.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_common_list_footer, parent, false);
        mFooterViewHolder = new FooterViewHolder(view);
        return mFooterViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the footer test because position 0 of an empty list is also the footer
        // position; it returns EMPTY_VIEW there instead of FOOTER_VIEW, and both inflate the
        // footer layout.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }

        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }

        // Every position below the list size reads the item's own type code.
        return mValues.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Default click handler for every holder. The bounds check keeps the footer row, whose
        // position equals the list size, from indexing past the list; text and image-text rows
        // replace this handler below.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer has no news item behind it
                if (null != mListener && position < mValues.size()) {
                    mListener.onNewsListInteraction(mValues.get(position));
                }
            }
        });

        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;

            textViewHolder.mTitleTv.setText(mValues.get(position).getTitle());
            textViewHolder.mExtractTv.setText(mValues.get(position).getExtract());
            textViewHolder.mFromTv.setText(mValues.get(position).getCatName());

            // A new formatter is made on each bind. getCreated goes to new Date as milliseconds
            // since the epoch and is rendered in the device's default time zone, so 0 gives
            // 1970-01-01 in UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dataStr = format.format(new Date(mValues.get(position).getCreated()));
            textViewHolder.mCreateTv.setText(dataStr);

            // Replaces the default handler with one that has no bounds check; the position is
            // fixed at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onNewsListInteraction(mValues.get(position));
                    }
                }
            });
        } else if (holder instanceof ImageTextViewHolder) {
            ImageTextViewHolder viewHolder = (ImageTextViewHolder) holder;

            viewHolder.mTitleTv.setText(mValues.get(position).getTitle());
            viewHolder.mExtractTv.setText(mValues.get(position).getExtract());
            viewHolder.mFromTv.setText(mValues.get(position).getCatName());

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dataStr = format.format(new Date(mValues.get(position).getCreated()));
            viewHolder.mCreateTv.setText(dataStr);

            // Uses the shared loader without mImageOptions, so the library's default display
            // options apply. getImages is taken here as one URL, unlike the comma-split list in
            // the no-title branch.
            ImageLoader.getInstance().displayImage(mValues.get(position).getImages(), viewHolder.mImageIv);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onNewsListInteraction(mValues.get(position));
                    }
                }
            });

        } else if (holder instanceof ImagesTextNotTitleViewHolder) {
            final ImagesTextNotTitleViewHolder viewHolder = (ImagesTextNotTitleViewHolder) holder;
            // mItem is read again when the cover is tapped, so it must be set on every bind for a
            // recycled holder to launch the right video.
            viewHolder.mItem = mValues.get(position);

            viewHolder.mExtractTv.setText(viewHolder.mItem.getExtract());
            viewHolder.mFromTv.setText(viewHolder.mItem.getCatName());

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dataStr = format.format(new Date(viewHolder.mItem.getCreated()));
            viewHolder.mCreateTv.setText(dataStr);

            // Gives the comma-split URLs, or an empty list when getImages is null or empty.
            List<String> images = stringToList(viewHolder.mItem.getImages());

            final int DEFAULT_SHOW_IMAGE = 1;
            final int DEFAULT_SHOW_VIDEO = 2;
            int defaultShow = DEFAULT_SHOW_IMAGE;

            // A video replaces the images with its cover
            if(viewHolder.mItem.getVideo() != null) {
                images.clear();
                images.add(viewHolder.mItem.getVideo().getCoverUrl());
                // After the swap the list holds exactly one entry, the cover, so the video branch
                // below is always entered.
                defaultShow = DEFAULT_SHOW_VIDEO;
            }

            // With no video and no images, both media views are hidden.
            if (images.size() > 0) {

                if(defaultShow == DEFAULT_SHOW_IMAGE) {
                    viewHolder.mImagesGv.setVisibility(View.VISIBLE);
                    viewHolder.mSingleImageLayout.setVisibility(View.GONE);

                    // NineImagesAdapter receives the grid itself along with a 0.75 ratio.
                    viewHolder.mImagesGv.setAdapter(new NineImagesAdapter(viewHolder.mView.getContext(), images, viewHolder.mImagesGv)
                            .setRatio(0.75f));
                } else if(defaultShow == DEFAULT_SHOW_VIDEO) {
                    viewHolder.mSingleImageLayout.setVisibility(View.VISIBLE);
                    viewHolder.mImagesGv.setVisibility(View.GONE);
                    // The play icon stays hidden until the cover has loaded, so a recycled row
                    // does not show it over a stale or missing image.
                    viewHolder.mVideoPlayIv.setVisibility(View.GONE);

                    // Both caps are two thirds of mGridWidth; with a 1032 px grid that is 1032 -
                    // 344 = 688 px.
                    viewHolder.mSingleImageIv.setMaxWidth(mGridWidth - mGridWidth/3);
                    viewHolder.mSingleImageIv.setMaxHeight(mGridWidth - mGridWidth/3);

                    ImageLoader.getInstance().displayImage(images.get(0), viewHolder.mSingleImageIv, new SimpleImageLoadingListener(){

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Once the cover loads, its parent, the single-image frame, switches
                            // to wrap-content width so it shrinks to fit the image, and only then
                            // does the play icon appear. If loading fails this callback does not
                            // run and the icon stays hidden.
                            View parent = (View) view.getParent();
                            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                            parent.setLayoutParams(layoutParams);

                            viewHolder.mVideoPlayIv.setVisibility(View.VISIBLE);
                        }
                    });
                }

            } else {
                viewHolder.mSingleImageLayout.setVisibility(View.GONE);
                viewHolder.mImagesGv.setVisibility(View.GONE);
            }

        } else if(holder instanceof FooterViewHolder) {
            // Footer state is set through mFooterViewHolder.setData, not here, so binding leaves
            // whatever state was set last.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so the count is 1 even when the list is empty.
        return mValues.size() + 1;
    }

    /**
     * The footer occupies the index just past the last item.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View mLoadingViewstubstub;
        private final View mEndViewstub;
        private final View mNetworkErrorViewstub;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mLoadingViewstubstub = itemView.findViewById(R.id.loading_content);
            mEndViewstub = itemView.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub = itemView.findViewById(R.id.network_error_viewstub);

            // A new footer starts in Normal, with all three children hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Each state hides all three children first, so a switch from Loading to TheEnd never
         * leaves two visible; Normal shows none.
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "reduAdapter" + state);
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
            }
        }

        /**
         * The null checks let this run on a footer layout missing any of the three ids; the show
         * calls in setData have no such checks.
         */
        public void setAllGone() {
            if (mLoadingViewstubstub != null)
                mLoadingViewstubstub.setVisibility(View.GONE);
            if (mEndViewstub != null)
                mEndViewstub.setVisibility(View.GONE);
            if (mNetworkErrorViewstub != null)
                mNetworkErrorViewstub.setVisibility(View.GONE);
        }
    }

    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final ImageView mImageIv;

        /**
         * onBindViewHolder does not set this field; it reads the list by position instead.
         */
        public HomeViewModel.ArticleBean.QueryBean mItem;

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
     * Holder for the no-title layout. mTitleTv is looked up, but the bind code never sets it.
     */
    public class ImagesTextNotTitleViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final GridView mImagesGv;
        private final FrameLayout mSingleImageLayout;
        private final ImageView mSingleImageIv;
        private final ImageView mVideoPlayIv;

        public PlaceHomeViewModel.PlaceNewsBean.QueryBean mItem;

        public ImagesTextNotTitleViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mImagesGv = (GridView) view.findViewById(R.id.images_gv);

            mSingleImageLayout = (FrameLayout) view.findViewById(R.id.single_image_layout);
            mSingleImageIv = (ImageView) view.findViewById(R.id.single_image_iv);
            mVideoPlayIv = (ImageView) view.findViewById(R.id.video_play_iv);

            // One intent and context are built per holder and reused on every tap. putExtra
            // overwrites the same keys each time, so each launch carries the current mItem's
            // video.
            final Intent intent = new Intent(view.getContext(), TCVodSimplePlayerActivity.class);
            final Context context = view.getContext();

            mSingleImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击视频，直接播放
                    intent.putExtra("appId", 0);
                    // mItem is read at tap time. The frame is visible only in the video branch of
                    // onBindViewHolder, where getVideo was non-null, and a gone view receives no
                    // clicks.
                    intent.putExtra("fileId", mItem.getVideo().getFileId());
                    intent.putExtra("fileUrl", mItem.getVideo().getFileUrl());
                    intent.putExtra("coverUrl", mItem.getVideo().getCoverUrl());
                    intent.putExtra("reviewStatus", 1);

                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Example: "a.jpg,b.jpg" gives two entries. Java's split drops trailing empties, so "a.jpg,"
     * gives one entry, while "a.jpg,,b.jpg" keeps an empty middle entry. Returns a new mutable
     * ArrayList so the bind code can clear it and add to it.
     */
    private List<String> stringToList(String imagesStr) {
        List<String> items = new ArrayList<>();

        if (imagesStr != null && imagesStr.length() > 0) {
            String[] images = imagesStr.split(",");
            for (int i = 0; i < images.length; i++) {
                items.add(images[i]);
            }
        }
        return items;
    }

    //--------------------内部类----------------------------
    class ImagesAdapter extends ArrayAdapter<String> {
        private GridView gridView;
        private Context mContent;
        private List<String> mImages;

        public ImagesAdapter(Context content, List<String> images, GridView gridView) {
            super(content, 0, images);
            this.gridView = gridView;
            mContent = content;
            mImages = images;
        }

        /**
         * Recycles rows through the view tag: a new row is inflated once and given an
         * ImageCacheView, which later reuse fetches back. Each URL passes through
         * ImageUtils.changeImageSizeUrl with 240 and true before loading with the adapter's shared
         * options, and an empty result makes the image invisible while keeping its space.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageCacheView imageCache;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContent).inflate(R.layout.layout_image_show_item_rectangle, null);
                imageCache = new ImageCacheView(convertView);
                convertView.setTag(imageCache);
            } else {
                imageCache = (ImageCacheView) convertView.getTag();
            }

            String imageUrl = ImageUtils.changeImageSizeUrl(mImages.get(position), 240, true);
            ImageView imageView = imageCache.getImageView();

            if (imageUrl.length() > 0) {
                mImageLoader.displayImage(imageUrl, imageView, mImageOptions);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }
    }

    public class ImageCacheView {
        private View baseView;
        private ImageView imageView;

        public ImageCacheView(View view) {
            baseView = view;
        }

        /**
         * The lookup is lazy: findViewById runs on the first call, and its result is reused after
         * that.
         */
        public ImageView getImageView() {
            if (imageView == null)
                imageView = (ImageView) baseView.findViewById(R.id.image_iv);
            return imageView;
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;

        /**
         * onBindViewHolder does not set this field either; text rows show title, extract, category
         * and date, with no image.
         */
        public HomeViewModel.ArticleBean.QueryBean mItem;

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

    /**
     * Callback for row interactions; onNewsListInteraction receives the tapped list item itself,
     * not its position.
     */
    public interface OnListListener {
        void onNewsListInteraction(PlaceHomeViewModel.PlaceNewsBean.QueryBean item);
        void onListShowImageInteraction(View view, int position, ArrayList<String> images);
    }

    /**
     * The listener can be set or replaced at any time. The click handlers read mListener when
     * tapped, so a listener set after binding still gets taps, and a null listener drops them.
     */
    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

}
