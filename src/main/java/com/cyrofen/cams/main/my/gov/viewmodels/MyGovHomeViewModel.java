/*
 * Requests the government home summary from the configured server and publishes the parsed model
 * through LiveData; a screen observes getMyGovHomeModel and calls homeRequest to load or refresh
 * it.
 */
package com.cyrofen.cams.main.my.gov.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.my.gov.MyGovHomeModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGovHomeViewModel extends ViewModel {

    private MutableLiveData<MyGovHomeModel> resMyGovHomeModel = new MutableLiveData<>();

    public void homeRequest(final Context context, Map<String, Object> params) {
        String server = MyApplication.getInstance().getConfig().getServer();
        // The server base is read on each call, so the URL follows the current configuration.
        String url = server + "/api/my/gov/home";
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing "data" field throws JSONException; it is only printed, so observers
                // keep whatever model they had.
                try {
                    String dataStr = jsonObject.getString("data");
                    MyGovHomeModel myGovHomeModel = (MyGovHomeModel) JsonUtils.jsonToBean(dataStr, MyGovHomeModel.class);
                    resMyGovHomeModel.setValue(myGovHomeModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // Failures without a ResponseError produce neither an alert nor a LiveData update,
                // so the screen gets no feedback for them.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<MyGovHomeModel> getMyGovHomeModel() {
        return resMyGovHomeModel;
    }
}
