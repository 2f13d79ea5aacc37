/*
 * Fetches a search model from a URL the caller supplies and publishes it through LiveData. The
 * caller builds the full endpoint address, unlike the other view models here, which read the
 * server from configuration. Errors carrying a ResponseError show an alert with its message.
 */
package com.cyrofen.cams.main.my.gov.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.my.gov.MyGovAssessSearchModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGovAssessSearchViewModel extends ViewModel {

    /**
     * Receives one value per successful, parsable response, and each new search replaces the
     * previous model.
     */
    private MutableLiveData<MyGovAssessSearchModel> resSearchModel = new MutableLiveData<>();

    public void initRequest(final Context context, String url, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // If "data" is missing, JSONException is printed and the previous search result
                // stays in place for observers.
                try {
                    String dataStr = jsonObject.getString("data");
                    MyGovAssessSearchModel searchModel = (MyGovAssessSearchModel) JsonUtils.jsonToBean(dataStr, MyGovAssessSearchModel.class);
                    resSearchModel.setValue(searchModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // Without a ResponseError there is no alert and no new value.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<MyGovAssessSearchModel> getSearchModel() {
        return resSearchModel;
    }
}
