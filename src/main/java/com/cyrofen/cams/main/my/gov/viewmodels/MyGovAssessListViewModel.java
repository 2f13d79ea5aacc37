/*
 * Wraps three POST calls to the government assessment endpoints and exposes each outcome as
 * LiveData for a screen to observe. assessListRequest parses the response's "data" field into a
 * list model, while deleteAssessRequest and syncWeMediaRequest only report success or failure as a
 * Boolean. Each request builds its URL from the configured server address at call time. Any error
 * that comes with a ResponseError shows an alert with the server's message through the given
 * context. Results arrive asynchronously, and LiveData hands its latest value to observers that
 * register later.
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
import com.cyrofen.cams.model.response.my.gov.MyGovAssessListModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGovAssessListViewModel extends ViewModel {

    /**
     * Holds the last parsed list and has no value until a response with a readable "data" field
     * arrives.
     */
    private MutableLiveData<MyGovAssessListModel> resMyGovAssessListModel = new MutableLiveData<>();
    /**
     * Becomes true after a delete succeeds, and false only after an error that carried a
     * ResponseError.
     */
    private MutableLiveData<Boolean> resDeleteStatue = new MutableLiveData<>();
    private MutableLiveData<Boolean> resSyncWeMediaStatue = new MutableLiveData<>();

    public void assessListRequest(final Context context, Map<String, Object> params) {
        // The server is read on every call, so a config change takes effect on the next request.
        String server = MyApplication.getInstance().getConfig().getServer();
        String url = server + "/api/my/gov/assess-list";
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // getString throws JSONException when "data" is absent; the trace is then printed
                // and no value is posted, so observers are not notified.
                try {
                    String dataStr = jsonObject.getString("data");
                    MyGovAssessListModel myGovAssessListModel = (MyGovAssessListModel) JsonUtils.jsonToBean(dataStr, MyGovAssessListModel.class);
                    resMyGovAssessListModel.setValue(myGovAssessListModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // A failure without a ResponseError shows no alert and updates no LiveData.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<MyGovAssessListModel> getMyGovAssessListModel() {
        return resMyGovAssessListModel;
    }

    public void deleteAssessRequest(final Context context, Map<String, Object> params) {
        String server = MyApplication.getInstance().getConfig().getServer();
        String url = server + "/api/my/gov/delete-assess";
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The response body is not inspected; any success callback counts as a completed
                // delete.
                resDeleteStatue.setValue(true);
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                    // This is set inside the null check, so a failure lacking a ResponseError
                    // leaves the previous delete status unchanged.
                    resDeleteStatue.setValue(false);
                }
            }
        });
    }

    public MutableLiveData<Boolean> getDeleteStatue() {
        return resDeleteStatue;
    }

    public void syncWeMediaRequest(final Context context, Map<String, Object> params) {
        String server = MyApplication.getInstance().getConfig().getServer();
        String url = server + "/api/my/gov/assess-sync-wemedia";
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                resSyncWeMediaStatue.setValue(true);
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                    // As with delete, false is posted only when a ResponseError is present.
                    resSyncWeMediaStatue.setValue(false);
                }
            }
        });
    }

    public MutableLiveData<Boolean> getSyncWeMediaStatue() {
        return resSyncWeMediaStatue;
    }
}
