/*
 * Feeds a RecyclerView with government home news items plus one trailing footer row. Each item is
 * shown in one of three layouts: text only, one image with text, or an untitled layout that shows
 * either an image grid or a video cover. Each item's own view type picks its layout, and the slot
 * after the last item is laid out as the footer, so the item count is the list size plus one.
 * onCreateViewHolder measures the screen on each call and keeps a grid width that later caps the
 * video cover size. Footer state is kept in the adapter and pushed to the footer holder at bind
 * time or through setFooterState. Row taps go to a listener set through setOnListListener, and a
 * tap on a video cover opens the video player activity.
 */
package com.cyrofen.cams.main.gov;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.cyrofen.cams.adapter.NineImagesAdapter;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.gov.GovHomeNewsModel;
import com.cyrofen.cams.model.video.TCVideoInfo;
import com.cyrofen.cams.video.SuperVideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link GovHomeNewsModel.QueryBean}.
 */
public class GovHomeNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Content view types are read from each item's getViewType, so these values must match what
     * the model returns. EMPTY_VIEW and FOOTER_VIEW have no case in onCreateViewHolder and both
     * fall through to the footer layout.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGES_TEXT_NOT_TITLE_VIEW = 3;
    private static final int FOOTER_VIEW = 999;
    /**
     * Assigned from the constructor argument, so later changes the caller makes to that list show
     * up here once the adapter is notified.
     */
    private final List<GovHomeNewsModel.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * The most recently created footer holder, which setFooterState updates and returns; it stays
     * null until the footer row is first created.
     */
    private FooterViewHolder mFooterViewHolder;
    /**
     * Last non-Loading state given to setFooterState. It is applied each time the footer is bound
     * and skipped while still null.
     */
    private ListFooterModel.FooterState mFooterState;
    private int mScreenWidth;
    /**
     * Screen width minus a 16 dp margin, refreshed on every onCreateViewHolder call and used to
     * bound the video cover size.
     */
    private int mGridWidth;
    private ImageLoader mImageLoader;
    /**
     * Used by ImagesAdapter. RGB_565 bitmaps take two bytes per pixel instead of four, decoded
     * images stay in the memory cache, and a failed load shows ic_error.
     */
    private DisplayImageOptions mImageOptions;

    public GovHomeNewsAdapter(List<GovHomeNewsModel.QueryBean> items) {
        mValues = items;
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Recomputed whenever a holder is made. If the screen is 1080 px wide and 16 dp converts
        // to 48 px, mGridWidth becomes 1032.
        mScreenWidth = ScreenUtils.getScreenWidth(parent.getContext());
        mGridWidth = mScreenWidth - ScreenUtils.dip2px(parent.getContext(),16);
        if (viewType == TEXT_VIEW) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_only_text_item, parent, false);
            return new TextViewHolder(view);
        }  else if (viewType == IMAGE_TEXT_VIEW) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        } else if (viewType == IMAGES_TEXT_NOT_TITLE_VIEW) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_news_image_and_text_not_title_item, parent, false);
            return new ImagesTextNotTitleViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            // Kept so setFooterState can reach the footer without waiting for a bind pass.
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no items the only position is 0, the footer slot, and it is reported as EMPTY_VIEW;
        // onCreateViewHolder still inflates the footer layout for it.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        } else if (isFooterView(position)) {
            return FOOTER_VIEW;
        } else {
            // Positions below the list size map straight to items, so getViewType must return one
            // of the content type constants.
            return mValues.get(position).getViewType();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Set on every bind because holders are recycled. The three content branches below replace
        // it, so it stays in effect only for the footer, where position equals the list size and
        // the bounds check stops the click from reaching the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener && position < mValues.size()) {
                    mListener.onNewsListInteraction(mValues.get(position));
                }
            }
        });
        if (holder instanceof TextViewHolder) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.mTitleTv.setText(mValues.get(position).getTitle());
            textHolder.mExtractTv.setText(mValues.get(position).getExtract());
            textHolder.mFromTv.setText(mValues.get(position).getCatName());
            // The pattern gives a four-digit year, two-digit month and two-digit day joined by
            // hyphens, in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date(mValues.get(position).getCreated()));
            textHolder.mCreateTv.setText(date);
            // position is captured at bind time; the listener reads the item at that index when
            // tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onNewsListInteraction(mValues.get(position));
                    }
                }
            });
        } else if (holder instanceof ImageTextViewHolder) {
            ImageTextViewHolder imageTextHolder = (ImageTextViewHolder) holder;
            imageTextHolder.mTitleTv.setText(mValues.get(position).getTitle());
            imageTextHolder.mExtractTv.setText(mValues.get(position).getExtract());
            imageTextHolder.mFromTv.setText(mValues.get(position).getCatName());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date(mValues.get(position).getCreated()));
            imageTextHolder.mCreateTv.setText(date);
            // Uses only the first image and expects the item to carry at least one; get(0) on an
            // empty list throws IndexOutOfBoundsException.
            ImageLoader.getInstance().displayImage(mValues.get(position).getImages().get(0), imageTextHolder.mImageIv);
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
            // Stored on the holder so the video click listener, wired once in the constructor,
            // reads whichever item was bound last.
            viewHolder.mItem = mValues.get(position);
            viewHolder.mExtractTv.setText(viewHolder.mItem.getExtract());
            viewHolder.mFromTv.setText(viewHolder.mItem.getCatName());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date(viewHolder.mItem.getCreated()));
            viewHolder.mCreateTv.setText(date);
            final List<String> images = viewHolder.mItem.getImages();
            int showImageType = 1;//图片类型 1=images,2=media
            // A video takes precedence over images. The images list is emptied and left holding
            // only the cover URL, so images.size() is 1 below and only the single-cover branch
            // runs.
            if (viewHolder.mItem.getVideo() != null) {
                showImageType = 2; // 视频
                images.clear();
                images.add(viewHolder.mItem.getVideo().getCoverUrl());
            }
            if (images.size() > 0) {
                if (showImageType == 1) {
                    // Both areas are set explicitly on each bind because a recycled holder may
                    // have shown either one before.
                    viewHolder.mImagesGv.setVisibility(View.VISIBLE);
                    viewHolder.mSingleImageLayout.setVisibility(View.GONE);
                    //图片
                    viewHolder.mImagesGv.setAdapter(new NineImagesAdapter(viewHolder.mView.getContext(), images,viewHolder.mImagesGv).setRatio(0.75f));
                } else if (showImageType == 2) {
                    viewHolder.mSingleImageLayout.setVisibility(View.VISIBLE);
                    viewHolder.mImagesGv.setVisibility(View.GONE);
                    //视频
                    viewHolder.mSingleImageIv.setMaxWidth(mGridWidth - mGridWidth/3);
                    viewHolder.mSingleImageIv.setMaxHeight(mGridWidth - mGridWidth/3);
                    // The play icon stays hidden until this cover has finished loading.
                    viewHolder.mVideoPlayIv.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(images.get(0),viewHolder.mSingleImageIv,
                            new SimpleImageLoadingListener(){
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Switches the enclosing layout to WRAP_CONTENT width so the
                                    // frame shrinks to the loaded bitmap instead of keeping its
                                    // layout width.
                                    View p = (View) view.getParent();
                                    ViewGroup.LayoutParams lp = p.getLayoutParams();
                                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    p.setLayoutParams(lp);
                                    viewHolder.mVideoPlayIv.setVisibility(View.VISIBLE);
                                }
                            });
                }
            } else {
                // No video and no images: both image areas are hidden, leaving only the text.
                viewHolder.mSingleImageLayout.setVisibility(View.GONE);
                viewHolder.mImagesGv.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Until a non-Loading state has been stored, the footer keeps whatever its layout or a
            // previous bind showed.
            if (mFooterState != null) {
                footerHolder.setData(mFooterState);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list yields a count of 1.
        return mValues.size() + 1;
    }

    private boolean isFooterView(int position) {
        // True only for the slot right after the last item.
        return position == mValues.size();
    }

    /**
     * Loading is not stored; instead the footer is refreshed with the state stored earlier. Any
     * other state is only saved and reaches the view at the footer's next bind. The returned
     * holder is null if no footer has been created yet.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState footerState) {
        if (ListFooterModel.FooterState.Loading == footerState) {
            mFooterViewHolder.setData(mFooterState);
        } else {
            mFooterState = footerState;
        }
        return mFooterViewHolder;
    }


    /**
     * Looks up the text-only row's views once per holder so binding only sets text.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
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
     * Same text views as TextViewHolder plus one image view for the item's first picture.
     */
    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final ImageView mImageIv;
        public GovHomeNewsModel.QueryBean mItem;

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
     * Row for the untitled layout. It has a grid for several pictures and a single-image frame for
     * a video cover, and onBindViewHolder decides which of the two is visible.
     */
    public class ImagesTextNotTitleViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final GridView mImagesGv;
        public GovHomeNewsModel.QueryBean mItem;

        private final FrameLayout mSingleImageLayout;
        private final ImageView mSingleImageIv;
        private final ImageView mVideoPlayIv;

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
            // The intent and context are created once per holder and reused for every tap.
            // putExtra replaces the "video" extra each time, so the player gets the item bound at
            // the moment of the tap.
            final Intent intent = new Intent(view.getContext(), SuperVideoPlayerActivity.class);
            final Context context = view.getContext();
            // Reads mItem's video at tap time, so it depends on onBindViewHolder having assigned
            // mItem. The frame is only made visible for items that have a video.
            mSingleImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCVideoInfo videoModel = new TCVideoInfo();
                    videoModel.title = "";
                    videoModel.playurl = mItem.getVideo().getFileUrl();
                    videoModel.headpic = mItem.getVideo().getCoverUrl();
                    videoModel.fileid = mItem.getVideo().getFileId();
                    videoModel.review_status = 1;
                    intent.putExtra("video", videoModel);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Callbacks for the owner of the list: one for a tapped news item, one for an image preview
     * with the tapped view, its position and the image URLs.
     */
    public interface OnListListener {
        void onNewsListInteraction(GovHomeNewsModel.QueryBean item);
        void onListShowImageInteraction(View transView, int position, ArrayList<String> data);
    }

    /**
     * May be set at any time; taps that happen before a listener is set are dropped by the null
     * checks in onBindViewHolder.
     */
    public void setOnListListener(OnListListener listener) {
        this.mListener = listener;
    }

    /**
     * Tag object for ImagesAdapter cells. It finds the image view on first use and then returns
     * the cached reference, so getView avoids a findViewById on every call.
     */
    public class ImageCacheView{
        private View baseView;
        private ImageView imageView;

        public ImageCacheView(View baseView){
            this.baseView = baseView;
        }

        public ImageView getImageView(){
            if(imageView == null){
                imageView = (ImageView) baseView.findViewById(R.id.image_iv);
            }
            return imageView;
        }
    }


    /**
     * Grid adapter that shows each URL after passing it through ImageUtils, using the outer
     * class's loader and display options.
     */
    class ImagesAdapter extends ArrayAdapter<String> {
        private GridView gridView;
        private Context mContent;
        private List<String> mImages;

        public ImagesAdapter(Context context, List<String> images, GridView gridView) {
            super(context, 0, images);
            this.gridView = gridView;
            this.mContent = context;
            this.mImages = images;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageCacheView imageCacheView;
            View view;
            // A new cell is inflated only when no recycled view is offered; the ImageCacheView tag
            // travels with it, so reused cells skip the lookup.
            if(convertView == null){
                view = LayoutInflater.from(mContent).inflate(R.layout.layout_image_show_item_rectangle, null);
                imageCacheView = new ImageCacheView(view);
                view.setTag(imageCacheView);
            }else{
                view = convertView;
                imageCacheView = (ImageCacheView) view.getTag();
            }
            String url = ImageUtils.changeImageSizeUrl(
                    mImages.get(position), 240, true);
            ImageView imageView = imageCacheView.getImageView();

            // An empty URL hides the image with INVISIBLE rather than GONE, so the cell keeps its
            // space and the grid does not shift.
            if (url.length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(url, imageView, mImageOptions);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * Splits a comma-separated string into a list. Null or empty input gives an empty list, and
     * "a.jpg,b.jpg" gives two entries; String.split drops trailing empty pieces.
     */
    private List<String> stringToList(String strPath) {
        List<String> list = new ArrayList<>();
        if (strPath != null && strPath.length() > 0) {
            String[] strArray = strPath.split(",");
            for (int i = 0; i < strArray.length; i++) {
                list.add((String) strArray[i]);
            }
        }
        return list;
    }
}
