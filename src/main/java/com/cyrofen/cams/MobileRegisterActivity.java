/*
 * First step of phone sign-up: it collects a phone number and password, checks both as the user
 * types, asks the server whether the number may register, and on success hands the number,
 * password and the optional external open id and source to MobileVerifyActivity. onCreate reads
 * the external extras, initLayout binds the views and turns part of the agreement text into a
 * link, and initEvent wires the watchers and buttons. The two TextWatchers keep isAccountPass and
 * isPasswordPass current, and the next button is enabled only while both are true. attemptRegister
 * re-checks both fields before registerCheckRequest runs, and mIsRequest blocks a second request
 * while one is pending.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.AgrWebViewActivity;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileRegisterActivity extends AppCompatActivity {
    /**
     * Serves both as the log tag and as the prefix of the network request tag in
     * registerCheckRequest.
     */
    private final String TAG = MobileRegisterActivity.class.getSimpleName();

    private Context     mContext;
    private String      mExOpenId;
    private String      mExOpenFrom;
    private EditTextWithCustomError mAccountEt;
    private EditTextWithCustomError mPasswordEt;
    private TextView    mAgrTv;
    private Drawable    mErrorIc;
    private TextView    mErrorTv;
    private Button      mNextBtn;

    private String      mAccount;
    private String      mPassword;
    /**
     * Holds the last validation message chosen by attemptRegister; it is shown only when a check
     * fails.
     */
    private String      mError = "";
    private boolean     isAccountPass;
    private boolean     isPasswordPass;
    private boolean     mIsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_register);

        mContext        = this;
        Intent intent   = getIntent();
        // Either extra may be missing, in which case the field stays null and is forwarded
        // unchanged to the verify screen.
        mExOpenId       = intent.getStringExtra("ex_open_id");
        mExOpenFrom     = intent.getStringExtra("ex_open_from");

        initLayout();
        initEvent();
    }

    private void initLayout() {
        mErrorIc = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_error, null);
        mErrorIc.setBounds(new Rect(0, 0, mErrorIc.getIntrinsicWidth(), mErrorIc.getIntrinsicHeight()));

        mAccountEt  = (EditTextWithCustomError) findViewById(R.id.account_et);
        mPasswordEt = (EditTextWithCustomError) findViewById(R.id.password_et);
        mErrorTv    = (TextView) findViewById(R.id.error_tips_tv);

        mNextBtn    = (Button) findViewById(R.id.next_btn);
        mPasswordEt.setOnKeyListener(onKey);
        // Together with the onKey listener, Enter on the password field submits the form the same
        // way as tapping the next button.
        mPasswordEt.setImeOptions(EditorInfo.IME_ACTION_GO);

        mAgrTv          = (TextView) findViewById(R.id.agr_tv);
        String text     = mAgrTv.getText().toString();
        SpannableString spanableInfo = new SpannableString(text);
        // The id is passed on unchanged as the "articleId" extra when the link is tapped.
        MyClickableSpan mcs = new MyClickableSpan("71e6ba92-b0e7-41b1-a4f8-921ed3100c13");
        // Marks the characters at indexes 11 to 16 (six characters) of the layout text as the
        // link, so that text must be at least 17 characters long or setSpan throws
        // IndexOutOfBoundsException.
        spanableInfo.setSpan(mcs, 11, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mAgrTv.setText(spanableInfo);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan, so
        // the link would never open.
        mAgrTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        LinearLayout header     = (LinearLayout) findViewById(R.id.header_Layout);
        ImageButton backBtn     = (ImageButton) findViewById(R.id.header_back_ib);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous server or validation message.
                mErrorTv.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAccount = s.toString();
                // check account format
                if (isAccountValid(mAccount)) {
                    isAccountPass = true;
                } else {
                    isAccountPass = false;
                }
                // Each watcher checks the other field's flag as well, so the button turns on only
                // after the second valid field arrives, in whichever order the user types.
                if (isAccountPass && isPasswordPass) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mErrorTv.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPassword = s.toString();
                // check password format
                if (isPasswordValid(mPassword)) {
                    isPasswordPass = true;
                } else {
                    isPasswordPass = false;
                }

                if (isPasswordPass && isAccountPass) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    /**
     * Re-reads and re-validates both fields instead of trusting the watcher flags, then sends the
     * check request only if both pass and none is already in flight.
     */
    private void attemptRegister() {
        if (mIsRequest) {
            return;
        }

        boolean cancel  = false;
        mAccount        = mAccountEt.getText().toString();
        mPassword       = mPasswordEt.getText().toString();
        if (!isPasswordValid(mPassword)) {
            cancel  = true;
            mError  = "密码输入错误";
        }

        // The phone check runs after the password check, so when both fail the phone message
        // overwrites the password one and is what the user sees. TextUtils.isEmpty is true for
        // both null and "".
        if (TextUtils.isEmpty(mAccount) || !isAccountValid(mAccount)) {
            cancel  = true;
            mError  = "手机号输入错误";
        }

        if (cancel) {
            mErrorTv.setText(mError);
        } else {
            mErrorTv.setText("");
            // Set before the request and reset in both callbacks, so taps or Enter presses made
            // while the request is pending are ignored.
            mIsRequest = true;
            registerCheckRequest();
        }
    }

    private void registerCheckRequest() {
        LoadingDialog.show(mContext, "");
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/account/phone-register-check/";

        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", mAccount);

        // The request tag combines TAG with the endpoint name.
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_phone-register-check",
                params, new ResponseJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        LoadingDialog.close();
                        // Clears the in-flight flag before navigating, so the form can be
                        // submitted again after returning. This activity is not finished, so Back
                        // returns to it.
                        mIsRequest = false;
                        Log.i(TAG, response.toString());

                        Intent intent = new Intent(mContext, MobileVerifyActivity.class);
                        intent.putExtra("phoneNumber", mAccount);
                        intent.putExtra("password", mPassword);
                        intent.putExtra("ex_open_id", mExOpenId);
                        intent.putExtra("ex_open_from", mExOpenFrom);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError customError) {
                        LoadingDialog.close();
                        mIsRequest = false;
                        // Without a parsed server error nothing is shown, but the flag is already
                        // cleared so the user can retry.
                        if (customError != null) {
                            mErrorTv.setText(customError.getMsg());
                        }

                    }
                });
    }

    private boolean isAccountValid(String account) {
        return Constants.isMobileValid(account);
    }

    private boolean isPasswordValid(String password) {
        return Constants.isPasswordValid(password);
    }

    /**
     * Reacts only to the key-up of Enter, so a press and release triggers one submit. It hides the
     * soft keyboard first and then clicks the next button, and it returns true to consume the
     * event.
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
                mNextBtn.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Draws the agreement link in a fixed colour without an underline, and on tap opens
     * AgrWebViewActivity with the id it was given as "articleId".
     */
    private class MyClickableSpan extends ClickableSpan {
        public int what = 0;
        private final String mId;
        MyClickableSpan(String id) {
            mId = id;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setColor(Color.parseColor("#5c87b2"));    //设置文字颜色
            // Turns off the underline that the superclass turned on.
            ds.setUnderlineText(false);      //去掉下划线
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, AgrWebViewActivity.class);
            intent.putExtra("articleId", mId);
            startActivity(intent);
        }
    }

}
