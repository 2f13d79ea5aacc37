/*
 * Fetches topic data with an HTTP POST and publishes the parsed "data" object through a LiveData,
 * which observers get from getSpecialModel. On a server error it shows an alert with a fixed title
 * and leaves the LiveData unchanged.
 */
package com.cyrofen.cams.main.home.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.hqs.HqsSpecialModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneFragmentViewModel extends ViewModel {

    private MutableLiveData<HqsSpecialModel> resSpecialLive = new MutableLiveData<>();
    public void specialRequest(final Context context, String url, Map<String,Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // If "data" is missing, the exception is only printed and observers are not
                    // notified.
                    HqsSpecialModel model = JsonUtils.jsonToBean(response.getString("data"), HqsSpecialModel.class);
                    resSpecialLive.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error, ResponseError resError) {
                // An alert appears only when a ResponseError is present. Other errors pass
                // silently.
                if (resError != null) {
                    MMAlert.showAlert(context, resError.getMsg(), "温馨提示");
                }
            }
        });
    }
    /**
     * This returns the mutable instance itself, so callers can both observe it and set values on
     * it.
     */
    public MutableLiveData<HqsSpecialModel> getSpecialModel() {
        return resSpecialLive;
    }

}
