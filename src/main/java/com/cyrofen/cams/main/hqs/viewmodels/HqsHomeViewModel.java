/*
 * Fetches the special data from the configured server's special endpoint and hands it to observers
 * through a single LiveData. Callers observe getHqsTopicModel and trigger hqsSpecialRequest.
 * Success replaces the value, and failure shows an alert only.
 */
package com.cyrofen.cams.main.hqs.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.hqs.HqsSpecialModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HqsHomeViewModel extends ViewModel {

    private MutableLiveData<HqsSpecialModel> resHqsSpecialModel;

    public HqsHomeViewModel() {
        resHqsSpecialModel = new MutableLiveData<>();
    }

    public void hqsSpecialRequest(final Context context, Map<String, Object> params) {

        String server = MyApplication.getInstance().getConfig().getServer();
        // The endpoint is built on each call from the current server config, so a server change
        // applies to the next request.
        String urlString = server + "/api/hqs/hqs-special";
        NetworkService.httpPostJsonObjectRequest(context, urlString, urlString, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // LiveData.setValue must run on the main thread, so this relies on the success
                    // callback being delivered there.
                    HqsSpecialModel hqsSpecialModel = JsonUtils.jsonToBean(response.getString("data"), HqsSpecialModel.class);
                    resHqsSpecialModel.setValue(hqsSpecialModel);
                }catch (JSONException e) {
                    // A missing data field lands here, and the LiveData keeps its last value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {

                // An error without a ResponseError is ignored silently.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }

            }
        });
    }

    public MutableLiveData<HqsSpecialModel> getHqsTopicModel() {
        return resHqsSpecialModel;
    }


}
