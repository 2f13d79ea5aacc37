/*
 * Receives a request's raw string body, or the VolleyError on failure.
 */
package com.cyrofen.cams.helper;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    void onSuccess(String response);
    void onError(VolleyError error);
}
