/*
 * Sends a POST request and exposes the parsed result to the UI through a LiveData.
 * hqsSpecialRequest posts the params to the given URL. On success it reads the response's "data"
 * string into a HomeSpecialModel and publishes it. On a server error it shows an alert and
 * publishes null once that alert is acknowledged.
 */
package com.cyrofen.cams.main.showcase.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.showcase.HomeSpecialModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSpecialViewModel extends ViewModel {

    /**
     * Holds the latest parsed model; it can also receive null after an error, so observers must
     * handle a null value.
     */
    private MutableLiveData<HomeSpecialModel> resHqsSpecialModel;

    public HomeSpecialViewModel() {
        resHqsSpecialModel = new MutableLiveData<>();
    }

    /**
     * v is the complete request URL. The result is delivered asynchronously through the LiveData,
     * not returned.
     */
    public void hqsSpecialRequest(final Context context, String v, Map<String, Object> params){
        final String url = v;
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try{
                    // The "data" field is read as a string and mapped onto HomeSpecialModel. A
                    // missing key throws JSONException, which is only printed, so the LiveData
                    // keeps its previous value.
                    HomeSpecialModel model = (HomeSpecialModel) JsonUtils.jsonToBean(jsonObject.getString("data"), HomeSpecialModel.class);
                    resHqsSpecialModel.setValue(model);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // With a null responseError no alert is shown and the LiveData is not touched.
                if(responseError != null){
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Null is published only after the alert's button is tapped, not when
                            // the error arrives.
                            resHqsSpecialModel.setValue(null);

                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the same LiveData that hqsSpecialRequest writes to.
     */
    public MutableLiveData<HomeSpecialModel> getHqsTopicModel() {
        return resHqsSpecialModel;
    }
}
