/*
 * Hands each bitmap that Universal Image Loader finishes loading to ImageUtils, which builds a
 * rounded, bordered drawable that is then set on the wrapped ImageView.
 */
package com.cyrofen.cams.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Displays bitmap in {@link android.widget.ImageView} round-corner form
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

    /**
     * Passed unchanged to ImageUtils; the no-argument constructor sets it to 0.
     */
    protected final int cornerRadius;

    /**
     * @param cornerRadiusPixels Corner radius in pixels
     */
    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        this.cornerRadius = cornerRadiusPixels;
    }

    public RoundedBitmapDisplayer() {
        this(0);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware is accepted, because the view's Context is needed to build the
        // drawable.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        // The two fixed values go along with the bitmap on every call, so the corner radius is the
        // only thing a caller can vary.
        Drawable drawable = ImageUtils.createRoundImageWithBorder(
                imageAware.getWrappedView().getContext(), bitmap,
                280.0f, 250.0f, cornerRadius);

        imageAware.setImageDrawable(drawable);
    }


}
