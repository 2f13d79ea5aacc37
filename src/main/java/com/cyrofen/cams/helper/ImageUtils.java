/*
 * Static helpers that turn images into drawables, bitmaps, JPEG byte arrays and sized image URLs.
 * There are two size-limited paths. One starts from a Bitmap, which the private bitmap resizeImage
 * shrinks to fit a square box. The other starts from a content Uri, which the private Uri
 * resizeImage decodes at a reduced sample size. Both feed the two-argument sizeCompress, which
 * lowers JPEG quality step by step toward a byte limit. No state is kept between calls, and most
 * failures come back as a null return rather than an exception.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.Gravity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片帮助类
 */
public class ImageUtils {

    /**
     * 得到在assets中的图片
     *
     * @param context
     * @param fileName
     * @return
     */
    public static Drawable loadImageFromAsserts(final Context context, final String fileName) {
        // Any IOException, other Exception or even OutOfMemoryError while decoding the asset is
        // printed and turned into a null return, so callers must check for null.
        try {
            InputStream ims = context.getResources().getAssets().open(fileName);
            Drawable drawable = Drawable.createFromStream(ims, null);
            ims.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建圆形带边框的图片
     * <p/>
     * 圆滑的 Drawable 居中空白部分多出该 Drawable 一定比例透明边框 （源于 RoundedBitmapDrawable 源码）
     *
     * @param context
     * @param bitmap
     * @param width
     * @param height
     * @param cornerR
     * @return
     */
    public static Drawable createRoundImageWithBorder(final Context context, Bitmap bitmap, float width, float height, float cornerR) {
        // The bitmap is first shrunk to fit inside width by height, keeping its aspect ratio; one
        // already inside that box keeps its size, so the result is never enlarged.
        bitmap = ImageUtils.resizeImage(bitmap, width, height);

        RoundedBitmapDrawable roundedDrawable;
        roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        roundedDrawable.setGravity(Gravity.CENTER);

        // Exactly 360 is a marker for a full circle, not a radius; any other value is used as the
        // corner radius, so a real 360-pixel corner cannot be requested.
        if (cornerR == 360) {
            roundedDrawable.setCircular(true);
        } else {
            roundedDrawable.setCornerRadius(cornerR);
        }

        return roundedDrawable;
    }

    /**
     * 设置图片固定大小
     *
     * @param bitmap
     * @return
     */
    private static Bitmap resizeImage(Bitmap bitmap, float minWidth, float minHeight) {
        // 得到图片的宽，高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 设置想要的大小
        float newWidth = minWidth;
        float newHeight = minHeight;

        // Comparing aspect ratios picks the limiting side: a bitmap relatively wider than the box
        // is fitted by width, otherwise by height. Example: 400x200 into 100x100 gives 2 >= 1, and
        // 400 > 100, so newWidth 100 and newHeight 50.
        if (width / height >= minWidth / minHeight) {
            newWidth = minWidth;
            newHeight = height * minWidth / width;

            // 超过中心方框的大小范围才缩小
            if (width > minWidth) {
                newWidth = minWidth;
                newHeight = height * newWidth / width;
            } else {
                // Already inside the box, so the original size is kept and the scale below becomes
                // 1; for example, 80x40 into 100x100 stays 80x40.
                newWidth = width;
                newHeight = height;
            }
        } else {
            newHeight = minHeight;
            newWidth = width * minHeight / height;
            // 超过中心方框的大小范围才缩小
            if (height > minHeight) {
                newHeight = minHeight;
                newWidth = width * newHeight / height;
            } else {
                newWidth = width;
                newHeight = height;
            }
        }

        // 取缩放比例大的比例
        float fBe = newWidth > newHeight ? newWidth / width : newHeight / height;
        // 计算缩放比例
        Matrix matrix = new Matrix();
        // Both branches keep the aspect ratio, so newWidth/width equals newHeight/height and
        // either choice gives the same factor, never above 1; in the 400x200 example it is 0.25
        // and the result is 100x50.
        matrix.postScale(fBe, fBe);
        // 得到新的图片
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
                (int) height, matrix, true);
        return bm;
    }

    /**
     * @param bm        要压缩的bitmap
     * @param maxLength 压缩后的最大字节数
     * @return 压缩后的JPEG字节数据
     */
    public static byte[] sizeCompress(Bitmap bm, int maxLength) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (maxLength == 0) return baos.toByteArray();

        int options = 90;
        bm.compress(Bitmap.CompressFormat.JPEG, options, baos);

        int cutLen = baos.toByteArray().length;

        // Each pass lowers quality by 25 when the last output was more than twice the limit, else
        // by 10, and a negative quality is clamped to 10. Example: 500 KB against 100 KB moves 90
        // to 65; 180 KB then moves 65 to 55. The loop stops once quality is 10, so the returned
        // bytes can still exceed maxLength. A value such as 5 (15 minus 10) is still tried before
        // the next pass clamps it.
        while (cutLen > maxLength) {
            if (options == 10) break;
            // The stream must be emptied first; otherwise the new JPEG would be appended to the
            // old bytes and the length check would measure both.
            baos.reset();
            if (cutLen / 2.0f > maxLength) {
                options -= 25;
            } else {
                options -= 10;
            }

            if (options < 0) {
                options = 10;
            }
            Log.d("sizeCompress_start", "options:" + options + ",cutLen:" + cutLen + ",maxLen" + maxLength);
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            cutLen = baos.toByteArray().length;
            Log.d("sizeCompress_end", "options:" + options + ",cutLen:" + cutLen + ",maxLen" + maxLength);

        }
        return baos.toByteArray();

    }

