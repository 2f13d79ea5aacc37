/*
 * Fetches a place's info with one POST request and exposes the parsed result as LiveData for an
 * observing view. infoRequest passes the caller's tag as both of the first two string arguments of
 * NetworkService and parses the response's "data" member into MyPlaceModel. It then publishes the
 * model through resInfoModel, which getInfoModel returns.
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
import com.cyrofen.cams.model.response.my.place.MyPlaceModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlaceViewModel extends ViewModel {
    private MutableLiveData<MyPlaceModel> resInfoModel = new MutableLiveData<MyPlaceModel>();

    public void infoRequest(final Context context, final String tag, Map<String, Object> objectMap) {
        /* 发起请求 */
        NetworkService.httpPostJsonObjectRequest(context, tag, tag, objectMap, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A missing "data" member throws JSONException, which is only printed, so
                    // observers see no new value.
                    MyPlaceModel model = (MyPlaceModel)JsonUtils.jsonToBean(json.getString("data"), MyPlaceModel.class);
                    resInfoModel.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                // Errors without a ResponseError show nothing and publish nothing.
                if (responseError != null) {
                    MMAlert.showAlert(context, responseError.getMsg(),"温馨提示");
                }
            }
        });
    }

    public MutableLiveData<MyPlaceModel> getInfoModel() {
        return resInfoModel;
    }
}
