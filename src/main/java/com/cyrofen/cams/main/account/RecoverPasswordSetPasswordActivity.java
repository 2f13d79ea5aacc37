/*
 * Sets a new password as the last step of phone-based recovery, using the captcha and phoneNumber
 * passed in the launch extras. Submit is enabled only while the typed password passes
 * Constants.isPasswordValid. On submit, the password is AES-encrypted with a key made from the
 * captcha plus a fresh random 16-character value, which is also sent as the iv. On success an
 * alert sends the user back to LoginActivity.
 */
package com.cyrofen.cams.main.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.Constants;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecoverPasswordSetPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Used for logging and as the prefix of the reset request tag.
     */
    private String TAG = "RecoverPasswordSetPasswordActivity";
    private Button mBackBtn;
    private Button mSubmitBtn;
    private Button mSendBtn;
    private Context mContext;
    private EditText mPasswordEt;

    /**
     * Comes from the previous step and forms the first part of the encryption key; it is not sent
     * itself.
     */
    private String mCaptcha;
    public String mPhoneNumber;
    public String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password_set_password);

        mContext = this;
        // The launch intent must carry extras holding "captcha" and "phoneNumber".
        Bundle bundle = getIntent().getExtras();
        mCaptcha = bundle.getString("captcha");
        mPhoneNumber = bundle.getString("phoneNumber");

        initLayout();
        initEvent();
    }

    public void initLayout() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(null);
        mToolbar.setSubtitle(null);
        setSupportActionBar(mToolbar);

        LayoutInflater inflater = getLayoutInflater();
        // Inflates the shared action bar layout with no parent and adds it to the toolbar at full
        // width and height (-1 is MATCH_PARENT), centred; its title and buttons are looked up only
        // after addView attaches it.
        ViewGroup cusAb = (ViewGroup) inflater.inflate(R.layout.layout_common_actionbar, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -1, Gravity.CENTER);
        layoutParams.setMargins(0, 0, 0, 0);
        cusAb.setLayoutParams(layoutParams);
        mToolbar.addView(cusAb);
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText("设置密码");
        mBackBtn = (Button)findViewById(R.id.back_btn);
        mSendBtn = (Button)findViewById(R.id.send_btn);
        // The send button of the shared bar has no role on this screen, so it is hidden.
        mSendBtn.setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mPasswordEt = (EditText) findViewById(R.id.password_et);
    }

    private void initEvent() {
        mSubmitBtn.setOnClickListener(this);

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // mPassword is updated on each edit, so resetPasswordRequest reads the latest
                // text, and submit stays enabled only while that text is valid.
                mPassword = s.toString();
                if (Constants.isPasswordValid(mPassword)) {
                    mSubmitBtn.setEnabled(true);
                }
                else {
                    mSubmitBtn.setEnabled(false);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            // The positive choice leaves the screen and the negative one only closes the dialog;
            // super still runs after the alert is shown.
            MMAlert.showAlert(mContext, "确定要取消密码设置吗？", "温馨提示", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn) {
            resetPasswordRequest();
        }
    }

    public void resetPasswordRequest() {
        LoadingDialog.show(mContext, "");

        // The same random value is both the key suffix and the iv; e.g. a 6-character captcha with
        // the 16-character value gives a 22-character key string.
        String uuid = EncryptUtils.createRandom(false, 16);
        String key  = mCaptcha + uuid;
        String BASE_URL_RELEASE = MyApplication.getInstance().getConfig().getServer();
        String url = BASE_URL_RELEASE + "/api/account/phone-reset-password";
        Map<String, Object> params = new HashMap();
        params.put("phoneNumber", mPhoneNumber);
        String enPassword = EncryptUtils.aesEncrypt(mPassword, key, uuid);
        params.put("enPassword", enPassword);
        params.put("iv", uuid);
        // The body carries the phone number, the encrypted password and the iv.
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG+"_phone-reset-password", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                Log.d(TAG, response.toString());
                // Only the alert's button opens LoginActivity and finishes this screen, so the
                // user stays here until it is pressed.
                MMAlert.showAlert(mContext, "密码设置成功，请重新登陆", "温馨提示", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // On failure the dialog closes and the user stays on the screen to retry; a
                // message appears only when responseError is present.
                LoadingDialog.close();
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }

        });
    }
}
