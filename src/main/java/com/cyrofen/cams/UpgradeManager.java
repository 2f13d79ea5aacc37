/*
 * Asks the server whether a newer app version exists and, when it answers with version data, shows
 * UpgradeDialogFragment with it. A single shared instance keeps the activity, listener and
 * fragment manager from the last check call, and retry repeats the request with them, so check
 * must run first. The listener receives OnNav values from both this class and the fragment.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpgradeManager {
    /**
     * Set by check and reused by retry; it must be an AppCompatActivity for the fragment manager
     * cast.
     */
    private Context context;
    private UpgradeDialogFragment dialogfragment;
    private OnUpdateListener updateCallBack;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    /**
     * Receives each user choice or outcome as an OnNav value.
     */
    public interface OnUpdateListener {
        void onNavClick(OnNav nav, Object o);
    }

    /**
     * Creates the shared instance lazily, taking the lock only while none exists yet.
     */
    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized(UpgradeManager.class) {
                if (instance == null)
                    instance = new UpgradeManager();
            }
        }
        return instance;
    }

    /**
     * Version data from the server: download URL, version label, release notes and whether the
     * update is required, which removes the decline button.
     */
    public class VersionUpgradeBean {

        private String url;
        private String version;
        private String notes;
        private boolean need;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }
        public boolean getNeed() {
            return need;
        }

        public void setNeed(boolean need) {
            this.need = need;
        }
    }

    private UpgradeManager() {
    }

    private static UpgradeManager instance;

    /**
     * Each call replaces the stored context and listener and builds a fresh fragment before
     * sending the request.
     */
    public void check(Context context, OnUpdateListener updateCallBack) {
        this.context = context;
        this.updateCallBack = updateCallBack;
        this.fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        dialogfragment = UpgradeDialogFragment.newInstance(updateCallBack);
        startCheckRequest(context, updateCallBack);
    }

    public void retry() {
        dialogfragment = UpgradeDialogFragment.newInstance(updateCallBack);
        startCheckRequest(context, updateCallBack);
    }
    private void startCheckRequest(final Context context, final OnUpdateListener updateCallBack) {
        GConfigModel config = MyApplication.getInstance().getConfig();
        // Posts the app's gid, bundle name, device type 1 and current version name to the version
        // endpoint.
        String path = config.getServer() + "/api/setting/version";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", config.getGid());
        params.put("bundleName", config.getBundleName());
        params.put("deviceType", 1);
        params.put("version", config.getVersionName());
        NetworkService.httpPostJsonObjectRequest(context, path, VolleyLog.TAG + "_version", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyLog.d(VolleyLog.TAG, response.toString());
                try {
                    // Only the data member is parsed; if it is missing or fails to parse, the
                    // exception is dropped and nothing is shown or reported.
                    VersionUpgradeBean bean = (VersionUpgradeBean) JsonUtils.jsonToBean(response.getString("data"), VersionUpgradeBean.class);
                    // The fragment's onStart then opens the notice.
                    dialogfragment.setVersionBean(bean).show(fragmentManager, "upgradeDialogFragment");
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // On failure the loading dialog closes and the listener gets No; code 1000 also
                // shows the server's message.
                LoadingDialog.close();
                updateCallBack.onNavClick(OnNav.No, null);
                if (responseError != null && responseError.getCode() == 1000) {
                    MMAlert.showAlert(context, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /**
     * Choices and outcomes passed to OnUpdateListener.
     */
    public enum OnNav {
        Yes,
        No,
        Setting,
        Browser,
        Success,
        Cancel,
        Failure,
        Retry
    }


}