    /**
     * 对图片进行尺寸裁切得到缩略图，在进行指定尺寸压缩
     *
     * @param bm          要压缩的bitmap
     * @param compareSize 缩略图的尺寸
     * @param maxLength   压缩后的最大字节数
     * @return 压缩后的JPEG字节数据
     */
    public static byte[] sizeCompress(Bitmap bm, int compareSize, int maxLength) {
        // The bitmap is shrunk into a compareSize square before the quality loop, keeping its
        // aspect ratio; for example, 400x200 with compareSize 100 becomes 100x50.
        return sizeCompress(resizeImage(bm, compareSize, compareSize), maxLength);
    }

    /**
     * 对图片进行尺寸裁切得到缩略图，在进行指定尺寸压缩
     *
     * @param context
     * @param imageUri    要压缩图片的路径
     * @param compareSize 缩略图的尺寸
     * @param maxLength   压缩后的最大字节数
     * @return 压缩后的JPEG字节数据
     */
    public static byte[] sizeCompress(Context context, Uri imageUri, int compareSize, int maxLength) {
        Bitmap bitmap;
        try {
            bitmap = ImageUtils.resizeImage(context, imageUri, compareSize, compareSize);
        } catch (IOException e) {
            return null;
        }
        // decodeStream gives null for data it cannot decode; that, like an unreadable Uri above,
        // becomes a null result instead of an exception.
        if (bitmap == null) return null;

        return sizeCompress(bitmap, maxLength);
    }

    /**
     * 按指定尺寸采样解码图片
     *
     * @param context
     * @param imageUri
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static Bitmap resizeImage(Context context, Uri imageUri, int reqWidth, int reqHeight) throws IOException {
        // Two streams on the same Uri are needed, because the bounds-only pass consumes the first
        // one and the real decode must start again from the beginning.
        final InputStream imageStream = context.getContentResolver().openInputStream(imageUri);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A sample size of 1 decodes at full resolution, and it stays 1 when either requested side
        // is 0 or the image already fits. If the bounds pass fails, outWidth and outHeight are -1,
        // the image counts as fitting, and the second decode yields null.
        int inSampleSize = 1;

        if (reqWidth == 0 || reqHeight == 0) {
            inSampleSize = 1;
        } else {
            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                // The ratios are rounded to the nearest integer. Example: 4000x3000 against
                // 1000x1000 gives heightRatio 3 and widthRatio 4, so 3 is chosen. BitmapFactory
                // rounds that down to a power of two, so the image decodes at 2000x1500.
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Choose the smallest ratio as inSampleSize value, this will guarantee
                // a final image with both dimensions larger than or equal to the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        final InputStream imageStream2 = context.getContentResolver().openInputStream(imageUri);

        final Bitmap bpImg;

        bpImg = BitmapFactory.decodeStream(imageStream2, null, options);
        imageStream2.close();

        return bpImg;
    }


    /**
     * An empty array gives null, and a null array fails on its length; BitmapFactory also returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap BytesToBitmap(byte[] bytes) {
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * Encodes at JPEG quality 100 with no size limit, so any alpha channel is lost; a null bitmap
     * gives null.
     */
    public static byte[] BitmapToBytes(Bitmap bitmap) {
        if (null == bitmap) return null;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        try {
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (IOException e) {

        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Null or empty input gives an empty string, and size 0 strips everything from the first '?'
     * on. With isNew, any query is replaced by w and h; without it, they are added only when no
     * query exists. Example: a.jpg?x=1 with size 200 is kept when isNew is false and becomes
     * a.jpg?w=200&h=200 when true.
     */
    public static String changeImageSizeUrl(String url, int size, boolean isNew) {

        if (url == null || url.length() == 0) {
            return "";
        }

        String parseUrl;

        String[] imageParse = url.split("\\?");

        if (size == 0) {
            parseUrl = imageParse[0];
            return parseUrl;
        }

        if (isNew) {
            parseUrl = imageParse[0] + "?w=" + size + "&" + "h=" + size;
        } else {
            if (imageParse.length == 1) {
                parseUrl = imageParse[0] + "?w=" + size + "&" + "h=" + size;
            } else {
                parseUrl = url;
            }
        }

        return parseUrl;
    }

    /**
     * 得到一个bitmap中的所有像素大小
     *
     * @param data
     * @return
     */
    public static int getBitmapBytes(final Bitmap data) {
        int result = 0;
        // From API 12, getByteCount is used; older releases multiply row bytes by height. A
        // negative result throws IllegalStateException instead of being returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            result = data.getByteCount();
        } else {
            result = data.getRowBytes() * data.getHeight();
        }

        if (result < 0) {
            throw new IllegalStateException("Negative size: " + data);
        }

        return result;
    }

    /**
     * Computes the same fit-in-box factor as the bitmap resizeImage, without creating a bitmap: it
     * shrinks width x height to fit newWidth x newHeight, or returns 1 if it already fits. For
     * example, 400x200 in 100x100 gives 0.25.
     */
    private static float getResizeFbe(float width, float height, float newWidth, float newHeight) {
        if (width / height >= newWidth / newHeight) {
            // 超过中心方框的大小范围才缩小
            if (width > newWidth) {
                newHeight = height * newWidth / width;
            } else {
                newWidth = width;
                newHeight = height;
            }
        } else {
            // 超过中心方框的大小范围才缩小
            if (height > newHeight) {
                newWidth = width * newHeight / height;
            } else {
                newWidth = width;
                newHeight = height;
            }
        }

        // 取缩放比例大的比例
        float fBe = newWidth > newHeight ? newWidth / width : newHeight / height;

        return fBe;
    }

}
