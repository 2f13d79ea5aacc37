/*
 * Shows image URLs in a GridView and opens PhotoViewActivity when a cell is tapped, passing the
 * tapped image's index, the URL list, the cell size and the on-screen positions of the image
 * cells. Cells are drawn from mGridImages, a copy of the data that gets a blank slot at index 2
 * when there are exactly four images, so they sit two per row in the three-column grid. Blank
 * cells are drawn INVISIBLE and ignored on tap. The constructor sets the grid's column count,
 * selector and click listener itself, so it needs the GridView the adapter feeds.
 */
package com.cyrofen.cams.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.RatioRelativeLayout;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NineImagesAdapter extends ArrayAdapter<String> {

    /**
     * Passed to the cell layout in getView only when it is below 1.
     */
    private float mRatio = 1;
    private Context mContext;
    private List<String> mImages;
    private DisplayImageOptions mImageOptions;
    private final ImageLoader mImageLoader;
    /**
     * Can differ from mImages by the blank slot; getView and getCount use it, while the click
     * handler indexes mImages.
     */
    private List<String> mGridImages = new ArrayList<>();
    private GridView gridView;

    public NineImagesAdapter(Context context, List<String> data, GridView gridView) {
        super(context, 0, data);

        this.gridView = gridView;
        mContext = context;
        mImages = data;

        mImageLoader = ImageLoader.getInstance();

        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();

        setGridImages(data);

        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 添加右四格子时，有一格是 INVISIBLE
                if (view.getVisibility() == View.INVISIBLE) return;

                int imagePosition = position;
                // Maps a grid slot back to an image index: with four images, slots 3 and 4 hold
                // images 2 and 3 because slot 2 is blank.
                if (mImages.size() == 4 && position > 2) {
                    imagePosition = imagePosition - 1;
                }

                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                intent.putExtra("height", view.getHeight());
                intent.putExtra("width", view.getWidth());
                intent.putExtra("index", imagePosition);
                intent.putExtra("mOriginSize", 240);
                // The cast requires the list given to the constructor to be an ArrayList.
                intent.putStringArrayListExtra("uris", (ArrayList<String>) mImages);

                ArrayList<Integer> xs = new ArrayList<>();
                ArrayList<Integer> ys = new ArrayList<>();
                GridView girdView = (GridView) parent;
                int childCount = girdView.getChildCount();

                // Skips child 2 in the four-image case so that the xs and ys entries line up with
                // image indexes; getChildCount covers only cells currently laid out.
                for (int i = 0; i < childCount; i++) {
                    int[] outLocation = new int[2];
                    if (mImages.size() == 4 && i == 2) {
                        continue;
                    }
                    View v = girdView.getChildAt(i);
                    if (v instanceof RatioRelativeLayout) {
                        v.getLocationOnScreen(outLocation);
                        xs.add(outLocation[0]);
                        ys.add(outLocation[1]);
                    }
                }

                intent.putIntegerArrayListExtra("xs", xs);
                intent.putIntegerArrayListExtra("ys", ys);

                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
        });
    }

    public NineImagesAdapter setRatio(float ratio) {
        mRatio = ratio;
        return this;
    }

    private void setGridImages(List<String> data) {

        mGridImages.clear();
        mGridImages.addAll(data);

        // One image gets two columns and any other count gets three.
        if (data.size() == 1) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }

        if (data.size() == 4) {
            // For example, a, b, c, d becomes a, b, blank, c, d, giving rows of a b blank and c d.
            mGridImages.add(2, "");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolderView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_image_show_item, null);
            RatioRelativeLayout ratioRelativeLayout = (RatioRelativeLayout) convertView;
            if (mRatio < 1) {
                ratioRelativeLayout.setRatio(mRatio);
            }

            holder = new ImageHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolderView) convertView.getTag();
        }

        // When this returns an empty string the cell is made INVISIBLE, so it keeps its place in
        // the grid.
        String imageUri = ImageUtils.changeImageSizeUrl(mGridImages.get(position), 320, true);
        if (imageUri.length() > 0) {
            holder.baseView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(imageUri, holder.imageView, mImageOptions);
        } else {
            holder.baseView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mGridImages.size();
    }

    /**
     * Stored as the row view's tag so that recycled views skip findViewById.
     */
    public class ImageHolderView {
        private final ImageView imageView;
        private View baseView;

        public ImageHolderView(View view) {
            baseView = view;
            imageView = (ImageView) view.findViewById(R.id.image_iv);
        }
    }
}
