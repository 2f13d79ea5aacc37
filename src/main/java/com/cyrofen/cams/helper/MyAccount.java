/*
 * Keeps the signed-in user's session in step with the server through three POST calls made with
 * NetworkService: authorize, log off and fetch user info. A lazily built singleton takes the user
 * model from MyApplication once. passAuth writes the token and secret into that shared model
 * before the user-info request copies them into the saved user record. Log-off clears the stored
 * token whether the server call succeeds or fails, and each request reports back through its own
 * callback interface.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.model.AuthorizeModel;
import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.model.GUserModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount {
    public static final String TAG = "MyAccount";

    // 单例
    private static class MyAccountHolder {
        /**
         * The holder class is loaded only on the first call to getInstance, so the instance and
         * its user lookup are created lazily, and class initialization makes that happen once.
         */
        private static MyAccount instance = new MyAccount();
    }
    public static MyAccount getInstance() {
        return MyAccountHolder.instance;
    }
    private MyAccount() {
        // mUser is fetched only here, when the singleton is first created, and the methods below
        // read and write this same reference.
        mUser = MyApplication.getInstance().getUser_2();
    }

    /**
     * Static, yet set only by the constructor; passAuth stores the token and secret here so
     * userInfoRequest can merge them into the saved user.
     */
    private static GUserModel mUser;


    // 授权操作
    public interface AuthorizeCallback {
        /**
         * Receives the parsed data object with the response's top-level timestamp copied onto it.
         */
        void onSuccess(AuthorizeModel info);
        void onError(VolleyError error, ResponseError responseError);
    }
    /**
     * Posts the app's gid, bundle name, a fixed device type of 1 and the version name to the
     * authorize endpoint, then parses the data field into an AuthorizeModel.
     */
    public void authorizeRequest(Context context, AuthorizeCallback authorizeCallback) {
        GConfigModel config = MyApplication.getInstance().getConfig();

        String url = config.getServer() + "/api/account/authorize/";
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", config.getGid());
        params.put("bundleName", config.getBundleName());
        params.put("deviceType", 1);
        params.put("version", config.getVersionName());
        NetworkService.httpPostJsonObjectRequest(
                context, url, TAG+"_Authorize",
                params, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.i(TAG, json.toString());
                        // Closes a loading dialog a caller may have shown; this method does not
                        // open one, and its error path does not close it.
                        LoadingDialog.close();
                        // If data or timestamp is missing, the answer counts as an error.
                        AuthorizeModel authorizeModel = null;
                        try {
                            authorizeModel = (AuthorizeModel)JsonUtils
                                    .jsonToBean(json.getString("data"), AuthorizeModel.class);
                            authorizeModel.timestamp = json.getLong("timestamp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is wrapped in a VolleyError with a null
                            // ResponseError, so callers handle network and format problems through
                            // the same onError.
                            authorizeCallback.onError(new VolleyError(e), null);
                            return;
                        }
                        authorizeCallback.onSuccess(authorizeModel);
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        authorizeCallback.onError(error, responseError);
                    }
                });
    }

    // 关闭授权操作
    public interface CloseAuthorizeCallback {
        void onStatus(boolean success);
    }
    public void closeAuth(Context context, CloseAuthorizeCallback callback) {
        logoffRequest(context, callback);
    }

    // 退出登录
    private void logoffRequest(Context context, CloseAuthorizeCallback callback) {

        // The dialog is closed in both the success and the error handler, so either outcome
        // dismisses it.
        LoadingDialog.show(context, "正在退出…");
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/account/logoff";
        Map<String, Object> requestParams = new HashMap<>();
        NetworkService.httpPostJsonObjectRequest(
                context, url, TAG + "_logoff",
                requestParams, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        LoadingDialog.close();
                        Log.i(TAG, json.toString());
                        try {
                            JSONObject user = new JSONObject();
                            user.put("token", "");
                            // Passes a record holding just an empty token to setUser for the
                            // current user id, which ends the local session.
                            MyApplication.getInstance().setUser(mUser.getUserId(), user);
                            callback.onStatus(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        LoadingDialog.close();
                        // Failure is reported first, but the local token is still blanked
                        // afterwards, so the user ends up logged out locally either way.
                        callback.onStatus(false);
                        try {
                            JSONObject user = new JSONObject();
                            user.put("token", "");
                            MyApplication.getInstance().setUser(mUser.getUserId(), user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 用户信息操作
    public interface OnAuthCallback {
        void onStatus(boolean success);
    }
    /**
     * The new credentials go onto the shared user model first, because userInfoRequest reads them
     * back from mUser when it saves the fetched profile.
     */
    public void passAuth(Context context, String token, String secret,
                         OnAuthCallback onAuthCallback) {
        mUser.setToken(token);
        mUser.setSecret(secret);
        userInfoRequest(context, onAuthCallback);
    }

    // 我的信息操作
    public void setMyInfo(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            MyApplication.getInstance().setUser(mUser.getUserId(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 获取用户信息
    private void userInfoRequest(Context context, OnAuthCallback onAuthCallback) {
        String uri = MyApplication.getInstance().getConfig().getServer() + "/api/user/user-info/";
        Map<String, Object> requestParams = new HashMap<>();
        NetworkService.httpPostJsonObjectRequest(
                context,
                uri,
                TAG + "_user-info",
                requestParams,
                new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.i(TAG, json.toString());
                        try {
                            // Without a data object the exception is logged and
                            // onAuthCallback reports failure.
                            JSONObject data = json.getJSONObject("data");
                            // The token and secret set by passAuth are copied in, overwriting any
                            // fields of the same name, before the whole object is saved as the
                            // user.
                            data.put("token", mUser.getToken());
                            data.put("secret", mUser.getSecret());
                            MyApplication.getInstance().setUser(data);
                            onAuthCallback.onStatus(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onAuthCallback.onStatus(false);
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        // Network or server errors report failure, and the token and secret stay
                        // on mUser.
                        onAuthCallback.onStatus(false);
                    }
                });
    }
}
