/*
 * Posts the given parameter map to a URL and reports the outcome through two LiveData holders: the
 * parsed UserTopicInfoModel on success, or a ResponseError on failure. Callers observe getModel
 * and getResponseError, then call mainRequest; each reply updates one holder through setValue.
 */
package com.cyrofen.cams.main.user.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.user.UserTopicInfoModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTopicInfoViewModel extends ViewModel {

    private MutableLiveData<ResponseError> resError = new MutableLiveData<>();
    private MutableLiveData<UserTopicInfoModel> resModel = new MutableLiveData<>();

    public void mainRequest(Context context, String url, Map<String, Object> map) {

        // The same url string is passed as both of the first two string arguments.
        NetworkService.httpPostJsonObjectRequest(context, url, url, map, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonRoot) {
                try {
                    // getString throws JSONException when the "data" key is missing. That
                    // exception is caught below, so no model is posted and observers see no update
                    // at all.
                    UserTopicInfoModel model = JsonUtils.jsonToBean(
                            jsonRoot.getString("data"),
                            UserTopicInfoModel.class
                    );
                    resModel.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error, ResponseError res) {
                // A null ResponseError is dropped, so observers only hear of failures that carry
                // one; the VolleyError itself is never forwarded.
                if(res!=null){
                    resError.setValue(res);
                }
            }
        });
    }

    /**
     * This returns the mutable holder itself, so callers can also set values on it.
     */
    public MutableLiveData<UserTopicInfoModel> getModel() {
        return resModel;
    }

    public MutableLiveData<ResponseError> getResponseError() {
        return resError;
    }
}
