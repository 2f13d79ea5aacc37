/*
 * Offers one shared instance that asks the server for a video upload signature, plus a static
 * check for a connected network. The signature request is a JSON POST to the configured server. It
 * sends params as given, uses the URL itself as the request tag and passes the reply straight to
 * the caller's callback.
 */
package com.cyrofen.cams.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.util.Map;

/**
 * 视频上传签名（data.signature）与网络检查
 */
public class VideoManager {
    private static final VideoManager INSTANCE = new VideoManager();

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public void getVideoUploadSignature(Context context, Map<String, Object> params, ResponseJsonCallback callback) {
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/video/upload-signature";
        NetworkService.httpPostJsonObjectRequest(context, url, url, params, callback);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which counts as unavailable, as
        // does a network that is not yet connected.
        return info != null && info.isConnected();
    }
}
