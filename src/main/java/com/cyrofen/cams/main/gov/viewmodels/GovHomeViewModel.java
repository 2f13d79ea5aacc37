/*
 * Fetches the government home news from the configured server and exposes it as LiveData.
 * govHomeNewsRequest posts the given parameters. A successful reply has its data field converted
 * into the news model and set on the LiveData that getGovHomeNewsModel returns, so observers
 * registered there see each new result.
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
import com.cyrofen.cams.model.response.gov.GovHomeNewsModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GovHomeViewModel extends ViewModel {
    private MutableLiveData<GovHomeNewsModel> resGovHomeNewsModelModel = new MutableLiveData<>();

    public void govHomeNewsRequest(final Context context, Map<String, Object> params) {
        String server = MyApplication.getInstance().getConfig().getServer() + "/api/gov/gov-home-news";
        NetworkService.httpPostJsonObjectRequest(context, server, server, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without a data string makes getString throw; the exception is only
                    // printed, so observers get no update for that call.
                    GovHomeNewsModel model = JsonUtils.jsonToBean(response.getString("data"), GovHomeNewsModel.class);
                    resGovHomeNewsModelModel.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // Only a non-null response error produces an alert; other failures are silent, and
                // no value is posted on any error path.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<GovHomeNewsModel> getGovHomeNewsModel() {
        return resGovHomeNewsModelModel;
    }
}
