/*
 * Shows picked image URIs as thumbnails followed by one trailing add cell, and forwards taps to an
 * OnItemClickListener by position. Positions below the list size are images with delete buttons.
 * The position at the size is the add cell, which is hidden once the list holds nine or more
 * images. The adapter never adds or removes entries itself; the caller changes the list and
 * notifies the adapter.
 */
package com.cyrofen.cams.main.my.place;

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

// 图片上传控件
public class MyPlaceAssessPostImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int FOOTER_VIEW = 999;
    private final static int IMAGE_VIEW = 3;
    
    // 数据对象列表
    private ArrayList<String> mPaths;
    /**
     * The caller's list, not copied; its size decides both the image count and where the add cell
     * goes.
     */
    private ArrayList<Uri> mValues;
    private OnItemClickListener mListener;

    public MyPlaceAssessPostImageAdapter(ArrayList<Uri> items) {
        mValues = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 显示为图片的类型
        if (viewType == IMAGE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ultiple_image_show_item, parent, false);

            return new ImageViewHolder(view);
        } else { // 添加按钮
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ultiple_image_add_item, parent, false);
                    
            return new AddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // Records the bound URI; the image is loaded from the URI's string form.
            imageViewHolder.mItem = mValues.get(position);
            // 加载图片并设置响应事件
            ImageLoader.getInstance().displayImage(mValues.get(position).toString(), imageViewHolder.mImageIv);

            // Both listeners capture this bind's position, so taps report the index from the last
            // bind even if the list has changed since.
            imageViewHolder.mImageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onShowImage(v, position);
                    }
                }
            });

            imageViewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onDeleteImage(position);
                    }
                }
            });

        } else if (holder instanceof AddViewHolder) {

            final AddViewHolder addViewHolder = (AddViewHolder) holder;
            addViewHolder.mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onAddImage();
                    }
                }
            });

            // At 9 or more images the add cell is set GONE. Below that it is shown again, which
            // matters for a recycled add cell after the count drops.
            if(mValues.size() >= 9) {
            	addViewHolder.setVisibility(0);
            }
            else {
            	addViewHolder.setVisibility(1);
            }
            
        }
    }

    // 判断类型
    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the add cell.
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        } else {
            return IMAGE_VIEW;
        }
    }

    // 判断当前item是否为footview
    private boolean isFooterView(int position) {
        // Uses >= rather than ==, so the trailing position beyond the images gets the add layout.
        return position >= mValues.size();
    }

    @Override
    public int getItemCount() {
        // Counts one position beyond the images, which binds as the add row.
        return mValues.size() + 1;
    }

    public void setOnListListener(OnItemClickListener onListListener) {
        mListener = onListListener;
    }

    /**
     * option is the image's position as of the last bind.
     */
    public interface OnItemClickListener {
        void onAddImage();
        void onDeleteImage(int option);
        void onShowImage(View view, int option);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mImageIv;
        public final ImageButton mDeleteBtn;

        public Uri mItem;
        public final View mView;

        public ImageViewHolder(View view) {
            super(view);
            mView = view;
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
            mDeleteBtn = (ImageButton) view.findViewById(R.id.delete_ib);
        }

    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        public ImageButton mImageButton;

        public final View mView;

        public AddViewHolder(View view) {
            super(view);
            mView = view;
            mImageButton = (ImageButton)view.findViewById(R.id.add_ib);
        }
        
        /**
         * 0 hides the cell with GONE and 1 shows it; any other value leaves visibility unchanged.
         */
        public void setVisibility(int option) {
        if(option == 0) {
        	mView.setVisibility(View.GONE);
        }
            if(option == 1) {
            	mView.setVisibility(View.VISIBLE);
           	}
        }

    }
    
}
