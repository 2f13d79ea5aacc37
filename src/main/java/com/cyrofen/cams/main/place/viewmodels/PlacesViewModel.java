/*
 * Loads the place list as a JSON POST and publishes the parsed PlaceListModel through the LiveData
 * returned by getModel. A successful response's "data" field becomes the new value. When the error
 * callback gets a ResponseError, an alert shows its message; when the alert's click listener
 * fires, the value is set to null so observers still receive a change.
 */
package com.cyrofen.cams.main.place.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.place.PlaceListModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacesViewModel extends ViewModel {
    /**
     * Shared between the request callbacks and observers; each new response replaces the previous
     * value.
     */
    private MutableLiveData<PlaceListModel> resListModel = new MutableLiveData<>();

    public void listRequest(final Context context, String url, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context,
                url, url, params, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // If "data" is missing, getString throws JSONException; the trace is
                            // printed and the value stays unchanged.
                            PlaceListModel pickModel = (PlaceListModel) JsonUtils.jsonToBean(object.getString("data"), PlaceListModel.class);
                            resListModel.setValue(pickModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        // Without a ResponseError no alert is shown and nothing is published.
                        if (responseError != null) {
                            MMAlert.showAlert(context, responseError.getMsg(),"温馨提示", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Observers must accept a null model, since this is how the
                                    // failed request is reported to them.
                                    resListModel.setValue(null);
                                }
                            });
                        }
                    }
                });
    }

    public MutableLiveData<PlaceListModel> getModel() {
        return this.resListModel;
    }
}
