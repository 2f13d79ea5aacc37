/*
 * Lets the user edit the nickname with the save deferred to the server. The fragment loads
 * pref_user_basic, fills the field from the current user, and on a change posts the key and value
 * to the server. The change listener returns false so the framework does not save the typed text.
 * The success callback then sets the text, the summary and the account record itself, and on
 * failure the old value stays.
 */
package com.cyrofen.cams;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.manager.AccountManager;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings pages. Only the user-basic page is in use, hosted by UserBasicSettingActivity.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * The nickname. A new value is shown and stored only after /api/my/my-basic-post accepts it.
     */
    public static class UserBasicPreferenceFragment extends PreferenceFragment {
        private static final String TAG = "UserBasicPreference";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_user_basic);

            // findPreference returns null if the XML has no "nickName" key, and the calls that
            // follow would then throw.
            final EditTextPreference nickNamePref = (EditTextPreference) findPreference("nickName");
            // Reads the in-memory user from MyApplication, which holds the value last loaded from
            // the database.
            String nickName = MyApplication.getInstance().getUser_2().getNickName();
            nickNamePref.setText(nickName);
            nickNamePref.setSummary(nickName);
            nickNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final String value = newValue.toString();
                    // The server address is read from the config on every change.
                    String url = MyApplication.getInstance().getConfig().getServer() + "/api/my/my-basic-post";
                    Map<String, Object> params = new HashMap<>();
                    params.put("key", "nickName");
                    params.put("value", value);
                    NetworkService.httpPostJsonObjectRequest(getActivity(), url, TAG + "_my-basic-post", params, new ResponseJsonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            nickNamePref.setText(value);
                            nickNamePref.setSummary(value);
                            AccountManager.getInstance().setMyInfo("nickName", value);
                        }

                        @Override
                        public void onError(VolleyError error, ResponseError responseError) {
                            if (responseError != null) {
                                // Only errors that carry a server message are shown; other
                                // failures leave no message.
                                MMAlert.showAlert(getActivity(), responseError.getMsg(), "温馨提示");
                            }
                        }
                    });
                    // Returning false stops the framework from storing the typed text, so the
                    // field changes only in onSuccess.
                    return false;
                }
            });
        }
    }
}
