/*
 * Lets the Matisse picker load images through the Universal Image Loader singleton, turning each
 * URI into its string form for displayImage. Size and placeholder arguments are ignored, and both
 * GIF methods delegate to their still-image counterparts, so GIFs go through the same static
 * loading path.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Matisse ImageEngine utilizing Universal Image Loader, used for loading image.
 */
public class MatisseImageEngine implements ImageEngine {

    public MatisseImageEngine() {
    }

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // String.valueOf turns a null URI into the text "null" instead of throwing.
        ImageLoader.getInstance().displayImage(String.valueOf(uri), imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        loadThumbnail(context,resize,placeholder, imageView, uri);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().displayImage(String.valueOf(uri), imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        loadImage(context,resizeX,resizeY, imageView, uri);
    }

    @Override
    public boolean supportAnimatedGif() {
        // False tells Matisse that this engine does not animate GIFs, which matches the delegation
        // in the GIF methods above.
        return false;
    }
}
