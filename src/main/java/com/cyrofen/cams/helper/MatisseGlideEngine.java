/*
 * Lets the Matisse picker load its thumbnails and previews through Glide, passing each URI
 * straight into the target ImageView. Every load method ignores the size and placeholder
 * arguments, so Glide's own sizing applies, and the GIF variants make the same call as the
 * still-image ones.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Matisse ImageEngine utilizing Glide, used for loading image.
 */
public class MatisseGlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning true declares animated GIF support, which the GIF loaders above get from
        // Glide's default handling of the URI.
        return true;
    }
}
