/*
 * Requests a topic list from the configured server's topic-list endpoint and exposes the parsed
 * model through one LiveData. Unlike the other two view models here, a reported server error also
 * pushes null. Observers of getTopicListModel are therefore called on failure too and must handle
 * a null model.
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
import com.cyrofen.cams.model.response.hqs.HqsTopicListModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HqsTopicListViewModel extends ViewModel {

    /**
     * Holds the latest parsed list, or null after a failed request that carried a ResponseError.
     */
    private MutableLiveData<HqsTopicListModel> resTopicListModel;

    public HqsTopicListViewModel() {
        resTopicListModel = new MutableLiveData<>();
    }

    public void topicListRequest(final Context context, Map<String, Object> params) {

        String server = MyApplication.getInstance().getConfig().getServer();
        String urlString = server + "/api/hqs/hqs-topic-list";
        NetworkService.httpPostJsonObjectRequest(context, urlString, urlString, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // Only the data field is parsed; a missing key is printed and leaves the
                    // current value unchanged.
                    HqsTopicListModel model = JsonUtils.jsonToBean(response.getString("data"), HqsTopicListModel.class);
                    resTopicListModel.setValue(model);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {

                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                    // Observers run after the alert is shown and must treat null as failure; a
                    // VolleyError with no ResponseError emits nothing.
                    resTopicListModel.setValue(null);
                }

            }
        });
    }

    public MutableLiveData<HqsTopicListModel> getTopicListModel() {
        return resTopicListModel;
    }

}
