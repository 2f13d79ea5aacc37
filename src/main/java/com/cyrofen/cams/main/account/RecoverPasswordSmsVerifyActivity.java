/*
 * Runs the SMS step of password recovery. It pre-fills the account field from the application's
 * current user and asks the server to text a captcha to that account. It then sends an
 * AES-encrypted copy of the typed captcha back to the server for checking. Each send starts a
 * 60-second countdown on the captcha button, driven by a Runnable posted to a Handler; the account
 * watcher and the countdown share mCurDelay and mAccountPass to decide when the button may be
 * re-enabled. Submitting is possible only after a send succeeded, and the phone number returned by
 * that send, not the typed account, is checked and handed on with the captcha to
 * RecoverPasswordSetPasswordActivity.
 */
package com.cyrofen.cams.main.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the captcha and submit buttons registered in initEvent; onClick
 * dispatches on the view id.
 */
public class RecoverPasswordSmsVerifyActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "RecoverPasswordSmsVerifyActivity";

    private Context mContext;

    private Button mBackBtn;

    private Button mSendBtn;

    private Button mSendCaptchaBtn;

    private Button mSubmitBtn;


    private EditText mAccountEt;

    private String mAccount;

    /**
     * True when the account has at least six characters; the countdown reads it at the end to
     * decide whether to re-enable the captcha button.
     */
    private boolean mAccountPass;


    private EditText mCaptchaEt;

    private String mCaptcha;

    private boolean mCaptchaPass;

    private boolean mIsSendRequest;

    private TextView mTipsTv;

    /**
     * Set only by a successful send response and never cleared here, so one good send keeps the
     * submit button available for the rest of this screen.
     */
    private boolean mIsSendSuccess;

    /**
     * Null until a send succeeds; the check request uses this value rather than the typed account.
     */
    private String mVerifiedPhoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initLayout, whose findViewById calls look up views in this layout.
        setContentView(R.layout.activity_recover_password_sms_verify);

        mContext = this;
        initLayout();
        initEvent();
    }

    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);

        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_common_actionbar, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layoutParams.setMargins(0, 0, 0, 0);
        viewGroup.setLayoutParams(layoutParams);
        // The title, back and send views are looked up after this addView, so they are found
        // inside the inflated bar.
        toolbar.addView(viewGroup);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("取回密码");

        mBackBtn = (Button) findViewById(R.id.back_btn);
        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSendCaptchaBtn = (Button) findViewById(R.id.get_captcha_btn);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        mAccountEt = (EditText) findViewById(R.id.account_et);
        mCaptchaEt = (EditText) findViewById(R.id.captcha_et);

        mTipsTv = (TextView) findViewById(R.id.error_tips_tv);

        // Prefers the stored phone number and falls back to the user name when the phone number is
        // null or empty.
        String userName = MyApplication.getInstance().getUser_2().getUserName();
        String phoneNumber = MyApplication.getInstance().getUser_2().getPhoneNumber();
        if (phoneNumber != null && phoneNumber.length() > 0) {
        } else {
            phoneNumber = userName;
        }

        if (phoneNumber != null && phoneNumber.length() > 0) {
            mSendCaptchaBtn.setEnabled(true);
            mAccountEt.setText(phoneNumber);
            // The text watchers are attached later in initEvent, so this setText fires no watcher;
            // mAccountPass is set by hand and mAccount stays null until the text is edited or a
            // send reads it.
            mAccountPass = phoneNumber.length() >= 6;
            mCaptchaEt.setFocusable(true);
            mCaptchaEt.setFocusableInTouchMode(true);
            mCaptchaEt.requestFocus();
            mCaptchaEt.requestFocusFromTouch();
        }

        // After one second the task cancels its own Timer and toggles the soft keyboard; it runs
        // on the Timer's thread, not the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 1000);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSendCaptchaBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAccount = s.toString();
                if (mAccount.length() >= 6) {
                    mAccountPass = true;

                    // mCurDelay is below its full value while a countdown ticks, so editing the
                    // account does not re-enable the button mid-countdown.
                    if (mCurDelay == 60) {
                        mSendCaptchaBtn.setEnabled(true);
                    }
                } else {
                    mAccountPass = false;
                    // Fewer than six characters disables sending at any time, even while a
                    // countdown is running.
                    mSendCaptchaBtn.setEnabled(false);
                }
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
                // Needs at least five characters and an earlier successful send; for example, four
                // digits keep submit disabled even after the SMS arrived.
                if (mCaptcha.length() >= 5 && mIsSendSuccess) {
                    mSubmitBtn.setEnabled(true);
                } else {
                    mSubmitBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handles the toolbar's up arrow enabled in initLayout by closing this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_captcha_btn:
                sendSmsCaptchaRequest();
                break;
            case R.id.submit_btn:
                smsCaptchaCheckRequest();
                break;
        }
    }


    /**
     * Resend delay in seconds; mCurDelay equals this value whenever no countdown is under way.
     */
    private final int mDelay = 60;
    private int mCurDelay = mDelay;
    private Handler handler = new Handler();
    // Counts down the resend delay on the captcha button once per second
    private Runnable runnable = new Runnable(){
        @Override
        public void run() {
            // Trace: the first run shows 60 and lowers the counter to 59; the sixtieth run shows
            // 1, lowers it to 0, and falls to the reset branch below.
            mSendCaptchaBtn.setText(mCurDelay + "秒后可重发 ");
            mSendCaptchaBtn.setEnabled(false);

            mCurDelay--;

            if(mCurDelay > 0) {
                handler.postDelayed(this, 1000);
            } else {
                mCurDelay = mDelay;
                // If the account became too short during the countdown, the button stays disabled;
                // the account watcher re-enables it later because mCurDelay is back at 60.
                if (mAccountPass) {
                    mSendCaptchaBtn.setText("重新发送");
                    mSendCaptchaBtn.setEnabled(true);
                }
            }
        }
    };

    public void sendSmsCaptchaRequest() {
        // Removing pending callbacks first keeps repeated taps from running two countdowns that
        // would each decrement mCurDelay every second.
        handler.removeCallbacks(runnable);
        // The countdown starts before the response arrives and runs whether the send succeeds or
        // fails.
        handler.postDelayed(runnable, 1000);

        mTipsTv.setVisibility(View.INVISIBLE);

        String iv = EncryptUtils.createRandom(false, 16);
        String secret = MyApplication.getInstance().getUser_2().getSecret();
        // Reads and trims the field directly, because mAccount is not set for pre-filled text and
        // the watcher stores it untrimmed.
        mAccount = mAccountEt.getText().toString().trim();

        mTipsTv.setText("手机验证码发送中…");
        mTipsTv.setVisibility(View.VISIBLE);

        String actionUrl = MyApplication.getInstance().getConfig().getServer() + "/api/account/send-sms-captcha";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginId", mAccount);
        params.put("module", 3);
        // The tag joins TAG with the endpoint name so this request can be told apart from the
        // check request.
        NetworkService.httpPostJsonObjectRequest(mContext, actionUrl, TAG + "_send-sms-captcha", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                Log.i(TAG, response.toString());
                try {
                    // Reads the response's "data" field; if it is missing, the JSONException is
                    // only logged and mIsSendSuccess stays as it was.
                    SendSmsCaptchaBean sendSmsCaptchaBean = (SendSmsCaptchaBean) JsonUtils.jsonToBean(response.getString("data"), SendSmsCaptchaBean.class);
                    mVerifiedPhoneNumber = sendSmsCaptchaBean.getPhoneNumber();
                    mTipsTv.setText(sendSmsCaptchaBean.getMessage());
                    mIsSendSuccess = true;
                    mTipsTv.setText(sendSmsCaptchaBean.getMessage());
                    mTipsTv.setVisibility(View.VISIBLE);
                    mTipsTv.setTextColor(mContext.getResources().getColor(R.color.text_green));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
                LoadingDialog.close();
                // Without a ResponseError the tips view keeps showing the sending message.
                if (respError != null) {
                    mTipsTv.setText(respError.getMsg());
                    mTipsTv.setVisibility(View.VISIBLE);
                    mTipsTv.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                }
            }
        });
    }

    public void smsCaptchaCheckRequest() {
        // A fresh 16-character random iv is made for each check and sent as a plain parameter next
        // to the encrypted captcha.
        String iv = EncryptUtils.createRandom(false, 16);
        MyApplication.getInstance().getUser_2();
        // The AES key is the typed captcha followed by the iv, and the same captcha is the
        // plaintext.
        String caiKey = mCaptcha + iv;
        String enCaptcha = EncryptUtils.aesEncrypt(mCaptcha, caiKey, iv);

        String actionUrl = MyApplication.getInstance().getConfig().getServer() + "/api/account/sms-captcha-check";
        Map<String, Object> params = new HashMap<String, Object>();
        // Submit is enabled only after a successful send, so this normally holds the number that
        // send returned.
        params.put("phoneNumber", mVerifiedPhoneNumber);
        params.put("enCaptcha", enCaptcha);
        params.put("iv", iv);
        NetworkService.httpPostJsonObjectRequest(mContext, actionUrl, TAG + "_sms-captcha-check", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                Log.i(TAG, response.toString());
                // Passes the verified number and the plain captcha to the next screen; finish
                // removes this screen from the back stack.
                Intent intent = new Intent(mContext, RecoverPasswordSetPasswordActivity.class);
                intent.putExtra("phoneNumber", mVerifiedPhoneNumber);
                intent.putExtra("captcha", mCaptcha);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
                LoadingDialog.close();
                if (respError != null) {
                    // Shows the server message both in a dialog and in the tips view; the tips
                    // view was already made visible when the captcha was sent.
                    MMAlert.showAlert(mContext, respError.getMsg(), "温馨提示");
                    mTipsTv.setText(respError.getMsg());
                    mTipsTv.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                }
            }
        });
    }


    public class SmsCaptchaCheckBean {

    }

    /**
     * Bean into which JsonUtils.jsonToBean reads the send response's data object: the phone number
     * to verify later and the message shown in the tips view.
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

}
