/*
 * Holds the results of four POST requests for a place's assessment list screen in LiveData, which
 * an observing view reads through the getters. Each request method sends the caller's parameter
 * map through NetworkService, passing the caller's tag as both of the first two string arguments.
 * Each callback writes the outcome into that request's own LiveData. The list request stores a
 * parsed model, while the delete, sync and mark requests store true on success and false on a
 * reported error, which also shows an alert with the server message.
 */
package com.cyrofen.cams.main.my.place.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.my.place.MyPlaceAssessListModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlaceAssessListViewModel extends ViewModel {
    /**
     * Receives only models that parsed successfully, so a failed parse or a request error leaves
     * the previous value in place for observers.
     */
    private MutableLiveData<MyPlaceAssessListModel> resAssessListModel = new MutableLiveData<MyPlaceAssessListModel>();
    private MutableLiveData<Boolean> resDeleteStatue = new MutableLiveData<>();
    private MutableLiveData<Boolean> resSyncWeMediaStatue = new MutableLiveData<>();
    private MutableLiveData<Boolean> resMarkNewsStatue = new MutableLiveData<>();

    /**
     * On success the "data" member of the response is parsed into MyPlaceAssessListModel through
     * JsonUtils and published. If "data" is missing, json.getString throws JSONException, which is
     * only printed, so observers get no update.
     */
    public void assessListRequest(final Context context, final String tag, Map<String, Object> objectMap) {
        /* 发起请求 */
        NetworkService.httpPostJsonObjectRequest(context, tag, tag, objectMap, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    MyPlaceAssessListModel model = (MyPlaceAssessListModel)JsonUtils.jsonToBean(json.getString("data"), MyPlaceAssessListModel.class);
                    resAssessListModel.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                // When responseError is null no alert is shown and no LiveData changes, so
                // observers receive nothing for this failure.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(),"温馨提示");
                }
            }
        });
    }

    public MutableLiveData<MyPlaceAssessListModel> getMyGovAssessListModel() {
        return resAssessListModel;
    }


    public void deleteAssessRequest(final Context context, final String tag, Map<String, Object> objectMap) {
        /* 发起请求 */
        NetworkService.httpPostJsonObjectRequest(context, tag, tag, objectMap, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Any successful response counts as deleted, and the response body is not read.
                resDeleteStatue.setValue(true);
            }
            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                // false is posted only together with the alert, so a null responseError leaves the
                // delete status untouched.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(),"温馨提示");
                    resDeleteStatue.setValue(false);
                }
            }
        });
    }

    public MutableLiveData<Boolean> getDeleteStatue() {
        return resDeleteStatue;
    }


    /**
     * Uses the same pattern as the delete request, true on success and false with an alert, and
     * reports through resSyncWeMediaStatue.
     */
    public void syncWeMediaRequest(final Context context, final String tag, Map<String, Object> objectMap) {
        /* 发起请求 */
        NetworkService.httpPostJsonObjectRequest(context, tag, tag, objectMap, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                resSyncWeMediaStatue.setValue(true);
            }
            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(),"温馨提示");
                    resSyncWeMediaStatue.setValue(false);
                }
            }
        });
    }

    public MutableLiveData<Boolean> getSyncWeMediaStatue() {
        return resSyncWeMediaStatue;
    }


    /**
     * Uses the same true or false-with-alert pattern, and reports through resMarkNewsStatue.
     */
    public void syncMarkNewsRequest(final Context context, final String tag, Map<String, Object> objectMap) {
        /* 发起请求 */
        NetworkService.httpPostJsonObjectRequest(context, tag, tag, objectMap, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                resMarkNewsStatue.setValue(true);
            }
            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(),"温馨提示");
                    resMarkNewsStatue.setValue(false);
                }
            }
        });
    }

    public MutableLiveData<Boolean> getMarkNewsStatue() {
        return resMarkNewsStatue;
    }
}
