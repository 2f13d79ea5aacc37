/*
 * Turns an image URL into a blurred bitmap. GetUrlBitmap downloads and decodes the image, shrinks
 * it, then runs boxBlur along rows and then along columns, so each pixel ends up roughly as the
 * mean of a square around it. The view adds no behaviour to ImageView; callers set the returned
 * bitmap themselves.
 */
package com.cyrofen.cams.extended;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView for blurred backgrounds; GetUrlBitmap makes the blurred bitmap from an image URL.
 */
public class BlurImageView extends ImageView {
    /**
     * Gives a window of up to 17 pixels per pass: 8 on each side plus the centre.
     */
    private static final int RADIUS = 8;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Downloads url, shrinks it scaleRatio times and box-blurs it; null on failure. Runs on a worker thread.
     */
    public static Bitmap GetUrlBitmap(String url, int scaleRatio) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            Bitmap origin;
            try (InputStream in = conn.getInputStream()) {
                origin = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
            if (origin == null) return null;
            // Clamping the ratio to 1 avoids division by zero, and the floor of 1 keeps
            // createScaledBitmap from getting a zero dimension. For example, 1080x720 at ratio 4
            // gives 270x180.
            int ratio = Math.max(scaleRatio, 1);
            Bitmap small = Bitmap.createScaledBitmap(origin,
                    Math.max(origin.getWidth() / ratio, 1), Math.max(origin.getHeight() / ratio, 1), true);
            int w = small.getWidth(), h = small.getHeight();
            int[] pixels = new int[w * h], tmp = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            boxBlur(pixels, tmp, w, h, w, 1);
            // The second pass reads the row-blurred tmp and walks columns: length h, one line per
            // x, step w.
            boxBlur(tmp, pixels, h, w, 1, w);
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Averages each pixel with RADIUS neighbours on either side along lines of `length` pixels. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int lineStep, int step) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int k = 0; k < length; k++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // At the edges the window is cut short and n counts only real pixels, so at k = 0
                // the average covers 9 pixels, not 17.
                for (int j = Math.max(0, k - RADIUS); j <= Math.min(length - 1, k + RADIUS); j++, n++) {
                    int c = in[base + j * step];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would give negative
                    // values for alpha above 127.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[base + k * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
