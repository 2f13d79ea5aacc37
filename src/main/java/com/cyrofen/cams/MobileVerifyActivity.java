/*
 * Second step of phone sign-up: it sends an SMS code to the number from the previous screen, runs
 * a resend countdown on the send button, and submits the code with the password to create the
 * account. onCreate reads the extras, binds the views and immediately requests the first SMS. Each
 * send restarts the countdown on the shared handler. Typing at least five characters enables
 * submit, and attemptVerify uses mIsSubmitRequest to let only one createMobileAccountRequest run
 * at a time. That request encrypts the code and the password with a key built from the code and a
 * fresh iv. The returned token goes to MyAccount.passAuth, and a confirmed auth shows a welcome
 * alert that opens MainPagerActivity.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.extended.EditTextWithCustomError;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerifyActivity extends AppCompatActivity {
    private final String TAG = MobileVerifyActivity.class.getSimpleName();
    /**
     * Countdown length in seconds. Each tick of the runnable is posted 1000 ms apart.
     */
    private static final int mDelay     = 60;
    /**
     * Static, so the remaining count and the handler belong to the class rather than to one screen
     * instance.
     */
    private static int mCurDelay        = 60;
    private static Handler handler      = new Handler();

    private Context     mContext;
    private EditTextWithCustomError mCaptchaEt;
    private LinearLayout mTipsLayout;
    private TextView    mTipsTv;
    private Button      mSendCaptchaBtn;
    private Button      mSubmitBtn;

    private String      mPhoneNumber;
    private String      mPassword;
    private String      mExOpenId;
    private String      mExOpenFrom;
    private String      mCaptcha;
    private String      mRegCode;
    private Drawable    mErrorIc;
    private boolean     mIsRequest;
    private boolean     mIsSubmitRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verify);

        mContext            = this;
        Bundle bundle       = this.getIntent().getExtras();
        // Requires the activity to be started with extras, as MobileRegisterActivity does.
        // Otherwise getExtras returns null and this line throws.
        mPhoneNumber        = bundle.getString("phoneNumber");
        mPassword           = bundle.getString("password");
        mExOpenId           = bundle.getString("ex_open_id");
        mExOpenFrom         = bundle.getString("ex_open_from");

        initLayout();
        initEvent();
        sendSmsCaptchaRequest();
    }

    private void initLayout() {
        mCaptchaEt      = (EditTextWithCustomError) findViewById(R.id.captcha_et);
        mTipsLayout     = (LinearLayout) findViewById(R.id.tips_layout);
        mTipsTv         = (TextView) findViewById(R.id.tips_tv);
        mSendCaptchaBtn = (Button) findViewById(R.id.get_captcha_btn);

        mSubmitBtn      = (Button) findViewById(R.id.submit_btn);
        mCaptchaEt.setOnKeyListener(onKey);
        mCaptchaEt.setImeOptions(EditorInfo.IME_ACTION_GO);
    }

    private void initEvent() {
        mSendCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the count from the full 60 seconds and disables the button until the
                // runnable re-enables it at the end.
                mCurDelay = mDelay;
                mSendCaptchaBtn.setEnabled(false);
                sendSmsCaptchaRequest();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptVerify();
            }
        });

        mCaptchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCaptcha = s.toString();
                // Only the length is checked here. For example, "1234" keeps submit disabled and
                // "12345" enables it.
                if (mCaptcha.length() >= 5) { // captcha length: 5
                    mSubmitBtn.setEnabled(true);
                } else {
                    mSubmitBtn.setEnabled(false);
                }
            }
        });

        ImageButton backBtn = (ImageButton) findViewById(R.id.header_back_ib);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Same Enter handling as on the register screen: on key-up it hides the keyboard and clicks
     * submit.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager inputManager = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager.isActive()) {
                    inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                mSubmitBtn.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Restarts the countdown and shows a "sending" tip in the primary text colour before posting
     * the request. On success the tip is replaced by the server message in green, and on a parsed
     * error by the error message in orange.
     */
    public void sendSmsCaptchaRequest() {
        // Removing pending callbacks first keeps a single countdown chain running, so a resend
        // does not make the counter tick twice per second.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);

        mTipsTv.setText("正发送验证码至 " + mPhoneNumber + " …");
        mTipsTv.setVisibility(View.VISIBLE);
        mTipsTv.setTextColor(mContext.getResources().getColor(R.color.textPrimary));

        EncryptUtils.createRandom(false, 16);
        MyApplication.getInstance().getUser_2().getSecret();
        String url      = MyApplication.getInstance().getConfig().getServer() + "/api/account/send-sms-captcha";

        Map<String, Object> params = new HashMap<>();
        params.put("loginId", mPhoneNumber);
        params.put("module", 1);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_send-sms-captcha",
                params, new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LoadingDialog.close();
                        Log.i(TAG, response.toString());
                        try {
                            // The "data" field is parsed into SendSmsCaptchaBean. If "data" is
                            // missing, a JSONException is caught and the "sending" tip stays
                            // visible.
                            String data = response.getString("data");
                            SendSmsCaptchaBean bean = (SendSmsCaptchaBean) JsonUtils.jsonToBean(data, SendSmsCaptchaBean.class);
                            mTipsTv.setText(bean.getMessage());

                            mTipsTv.setText(bean.getMessage());
                            mTipsTv.setVisibility(View.VISIBLE);
                            mTipsTv.setTextColor(mContext.getResources().getColor(R.color.text_green));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError customError) {
                        LoadingDialog.close();
                        if (customError != null) {
                            mTipsTv.setText(customError.getMsg());
                            mTipsTv.setVisibility(View.VISIBLE);
                            mTipsTv.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                        }

                    }
                });
    }

    /**
     * Plain holder for the parsed send-sms response. Only message is read, as the tip text.
     */
    public class SendSmsCaptchaBean {
        private String phoneNumber;
        private String message;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    //Display count down
    private Runnable runnable = new Runnable() {
        // The first tick comes one second after a send and shows 60. The count then drops by one
        // per second, so the label shows 60 down to 1. When the count reaches 0 it is reset to 60
        // and the button shows the resend text and is enabled again.
        public void run() {
            mSendCaptchaBtn.setText(mCurDelay + "秒后可重发 ");
            mCurDelay--;
            if (mCurDelay > 0) {
                handler.postDelayed(this, 1000);
            } else {
                mCurDelay = mDelay;
                mSendCaptchaBtn.setText("重新发送");
                mSendCaptchaBtn.setEnabled(true);
            }
        }
    };

    /**
     * The flag is cleared in both callbacks of createMobileAccountRequest, so repeated submits
     * while the request is pending are dropped.
     */
    private void attemptVerify() {
        if (mIsSubmitRequest) {
            return;
        }

        mIsSubmitRequest = true;
        createMobileAccountRequest();
    }

    private void createMobileAccountRequest() {
        LoadingDialog.show(mContext, "");
        // A new 16-character iv is made on each submit and is sent in plain form as "iv" beside
        // the encrypted fields.
        String iv           = EncryptUtils.createRandom(false, 16);
        // The key string is the typed code followed by the iv. For example, a 5-character code
        // plus the 16-character iv gives a 21-character key string.
        String enKey        = mCaptcha + iv;
        final String secret = EncryptUtils.getSignKey();
        final String appName= getString(R.string.app_name);

        String url      = MyApplication.getInstance().getConfig().getServer() + "/api/account/create-mobile-account/";

        Map params = new HashMap();
        params.put("gid", MyApplication.getInstance().getConfig().getGid());
        params.put("phoneNumber", mPhoneNumber);
        params.put("enCaptcha", EncryptUtils.aesEncrypt(mCaptcha, enKey, iv));
        // The password is joined with the sign key by "|" before encryption, and the same secret
        // is later passed to passAuth.
        params.put("enPassword", EncryptUtils.aesEncrypt(mPassword + "|" + secret, enKey, iv));
        params.put("iv", iv);
        // The external open id and source are sent only when an open id came through the intent.
        // ex_open_from is added alongside it even if it is null.
        if (mExOpenId != null) {
            params.put("ex_open_id", mExOpenId);
            params.put("ex_open_from", mExOpenFrom);
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_create-mobile-account",
                params, new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        mIsSubmitRequest = false;
                        LoadingDialog.close();
                        // the response carries the auth token, so it is not logged
                        MyLog.d(TAG, "create-mobile-account succeeded");
                        try {
                            // The token is read from the "data" object. If it is missing, the
                            // JSONException is caught after the dialog is already closed, and
                            // nothing more happens.
                            JSONObject jsonData = response.getJSONObject("data");
                            String token        = jsonData.getString("token");

                            // Only a true status leads to the welcome alert. Confirming the alert
                            // opens MainPagerActivity and finishes this screen. A false status
                            // shows nothing here.
                            MyAccount.getInstance().passAuth(mContext, token, secret, new MyAccount.OnAuthCallback() {
                                @Override
                                public void onStatus(boolean bStatus) {
                                    if (bStatus) {
                                        MMAlert.showAlert(mContext, "账号注册成功，欢迎访问" + appName,
                                                "温馨提示", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(mContext, MainPagerActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError customError) {
                        mIsSubmitRequest = false;
                        LoadingDialog.close();
                        if (customError != null) {
                            // Error code 7002 alerts the user, opens LoginActivity with QUESID -1
                            // and finishes this screen.
                            if (customError.getCode() == 7002) {
                                MMAlert.showAlert(mContext, "授权超时，请重新授权", "温馨提示");
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.putExtra("QUESID", -1);
                                startActivity(intent);
                                finish();
                            }

                            // Runs for every parsed error, including 7002, showing the server
                            // message in an alert.
                            MMAlert.showAlert(mContext, customError.getMsg(),"温馨提示");
                        }
                    }
                });
    }

}
