package com.cyrofen.cams.main.my.comment.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONObject;

/**
 * Publishes the new comment's id, and only on success: any value closes the post screen.
 */
public class CommentPostViewModel extends ViewModel {
    private MutableLiveData<String> resPostLive = new MutableLiveData<>();

    public void postRequest(final Context context, String url, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                resPostLive.setValue(response.optString("data"));
            }

            @Override
            public void onError(VolleyError error, ResponseError resError) {
                // The screen stays open with the text kept, so only the loading dialog goes.
                LoadingDialog.close();
                if (resError != null) {
                    MMAlert.showAlert(context, resError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<String> getPostModel() {
        return resPostLive;
    }
}
