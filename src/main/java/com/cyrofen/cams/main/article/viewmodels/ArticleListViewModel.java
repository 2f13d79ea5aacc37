package com.cyrofen.cams.main.article.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.article.ArticleListModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one page of a channel's article list; null is posted after a server error alert is dismissed.
 */
public class ArticleListViewModel extends ViewModel {
    private MutableLiveData<ArticleListModel> resListLive = new MutableLiveData<>();

    public void listRequest(final Context context, String url, Map<String, Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    resListLive.setValue(JsonUtils.jsonToBean(response.getString("data"), ArticleListModel.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError resError) {
                if (resError != null) {
                    MMAlert.showAlert(context, resError.getMsg(), "温馨提示",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resListLive.setValue(null);
                                }
                            });
                }
            }
        });
    }

    public MutableLiveData<ArticleListModel> getListModel() {
        return resListLive;
    }
}
