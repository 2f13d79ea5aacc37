package com.cyrofen.cams.main.my.setting.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.my.MyBasicModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's basic profile fields. Only a parsed model is ever posted, because the observer
 * reads it without a null check; errors only raise an alert.
 */
public class MyBasicViewModel extends ViewModel {

    private MutableLiveData<MyBasicModel> resMyBasicLive = new MutableLiveData<>();

    public void mainRequest(final Context context, String url, Map<String, String> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, new HashMap<String, Object>(params), new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    MyBasicModel model = JsonUtils.jsonToBean(response.getString("data"), MyBasicModel.class);
                    if (model != null && model.getQuery() != null) {
                        resMyBasicLive.setValue(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError resError) {
                if (resError != null) {
                    MMAlert.showAlert(context, resError.getMsg(), "温馨提示");
                }
            }
        });
    }

    public MutableLiveData<MyBasicModel> getFindListModel() {
        return resMyBasicLive;
    }
}
