/*
 * Loads a government part configuration and submits an assessment, publishing each result through
 * LiveData. partConfigRequest decodes the response's "data" field into a GovPartConfigModel, and
 * assessPostRequest reports true or false. Both URLs are built from the configured server address
 * at call time. Errors that carry a ResponseError show its message in an alert.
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
import com.cyrofen.cams.model.response.assess.GovPartConfigModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGovAssessPostViewModel extends ViewModel {

    private MutableLiveData<GovPartConfigModel> resGovPartConfigModel = new MutableLiveData<>();
    private MutableLiveData<Boolean> resAssessPostResult = new MutableLiveData<>();

    public void partConfigRequest(final Context context, Map<String, Object> params) {
        String server = MyApplication.getInstance().getConfig().getServer();
        String url = server + "/api/assess/gov-part-config";
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing "data" key throws JSONException, which is printed and leaves the
                // config LiveData without a new value.
                try {
                    String dataStr = jsonObject.getString("data");
                    GovPartConfigModel govPartConfigModel = (GovPartConfigModel) JsonUtils.jsonToBean(dataStr,GovPartConfigModel.class);
                    resGovPartConfigModel.setValue(govPartConfigModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<GovPartConfigModel> getGovPartConfigModel() {
        return resGovPartConfigModel;
    }

    public void assessPostRequest(final Context context, Map<String, Object> params) {
        String server = MyApplication.getInstance().getConfig().getServer();
        String url = server + "/api/my/gov/assess-post";
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Any success callback is treated as an accepted post; the body is not read.
                resAssessPostResult.setValue(true);
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // The alert needs a ResponseError, but the false result below does not.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
                // False is posted even when responseError is null, so every failure reaches
                // observers, unlike the delete and sync Booleans in the list view model.
                resAssessPostResult.setValue(false);
            }
        });
    }

    public MutableLiveData<Boolean> getAssessPostResult() {
        return resAssessPostResult;
    }
}
