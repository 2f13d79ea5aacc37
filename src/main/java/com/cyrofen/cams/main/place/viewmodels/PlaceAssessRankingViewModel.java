/*
 * Sends one ranking request as a JSON POST through NetworkService and publishes the parsed result
 * in a LiveData that screens read via getModel. On success the response's "data" field becomes a
 * PlaceAssessRankingModel and is set as the new value. On an error that carries a ResponseError,
 * its message is shown in an alert and the LiveData keeps its old value.
 */
package com.cyrofen.cams.main.place.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.place.PlaceAssessRankingModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAssessRankingViewModel extends ViewModel {
    private MutableLiveData<PlaceAssessRankingModel> resRankingModel = new MutableLiveData<>();
    /**
     * URL and params of the latest rankingRequest call, overwritten on every call.
     */
    private Map<String, Object> mRequestParams = null;
    private String mRequestUrl;

    public void rankingRequest(final Context context, String url, Map<String, Object> params) {
        mRequestUrl = url;
        mRequestParams = params;
        NetworkService.httpPostJsonObjectRequest(context,
                url, url, params, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // If "data" is missing, getString throws JSONException; the trace is
                            // printed and observers get no new value.
                            PlaceAssessRankingModel pickModel = (PlaceAssessRankingModel) JsonUtils.jsonToBean(object.getString("data"), PlaceAssessRankingModel.class);
                            resRankingModel.setValue(pickModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        // A VolleyError without a ResponseError shows nothing and leaves the value
                        // as it was.
                        if (responseError != null) {
                            MMAlert.showAlert(context, responseError.getMsg(),"温馨提示");
                        }
                    }
                });
    }

    public MutableLiveData<PlaceAssessRankingModel> getModel() {
        return this.resRankingModel;
    }
}
