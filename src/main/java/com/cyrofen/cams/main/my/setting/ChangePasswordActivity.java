/*
 * Lets the current user change their password. Two text fields feed watchers that keep the latest
 * input in fields and enable the send button only when the old password is non-empty and the new
 * one passes Constants.isPasswordValid. Pressing send encrypts both passwords with AES under the
 * user's secret and a fresh random IV, then posts them to the change-password endpoint. On success
 * an alert appears and the screen closes when its button is pressed, and on a reported error the
 * server message is shown. A separate button opens the SMS password recovery screen.
 */
package com.cyrofen.cams.main.my.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.Constants;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.RecoverPasswordSmsVerifyActivity;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener  {
    private String TAG = "ChangePasswordActivity";
    private Context mContext;
    private Button mBackBtn;
    private Button mRpNavBtn;
    private Button mSendBtn;
    private EditText mOldPasswordEt;
    private EditText mNewPasswordEt;
    private String mOldPassword;
    private String mNewPassword;
    /**
     * oldPass and newPass start false. Each watcher sets its own flag and checks the other, so
     * send is enabled only once both fields qualify, in either typing order.
     */
    private boolean oldPass;
    private boolean newPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passwor);
        mContext = ChangePasswordActivity.this;
        initLayout();
        initEvent();
    }
    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);
        // A shared action bar layout is inflated and added to the toolbar, filling it and
        // centered, in place of the toolbar's own title, which is cleared above.
        ViewGroup actionbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_common_actionbar, null);
        Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layoutParam.setMargins(0,0,0,0);
        actionbarView.setLayoutParams(layoutParam);
        toolbar.addView(actionbarView);

        TextView titleTV = (TextView)findViewById(R.id.title_tv);
        titleTV.setText("修改密码");
        mBackBtn = (Button)findViewById(R.id.back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mSendBtn = (Button)findViewById(R.id.send_btn);
        // With home-as-up enabled, the toolbar raises android.R.id.home, which
        // onOptionsItemSelected handles, alongside the separate back_btn.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mOldPasswordEt = (EditText)findViewById(R.id.oldPassword_et);
        mNewPasswordEt = (EditText)findViewById(R.id.newPassword_et);
        mRpNavBtn       = (Button)findViewById(R.id.rp_nav_btn);
    }
    private void initEvent() {
        mSendBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mRpNavBtn.setOnClickListener(this);
        mOldPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                mOldPassword = editable.toString();
                // Example: "abc" in the old field with a valid new password enables send. Clearing
                // the old text to "" sets oldPass false and disables send at once, whatever
                // newPass is.
                if (editable.length() > 0) {
                    oldPass = true;
                    if (newPass) {
                        mSendBtn.setEnabled(true);
                    }
                } else {
                    oldPass = false;
                    mSendBtn.setEnabled(false);
                }
            }
        });
        mNewPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                mNewPassword = editable.toString();
                // A new password that fails Constants.isPasswordValid disables send even when the
                // old field is filled.
                if(isPasswordValid(editable.toString())) {
                    newPass = true;
                    if (oldPass) {
                        mSendBtn.setEnabled(true);
                    }
                } else {
                    newPass = false;
                    mSendBtn.setEnabled(false);
                }
            }
        });
    }
    private boolean isPasswordValid(String password) {
        return Constants.isPasswordValid(password);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() is called and super still runs, so the event also goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.back_btn:
                finish();
                break;
            case  R.id.rp_nav_btn:
                //  打开忘记密码页面
                Intent intent = new Intent(ChangePasswordActivity.this, RecoverPasswordSmsVerifyActivity.class);
                startActivity(intent);
                break;
            case R.id.send_btn:
                changePasswordRequest();
                break;
        }
    }
    //  修改密码请求
    private void changePasswordRequest() {
        // One 16-character random IV encrypts both passwords and is sent alongside them as "iv".
        String iv = EncryptUtils.createRandom(false, 16);
        String secret = MyApplication.getInstance().getUser_2().getSecret();
        // mServer is inherited. The URL goes in the second argument below, and the third argument
        // is a separate request tag.
        String url  = mServer + "/api/user/change-password";
        Map<String, Object> params = new HashMap<>();
        params.put("oldEncryptPassword", EncryptUtils.aesEncrypt(mOldPassword, secret, iv));
        params.put("newEncryptPassword", EncryptUtils.aesEncrypt(mNewPassword, secret, iv));
        params.put("iv", iv);
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG+"_my-info", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The loading dialog is closed in both callbacks before any alert appears.
                LoadingDialog.close();
                Log.i(TAG, json.toString());
                MMAlert.showAlert(mContext, "密码修改成功", "温馨提示",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity finishes only after the user presses the alert's button.
                        finish();
                    }
                });
            }

            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                LoadingDialog.close();
                // Without a ResponseError, the failure only closes the dialog.
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(),"温馨提示");
                }
            }
        });
    }
}
