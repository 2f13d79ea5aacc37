/*
 * Receives a parsed JSON reply, or a VolleyError with a ResponseError that may be null.
 */
package com.cyrofen.cams.helper;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ResponseJsonCallback {
    void onSuccess(JSONObject json);
    void onError(VolleyError error, ResponseError responseError);
}
