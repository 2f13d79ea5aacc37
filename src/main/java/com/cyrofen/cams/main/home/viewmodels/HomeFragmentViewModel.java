/*
 * Loads home screen article lists and banners over HTTP POST and publishes each parsed result
 * through its own LiveData. Each request parses the "data" field of the JSON reply into a model
 * and sets it on that LiveData. On a server error it shows an alert with a fixed title, and when
 * the user dismisses it, the matching LiveData is set to null so observers can tell the load
 * failed. Observers get the same LiveData instances from the getter methods.
 */
package com.cyrofen.cams.main.home.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.response.article.HomeArticleListModel;
import com.cyrofen.cams.model.response.setting.BannerModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentViewModel extends ViewModel {

    /**
     * This holds the latest parsed article list, or null after a dismissed error alert.
     */
    private MutableLiveData<HomeArticleListModel> resArticleListLive = new MutableLiveData<>();
    /**
     * The url is passed to NetworkService twice, and the context is kept for the error alert.
     */
    public void articleListRequest(final Context context, String url, Map<String,Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // If "data" is missing, a JSONException is thrown and only printed, so the
                    // LiveData keeps its previous value and observers hear nothing.
                    HomeArticleListModel model = JsonUtils.jsonToBean(response.getString("data"), HomeArticleListModel.class);
                    resArticleListLive.setValue(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error, ResponseError resError) {
                // Only a server-side error with a ResponseError shows an alert. Other failures
                // leave the LiveData untouched.
                if (resError != null) {
                    MMAlert.showAlert(context, resError.getMsg(), "温馨提示",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Setting null happens only after the user taps the dialog button, so
                            // observers react after the alert closes.
                            resArticleListLive.setValue(null);
                        }
                    });
                }
            }
        });
    }
    public MutableLiveData<HomeArticleListModel> getArticleListModel() {
        return resArticleListLive;
    }

    /**
     * This holds the latest parsed banner data, or null after a dismissed error alert.
     */
    private MutableLiveData<BannerModel> resBannerLive = new MutableLiveData<>();
    public void bannerRequest(final Context context, String url, Map<String,Object> params) {
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "data" field is printed and ignored, so observers are not
                    // notified.
                    BannerModel model = JsonUtils.jsonToBean(response.getString("data"), BannerModel.class);
                    resBannerLive.setValue(model);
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
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Clearing to null on dismissal works the same way as for the
                                    // article list.
                                    resBannerLive.setValue(null);
                                }
                            });
                }
            }
        });
    }
    public MutableLiveData<BannerModel> getBannerModel() {
        return resBannerLive;
    }

}
