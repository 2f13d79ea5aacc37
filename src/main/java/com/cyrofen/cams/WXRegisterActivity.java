/*
 * Binds an external login identity (the open id, nickname and face URL received in the launching
 * Intent, tagged "weixin") to an existing account, or hands off to mobile registration to create a
 * new one. onCreate reads the extras, then initLayout fills the views and initEvent wires the
 * three buttons to onClick. Submitting goes onClick → attemptLogin (local checks) → loginRequest,
 * which posts the account and AES-encrypted password to the bind-account endpoint. The mIsRequest
 * flag, shared across these steps, keeps a second submit from starting while a bind is pending.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.model.AuthorizeModel;
import com.cyrofen.cams.network.NetworkService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "WXRegisterActivity";
    /**
     * Defaults to -1 when the launcher passed no "QUESID" extra; it is only forwarded to
     * LoginActivity when the server answers with error code 7002.
     */
    private int mQuesId;
    /**
     * Filled once from Intent extras in onCreate. The open id is sent both in the bind request and
     * to MobileRegisterActivity, so both paths refer to the same external identity.
     */
    private String mWxOpenId, mWxNickName, mWxFaceUrl;
    // 提交表单变量
    private String mAccount;
    private String mPassword;
    // 验证表单控件集合
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private Button mBindOnBtn;
    private Button mBindNewBtn;
    private ImageButton mCancelBtn;
    private RelativeLayout mOnAccountLayout;
    /**
     * Set in loginRequest and cleared only in failure branches, because a successful bind finishes
     * the activity.
     */
    private boolean mIsRequest;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_register);
        mContext = this;
        Intent mIntent = getIntent();
        mQuesId = mIntent.getIntExtra("QUESID", -1);
        mWxOpenId = mIntent.getStringExtra("wx_openid");
        mWxNickName = mIntent.getStringExtra("wx_nickName");
        mWxFaceUrl = mIntent.getStringExtra("wx_faceUrl");

        initLayout();
        initEvent();
    }

    private void initLayout() {
        // 初始化控件
        mAccountEt = (EditText) findViewById(R.id.account_et);
        mPasswordEt = (EditText) findViewById(R.id.password_et);
        mBindOnBtn = (Button) findViewById(R.id.bind_ond_btn);
        mBindNewBtn = (Button) findViewById(R.id.bind_new_btn);
        mCancelBtn = (ImageButton) findViewById(R.id.cancel_ib);
        mOnAccountLayout = (RelativeLayout) findViewById(R.id.old_account_layout);

        // Prefills the account field from the application's stored user, so a returning user only
        // types the password; a null or empty name leaves the field blank.
        final String username = MyApplication.getInstance().getUser_2().getUserName();

        if (username != null && username.length() > 0) {
            mAccountEt.setText(username);
        }
        if (mWxFaceUrl != null && mWxFaceUrl.length() > 0) {
            ImageView imageView = (ImageView) findViewById(R.id.face_iv);
            ImageLoader.getInstance().displayImage(mWxFaceUrl, imageView);
        }
        TextView nickNameTv = (TextView) findViewById(R.id.nickname_tv);
        // Unlike the face URL, an empty but non-null nickname still makes the label visible,
        // showing empty text.
        if (mWxNickName != null) {
            nickNameTv.setVisibility(View.VISIBLE);
            nickNameTv.setText(mWxNickName);
        } else {
            nickNameTv.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        mBindOnBtn.setOnClickListener(this);
        mBindNewBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_ond_btn:
                // First tap reveals the account form, second tap submits it
                if (mOnAccountLayout.getVisibility() == View.GONE || mOnAccountLayout.getVisibility() == View.INVISIBLE) {
                    mOnAccountLayout.setVisibility(View.VISIBLE);
                    mBindOnBtn.setText(R.string.submit);
                } else {
                    attemptLogin();
                }
                break;
            // Starts registration with the same open id and the "weixin" source tag; this activity
            // stays on the back stack.
            case R.id.bind_new_btn:
                Intent intent = new Intent(this, MobileRegisterActivity.class);
                intent.putExtra("ex_open_id", mWxOpenId);
                intent.putExtra("ex_open_from", "weixin");
                startActivity(intent);
                break;
            case R.id.cancel_ib:
                // Two-button confirmation: the first listener dismisses and finishes the activity,
                // the second only dismisses and leaves the form as it was.
                MMAlert.showAlert(mContext, "确定要取消微信绑定吗？", "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void attemptLogin() {
        // Blocks repeat submits while a bind request is in flight; only a failed bind clears the flag.
        if (mIsRequest) {
            return;
        }
        mAccount = mAccountEt.getText().toString();
        mPassword = mPasswordEt.getText().toString();

        // Both checks always run, so an invalid password and an invalid account produce two
        // alerts; the request is sent only when neither check sets cancel.
        boolean cancel = false;

        if (TextUtils.isEmpty(mPassword) || !isPasswordValid(mPassword)) {
            MMAlert.showAlert(mContext, "密码输入错误", "");
            cancel = true;
        }
        if (TextUtils.isEmpty(mAccount) || !isAccountValid(mAccount)) {
            MMAlert.showAlert(mContext, "账号输入错误", "");
            cancel = true;
        }

        if (!cancel) {
            loginRequest();
        }
    }

    /**
     * Shows the loading dialog and raises mIsRequest before posting, so the dialog is closed by
     * whichever callback returns first.
     */
    public void loginRequest() {

        LoadingDialog.show(mContext, "");
        mIsRequest = true;

        // The same authorize secret serves as the AES key here and as the key passed to passAuth
        // on success, so both sides of the exchange use one value.
        final AuthorizeModel authorizeModel = Constants.getAuthorize();
        String postUrl = MyApplication.getInstance().getConfig().getServer() + "/api/oauth2/bind-account/";
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("ex_open_id", mWxOpenId);
        parameters.put("ex_open_from", "weixin");
        parameters.put("account", mAccount);
        // A fresh 16-character random IV is made for every submit and sent in the "iv" parameter
        // next to the ciphertext; with a new IV, two submits of the same password give different
        // "enPassword" values.
        String iv = EncryptUtils.createRandom(false, 16);

        String keyStr = authorizeModel.secret;
        parameters.put("enPassword", EncryptUtils.aesEncrypt(mPassword, keyStr, iv));
        parameters.put("iv", iv);

        NetworkService.httpPostJsonObjectRequest(mContext, postUrl, "WXRegisterActivity_bind-account", parameters, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                try {
                    // Only code 1 counts as success; any other code clears mIsRequest without
                    // showing a message, and the user can tap submit again.
                    if (response.getInt("code") == 1) {
                        String data = response.getString("data");
                        String keyStr = authorizeModel.secret;

                        MyAccount.getInstance().passAuth(mContext, data, keyStr, new MyAccount.OnAuthCallback() {
                            @Override
                            public void onStatus(boolean isOk) {
                                // On success, a live static LoginActivity instance is told to
                                // finish its external login flow; this activity finishes whether
                                // or not authentication succeeded.
                                if (isOk) {
                                    if (LoginActivity.mLoginActivity != null) {
                                        LoginActivity.mLoginActivity.processExLogin();
                                    }
                                    finish();
                                } else {
                                    finish();
                                }
                            }
                        });
                    } else {
                        mIsRequest = false;
                    }
                } catch (JSONException e) {
                    mIsRequest = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError, ResponseError responseError) {
                // Clears the flag before anything else so every error path allows a retry. When
                // responseError is null only the dialog closes and no alert is shown.
                mIsRequest = false;
                LoadingDialog.close();
                if (responseError != null) {
                    // For code 7002 it shows an alert, opens LoginActivity with the QUESID
                    // received at start, and finishes this screen.
                    if (responseError.getCode() == 7002) {
                        MMAlert.showAlert(mContext, "授权超时，请重新授权", "温馨提示");
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("QUESID", mQuesId);
                        startActivity(intent);
                        finish();
                    } else {
                        MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                    }
                }
            }
        });
    }

    /**
     * Accepts six or more characters: "abcdef" passes, "abcde" (length 5) fails; isPasswordValid
     * applies the same length rule.
     */
    private boolean isAccountValid(String account) {
        return account.length() > 5;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }
}
