/*
 * Sends comment list and delete requests through NetworkService and publishes their results
 * through two LiveData fields for the screen to observe. listRequest parses the response's "data"
 * field into a CommentListModel and posts it, while deleteRequest posts true on any success
 * without reading the body. On an error carrying a ResponseError, an alert shows its message, and
 * only when the user presses its button does the matching LiveData receive null or false. Errors
 * without a ResponseError post nothing, so observers simply see no update.
 */
package com.cyrofen.cams.main.comment.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.comment.CommentListModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListViewModel extends ViewModel {
    /**
     * A null value means a failed list request whose alert was dismissed.
     */
    private MutableLiveData<CommentListModel> resListLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> resDeleteLive = new MutableLiveData<>();

    public void listRequest(final Context context, String api, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, api, api, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing or non-string "data" field throws JSONException, which is only
                    // logged, so no value is posted.
                    String dataStr = response.getString("data");
                    CommentListModel model = (CommentListModel)JsonUtils.jsonToBean(
                            dataStr, CommentListModel.class);
                    resListLive.setValue(model);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError dataError) {
                if (dataError != null) {
                    MMAlert.showAlert(context, dataError.getMsg(), "温馨提示",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Null is posted only after the alert button is pressed, not
                                    // when the error arrives.
                                    resListLive.setValue(null);
                                }
                            });
                }
            }
        });
    }

    /**
     * Returned as MutableLiveData, so callers can also set values on it.
     */
    public MutableLiveData<CommentListModel> getListModel() {
        return resListLive;
    }

    public void deleteRequest(final Context context, String api, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, api, api, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any successful response counts as a deletion; the body is not checked.
                resDeleteLive.setValue(true);
            }

            @Override
            public void onError(VolleyError error, ResponseError dataError) {
                if (dataError != null) {
                    MMAlert.showAlert(context, dataError.getMsg(), "温馨提示",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // False reaches observers only once the user presses the alert
                                    // button.
                                    resDeleteLive.setValue(false);
                                }
                            });
                }
            }
        });
    }

    public MutableLiveData<Boolean> getDeleteModel() {
        return resDeleteLive;
    }


}
