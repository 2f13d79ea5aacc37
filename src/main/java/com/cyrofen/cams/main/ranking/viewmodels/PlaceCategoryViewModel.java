/*
 * Sends a POST request for place categories through NetworkService and publishes the outcome on a
 * LiveData that a screen reads from getModel. On success the "data" string is parsed into a
 * PlaceCategoryModel and set directly. On a server error the message is shown in an alert, and the
 * value changes only when the user taps it.
 */
package com.cyrofen.cams.main.ranking.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.ranking.PlaceCategoryModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the latest PlaceCategoryModel across configuration changes. A null value is set after an
 * error alert has been dismissed or when a successful response cannot be parsed.
 */
public class PlaceCategoryViewModel extends ViewModel {
    private MutableLiveData<PlaceCategoryModel> resListLive = new MutableLiveData<>();

    public void listRequest(final Context context, String url, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A response without a "data" string throws here; the exception is logged
                    // and null is posted.
                    String jsonData = jsonObject.getString("data");
                    PlaceCategoryModel model = (PlaceCategoryModel) JsonUtils.jsonToBean(jsonData, PlaceCategoryModel.class);
                    // setValue delivers to active observers right away, so a screen that is
                    // already started sees the model at once.
                    resListLive.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resListLive.setValue(null);
                }
            }

            @Override
            public void onError(VolleyError volleyError, ResponseError error) {
                // With a null ResponseError nothing is shown or set, so observers get no value for
                // that failure.
                if (error != null) {
                    MMAlert.showAlert(context, error.getMsg(), "温馨提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            resListLive.setValue(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Hands out the mutable holder itself rather than a read-only LiveData, so callers observe it
     * directly.
     */
    public MutableLiveData<PlaceCategoryModel> getModel() {
        return resListLive;
    }
}
