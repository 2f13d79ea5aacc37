/*
 * Plugs Universal Image Loader into the banner's image-loading hook. Each call builds options that
 * show a failure drawable, decode as RGB_565 at 2 bytes per pixel, and cache in memory and on
 * disk, then loads the path's string form into the given ImageView.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyrofen.cams.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_image_failure)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path.toString(),imageView,options);
    }
}
