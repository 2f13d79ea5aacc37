/*
 * Fetches one article's detail with a JSON POST and publishes it through LiveData. detailRequest
 * sends the request, and the success callback parses the response's "data" field into an
 * ArticleDetailModel and sets it. Observers read that value via getListModel. On an error that
 * carries a server response, it shows the message in an alert and posts null once the user taps
 * the button.
 */
package com.cyrofen.cams.main.account.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.article.ArticleDetailModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgrViewModel extends ViewModel {
    private MutableLiveData<ArticleDetailModel> resDetailLive = new MutableLiveData<>();

    public void detailRequest(final Context context, String url, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing or non-string "data" key throws JSONException, which is only
                    // printed, so observers get no update for this request.
                    String strData = response.getString("data");
                    ArticleDetailModel detailModel = (ArticleDetailModel) JsonUtils.jsonToBean(strData, ArticleDetailModel.class);
                    resDetailLive.setValue(detailModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError response) {
                // With no parsed server response, no alert is shown and the LiveData is left
                // unchanged, so observers keep waiting with their old value.
                if (response != null)
                    MMAlert.showAlert(context, response.getMsg(), "温馨提示",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resDetailLive.setValue(null);
                                }
                            });
            }
        });
    }

    public MutableLiveData<ArticleDetailModel> getListModel() {
        return resDetailLive;
    }
}
