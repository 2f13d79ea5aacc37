/*
 * Receives the decoded bitmap, or the VolleyError when a bitmap request fails.
 */
package com.cyrofen.cams.helper;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

public interface ResponseBitmapCallback {
    void onSuccess(Bitmap bitmap);
    void onError(VolleyError error);
}
