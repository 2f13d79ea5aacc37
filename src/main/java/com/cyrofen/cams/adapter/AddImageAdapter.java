/*
 * Shows picked media URIs in a RecyclerView followed by one or two add tiles, and forwards taps to
 * an OnItemClickListener as add, delete or preview requests. Mode 1 is image, 2 video and 3 both.
 * In mode 3 the list ends with two add tiles, the first for images and the second for videos. The
 * add tiles are hidden once the URI count reaches mMaxCount. setMaxCount and setMimeType return
 * the adapter for chaining; the item count and icons read their values only when rows are counted,
 * created or bound.
 */
package com.cyrofen.cams.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyrofen.cams.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type of every position at or past the URI count, which covers both add tiles in mode 3.
     */
    private static final int FOOTER_VIEW = 999;
    private static final int IMAGE_VIEW = 3;

    public AddViewHolder mAddViewHolder;
    /**
     * Only read by the adapter; a delete tap just reports the position through onDeleteImage.
     */
    private ArrayList<Uri> mValues;

    private OnItemClickListener mListener;

    /**
     * At or above this count the add tiles are hidden, not removed, so getItemCount still counts
     * them.
     */
    private int mMaxCount = 9;
    private int mMimeType = 1; // 1 Image 2 Video 3 Image+Video

    public AddImageAdapter(ArrayList<Uri> items) {
        mValues = items;
    }

    public AddImageAdapter setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    public AddImageAdapter setMimeType(int mimeType) {
        mMimeType = mimeType;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == IMAGE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ultiple_image_show_item, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ultiple_image_add_item, parent, false);
            mAddViewHolder = new AddViewHolder(view);
            return mAddViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }

        return IMAGE_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.mItem = mValues.get(position);
            ImageLoader.getInstance().displayImage(mValues.get(position).toString(), imageViewHolder.mImageIv);
            // Both handlers capture the bound position, so after the list shifts a holder must be
            // rebound or its taps report the old index.
            imageViewHolder.mImageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onShowImage(v, position);
                    }
                }
            });

            imageViewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeleteImage(position);
                    }
                }
            });
        } else if (holder instanceof AddViewHolder) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            addViewHolder.mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // In mode 3 the tile at mValues.size() asks for images and the one after
                        // it for videos; with 2 URIs, position 2 sends 1 and position 3 sends 2.
                        if (mMimeType == 1) {
                            mListener.onAddImage(1);
                        } else if (mMimeType == 2) {
                            mListener.onAddImage(2);
                        } else if (mMimeType == 3) {
                            if (position == mValues.size()) {
                                mListener.onAddImage(1);
                            } else {
                                mListener.onAddImage(2);
                            }
                        }
                    }
                }
            });

            // The tile's icon follows the same choice as its click handler above.
            if (mMimeType == 1) {
                addViewHolder.mImageIv.setVisibility(View.VISIBLE);
                addViewHolder.mViewoIv.setVisibility(View.GONE);
            } else if (mMimeType == 2) {
                addViewHolder.mImageIv.setVisibility(View.GONE);
                addViewHolder.mViewoIv.setVisibility(View.VISIBLE);
            } else if (mMimeType == 3) {
                if (position == mValues.size()) {
                    addViewHolder.mImageIv.setVisibility(View.VISIBLE);
                    addViewHolder.mViewoIv.setVisibility(View.GONE);
                } else {
                    addViewHolder.mImageIv.setVisibility(View.GONE);
                    addViewHolder.mViewoIv.setVisibility(View.VISIBLE);
                }
            }

            // Only the tile's root view is set to GONE; the row itself stays in the adapter.
            if (mValues.size() >= mMaxCount) {
                addViewHolder.mView.setVisibility(View.GONE);
            } else {
                addViewHolder.mView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isFooterView(int position) {
        // Uses >= rather than == so both add tiles of mode 3 count as footers.
        return position >= mValues.size();
    }

    @Override
    public int getItemCount() {
        // With 3 URIs, mode 3 gives 5 rows: 0 to 2 are media, 3 is the image tile and 4 the video
        // tile; other modes give 4.
        if (mMimeType == 3) {
            return mValues.size() + 2; // 视频 和 图片
        }
        return mValues.size() + 1;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageIv;
        public final ImageView mPlayIv;
        public Uri mItem;
        public final ImageButton mDeleteBtn;

        public ImageViewHolder(View view) {
            super(view);
            mView = view;
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
            mDeleteBtn = (ImageButton) view.findViewById(R.id.delete_ib);
            // Alpha 100 of 255 makes the delete button's background partly see-through.
            mDeleteBtn.getBackground().setAlpha(100);
            mPlayIv = (ImageView) view.findViewById(R.id.play_iv);

            // The play icon is set once when the holder is created; in mode 3 it keeps the
            // layout's own visibility.
            if (mMimeType == 1) {
                mPlayIv.setVisibility(View.GONE);
            } else if (mMimeType == 2) {
                mPlayIv.setVisibility(View.VISIBLE);
            }
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageButton mImageButton;
        public ImageView mImageIv;
        public ImageView mViewoIv;

        public AddViewHolder(View view) {
            super(view);
            mView = view;
            mImageButton = (ImageButton) view.findViewById(R.id.add_ib);
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
            mViewoIv = (ImageView) view.findViewById(R.id.video_iv);
        }

        /**
         * Takes 0 to hide and 1 to show the whole tile, not View's visibility constants; any other
         * value changes nothing.
         */
        public void setVisibility(int v) {
            if (v == 0) {
                mView.setVisibility(View.GONE);
            } else if (v == 1) {
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnListListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * onAddImage gets 1 for images or 2 for videos, and onDeleteImage and onShowImage get the
     * URI's index in the list.
     */
    public interface OnItemClickListener {
        void onAddImage(int mimeType);

        void onDeleteImage(int position);

        void onShowImage(View view, int position);
    }
}
