/*
 * Posts the caller's parameters to the divisions endpoint of the configured server and publishes
 * the parsed result through one LiveData. A screen observes getHqsDivisionsModel, then calls
 * hqsSpecialRequest to fetch. Each successful response replaces the held value, while a failure
 * only shows an alert.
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
import com.cyrofen.cams.model.response.hqs.HqsDivisionsModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HqsDivisionsViewModel extends ViewModel {

    /**
     * Created once in the constructor and kept for the ViewModel's lifetime, so observers stay
     * attached across repeated requests.
     */
    private MutableLiveData<HqsDivisionsModel> resHqsDivisionsModel;

    public HqsDivisionsViewModel() {
        resHqsDivisionsModel = new MutableLiveData<>();
    }

    public void hqsSpecialRequest(final Context context, Map<String, Object> params) {

        String server = MyApplication.getInstance().getConfig().getServer();
        String urlString = server + "/api/hqs/hqs-divisions";
        NetworkService.httpPostJsonObjectRequest(context, urlString, urlString, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // Only the response's data field is mapped to the model; if that key is
                    // missing, the JSONException is printed and observers keep their previous
                    // value.
                    HqsDivisionsModel hqsDivisionsModel = JsonUtils.jsonToBean(response.getString("data"), HqsDivisionsModel.class);
                    resHqsDivisionsModel.setValue(hqsDivisionsModel);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {

                // An error without a ResponseError shows no alert and leaves the LiveData
                // untouched.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }

            }
        });
    }

    public MutableLiveData<HqsDivisionsModel> getHqsDivisionsModel() {
        return resHqsDivisionsModel;
    }

}
