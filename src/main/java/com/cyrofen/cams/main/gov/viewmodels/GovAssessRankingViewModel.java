/*
 * Fetches the government assessment ranking from the configured server and publishes it through
 * LiveData. A caller starts a request with assessRankingRequest and observes the LiveData returned
 * by getGovAssessRankingModel. On success the response's data field is parsed into the model and
 * set as the new value; on failure the only effect is an alert.
 */
package com.cyrofen.cams.main.gov.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.gov.GovAssessRankingModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GovAssessRankingViewModel extends ViewModel {
    private MutableLiveData<GovAssessRankingModel> resGovAssessRankingModel = new MutableLiveData<>();

    public void assessRankingRequest(final Context context, Map<String, Object> params) {
        String server = MyApplication.getInstance().getConfig().getServer() + "/api/gov/gov-assess-rankings";
        NetworkService.httpPostJsonObjectRequest(context, server, server, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // If the response has no data string, getString throws, the stack trace is
                    // printed and observers receive nothing for this request.
                    GovAssessRankingModel model = JsonUtils.jsonToBean(response.getString("data"), GovAssessRankingModel.class);
                    resGovAssessRankingModel.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // A failure without a parsed response error shows nothing, and on every error path
                // the LiveData keeps its previous value.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<GovAssessRankingModel> getGovAssessRankingModel() {
        return resGovAssessRankingModel;
    }
}
