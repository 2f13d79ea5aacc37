/*
 * Runs the account-and-password sign-in screen and sends the user on once signed in. onCreate
 * reads the launch extras (it may finish at once if an outside login already succeeded), builds
 * the views and listeners, then fetches an authorization (auth_code, secret, modulus) through
 * authorizeRequest. attemptLogin checks the input and calls loginRequest, which encrypts the
 * password joined with the secret, posts it, and passes the returned token to MyAccount.passAuth;
 * on success it returns QUESID to the caller or opens MainPagerActivity. mIsRequest blocks
 * overlapping submits, and mIsAutoSubmit makes a finished authorizeRequest resend a login that had
 * no authorization or got code 7001.
 */
package com.cyrofen.cams.main.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.cyrofen.cams.Constants;
import com.cyrofen.cams.MainPagerActivity;
import com.cyrofen.cams.MobileRegisterActivity;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.EditTextWithCustomError;
import com.cyrofen.cams.helper.EncryptUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.AuthorizeModel;
import com.cyrofen.cams.network.NetworkService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used for log lines and as the prefix of the login request tag.
     */
    private static final String TAG = "LoginActivity";

    private TextView mErrorTv;
    private Toolbar mToolbar;
    private Button mLoginBtn;
    /**
     * Set in onCreate to the most recently created instance; cleared in onDestroy while it still
     * points to that instance.
     */
    public static LoginActivity mLoginActivity;
    private ImageButton mWxLoginBtn;

    /**
     * True while an authorize or login request is in flight, and attemptLogin returns early while
     * it is set; it is cleared on each error path and on a false passAuth status.
     */
    private boolean mIsRequest;
    /**
     * Set when a login must wait for a new authorization, so that the authorize success callback
     * calls loginRequest; loginRequest clears it on entry, so each flag gives one resend.
     */
    private boolean mIsAutoSubmit;

    private EditTextWithCustomError mAccountEt;
    private EditTextWithCustomError mPasswordEt;
    private EditTextWithCustomError mFocusEt = null;

    private String mAccount;
    private String mPassword;
    /**
     * Holds the last validation message; the account check runs after the password check, so its
     * message wins when both fail.
     */
    private String mError = "";
    private Drawable mErrorIc;
    private TextView mAgrTv;
    private Context mContext;
    /**
     * -1 means the screen was not opened for a question; any other value is echoed back as the
     * QUESID result extra.
     */
    private int mQuesId = -1;
    private boolean mExLoginSuccess;

    /**
     * On release of Enter in the password field, hides the soft keyboard if it is showing and
     * submits through performClick, so the same attemptLogin path runs as for a tap; it returns
     * true to consume the key, and other keys pass through.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im.isActive()) {
                    im.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                mLoginBtn.performClick();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // mContext must be set before processExtraData, which uses it to build the
        // MainPagerActivity intent.
        mContext = this;
        mLoginActivity = this;
        processExtraData();
        initLayout();
        initEvent();
        // Starts the authorization fetch at once so it is ready when the user submits; mIsRequest
        // stays true meanwhile, so a login tap before it ends is ignored.
        authorizeRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still refers to this instance, so a newer instance created
        // before this one is destroyed keeps its reference.
        if (mLoginActivity == this) {
            mLoginActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Treats the login as done when the stored user timestamp is less than 2000 ms old; e.g.
     * timestamp 10000 and now 11500 gives pre 12000 > 11500, a success, while now 12500 leaves the
     * flag as it was. A flag already true from the launch extras stays true, and routing then
     * matches processExtraData.
     */
    public void processExLogin() {

        long timestamp = MyApplication.getInstance().getUser_2().getTimestamp();
        long pre = timestamp + 2000L;
        long now = System.currentTimeMillis();
        if (pre > now) {
            mExLoginSuccess = true;
        }

        if (mExLoginSuccess) {
            if (mQuesId != -1) {
                Intent intent = new Intent();
                intent.putExtra("QUESID", mQuesId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(mContext, MainPagerActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads QUESID (default -1) and EX_LOGIN_STATUS; if the login already succeeded elsewhere, the
     * screen hands back the result or opens the main screen and finishes.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        mQuesId = intent.getIntExtra("QUESID", -1);
        mExLoginSuccess = intent.getBooleanExtra("EX_LOGIN_STATUS", false);
        if (mExLoginSuccess) {
            if (mQuesId != -1) {
                Intent i = new Intent();
                i.putExtra("QUESID", mQuesId);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                Intent i = new Intent(mContext, MainPagerActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rp_nav_btn:
                Intent intent_rp = new Intent(mContext, RecoverPasswordSmsVerifyActivity.class);
                startActivity(intent_rp);
                break;
            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.reg_nav_btn:
                Intent intent = new Intent(mContext, MobileRegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.wx_login_btn:
                weiXinLogin();
                break;
        }
    }

    private void initLayout() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        titleTv.setText(String.format("登陆%s", getString(R.string.app_name)));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mErrorIc = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_error, null);
        // setBounds gives the icon its intrinsic size; a drawable with empty bounds draws nothing.
        mErrorIc.setBounds(new Rect(0, 0, mErrorIc.getIntrinsicWidth(), mErrorIc.getIntrinsicHeight()));

        mErrorTv = (TextView) findViewById(R.id.error_tips_tv);

        mAccountEt = (EditTextWithCustomError) findViewById(R.id.account_et);
        mPasswordEt = (EditTextWithCustomError) findViewById(R.id.password_et);
        mPasswordEt.setOnKeyListener(onKey);
        // Only changes the IME action key; submitting from the keyboard goes through onKey.
        mPasswordEt.setImeOptions(EditorInfo.IME_ACTION_GO);

        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mWxLoginBtn = (ImageButton) findViewById(R.id.wx_login_btn);
        // Prefills the account field with the stored user name.
        mAccountEt.setText(MyApplication.getInstance().getUser_2().getUserName());


        mAgrTv = (TextView) findViewById(R.id.agr_tv);

        String agr = mAgrTv.getText().toString();
        SpannableString ss = new SpannableString(agr);
        // The spans cover characters 15 to 20 and 22 to 31 of the agreement text (end index
        // exclusive), so the layout text must be at least 32 characters long or setSpan throws
        // IndexOutOfBoundsException; each span opens its own article id.
        MyClickableSpan mySpanA = new MyClickableSpan("fa121386-593e-4f2f-9f1b-7ecedefb00f9");
        ss.setSpan(mySpanA, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyClickableSpan mySpanB = new MyClickableSpan("71e6ba92-b0e7-41b1-a4f8-921ed3100c13");
        ss.setSpan(mySpanB, 22, 32, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mAgrTv.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        mAgrTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        mLoginBtn.setOnClickListener(this);
        Button rpNavBtn = (Button)findViewById(R.id.rp_nav_btn);
        Button regNavBtn = (Button)findViewById(R.id.reg_nav_btn);
        rpNavBtn.setOnClickListener(this);
        regNavBtn.setOnClickListener(this);
        mWxLoginBtn.setOnClickListener(this);

        ToggleButton togglePwdBtn = (ToggleButton) findViewById(R.id.togglePwd_btn);
        togglePwdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Keep the cursor where it was by remembering the old cursor position.
                int oldLocation = mPasswordEt.getSelectionStart();
                // Checked shows the password as plain text, unchecked masks it.
                if (isChecked) {
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mPasswordEt.setSelection(oldLocation);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Finishes on the toolbar up arrow; the call still falls through to super.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void weiXinLogin(){

        final IWXAPI wxApi = MyApplication.getInstance().getWxApi();
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The question id travels in the auth state after a "|", so with no question the state
            // ends in "|-1".
            req.state = Constants.Config.getWxState() + "|" + mQuesId;
            wxApi.sendReq(req);
        }
        else {
            // Reached when the IWXAPI is null or reports the app as not installed.
            Toast.makeText(LoginActivity.this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    private void attemptLogin() {

        if (mIsRequest) return;

        mAccount = mAccountEt.getText().toString();
        mPassword = mPasswordEt.getText().toString();

        boolean cancel = false;

        // Both fields need more than 5 characters; e.g. account "abc" with password "123456" fails
        // only the account check and shows the account message.
        if (TextUtils.isEmpty(mPassword) || !isPasswordValid(mPassword)) {

            mFocusEt = mPasswordEt;
            mError = "密码输入错误";
            cancel = true;
        }


        if (TextUtils.isEmpty(mAccount) || !isAccountValid(mAccount)) {

            mFocusEt = mAccountEt;
            mError = "账号输入错误";
            cancel = true;
        }


        // On failure only the message is shown; nothing is sent and mIsRequest is untouched.
        if (cancel) {
            mErrorTv.setText(mError);
        } else {
            mError = "";
            mErrorTv.setText(mError);
            loginRequest();
        }
    }

    private boolean isAccountValid(String account) {
        return account.length() > 5;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }

    /**
     * Draws link text in #5c87b2 without underline and, on tap, opens AgrWebViewActivity with mId
     * as the articleId extra.
     */
    private class MyClickableSpan extends ClickableSpan {
        public int what = 0;
        private final String mId;

        MyClickableSpan(String id) {
            super();
            mId = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#5c87b2"));
            ds.setUnderlineText(false); //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, AgrWebViewActivity.class);
            intent.putExtra("articleId", mId);
            startActivity(intent);
        }

    }


    /**
     * Stores the fetched authorization through Constants.setAuthorize, which loginRequest later
     * reads; on error it clears the busy flag and shows an alert only when a parsed responseError
     * exists.
     */
    private void authorizeRequest() {
        mIsRequest = true;
        MyAccount.getInstance().authorizeRequest(mContext, new MyAccount.AuthorizeCallback() {
            @Override
            public void onSuccess(AuthorizeModel authorize) {
                mIsRequest = false;
                Constants.setAuthorize(authorize);

                if (mIsAutoSubmit) {
                    loginRequest();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                mIsRequest = false;
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /**
     * If Constants.getAuthorize() is null, authorizeRequest is run first and the login is re-sent
     * once it succeeds.
     */
    public void loginRequest()
    {
        LoadingDialog.show(mContext, "");

        mIsRequest = true;
        // Cleared here so that only one resend follows each authorization fetch.
        mIsAutoSubmit = false;

        final AuthorizeModel auth = Constants.getAuthorize();
        // Without an authorization, the dialog is closed, the resend is flagged and a fetch
        // starts; its success calls back into this method.
        if (auth == null) {
            LoadingDialog.close();
            mIsAutoSubmit = true;
            authorizeRequest();
            return;
        }
        String BASE_URL_RELEASE = MyApplication.getInstance().getConfig().getServer();
        String url = BASE_URL_RELEASE + "/api/account/login/";

        Map<String, Object> params = new HashMap();
        params.put("auth_code", auth.auth_code);
        params.put("account", mAccount);

        // The password and secret are joined as "password|secret" (e.g. "abc123|S") and encrypted
        // with the authorization's modulus; auth_code and account are sent as plain fields.
        String enPassword = EncryptUtils.rsaEncryptByHex(mPassword + "|" + auth.secret, auth.modulus);
        params.put("password", enPassword);
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_Authorize", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                LoadingDialog.close();
                Log.i(TAG, "login response received");

                // If data.token is missing, the busy flag is cleared and an inline error is shown.
                String token = "";
                try {
                    JSONObject data = response.getJSONObject("data");
                    token = data.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mIsRequest = false;
                    mErrorTv.setText("登录失败，请重试");
                    return;
                }

                // On false status only the busy flag is cleared; the loading dialog is already closed.
                MyAccount.getInstance().passAuth(mContext, token, auth.secret, new MyAccount.OnAuthCallback() {
                    @Override
                    public void onStatus(boolean status) {
                        if (status) {
                            // With a question id the caller gets RESULT_OK and QUESID; otherwise
                            // the main screen opens; both paths finish this screen.
                            if (mQuesId != -1) {
                                Intent intent = new Intent();
                                intent.putExtra("QUESID", mQuesId);
                                setResult(Activity.RESULT_OK, intent);
                            } else {
                                Intent intent = new Intent(mContext, MainPagerActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            mIsRequest = false;
                        }
                    }
                });
            }
            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                mIsRequest = false;
                LoadingDialog.close();
                // With no responseError, only the busy flag and dialog are reset and no message
                // appears.
                if (responseError != null) {
                    // 7001: authorization expired, fetch a new one and retry the login
                    if (responseError.getCode() == 7001) {
                        mIsAutoSubmit = true;
                        // authorizeRequest sets mIsRequest again, so taps stay blocked until the
                        // resend settles.
                        authorizeRequest();
                    }
                    else  {
                        mErrorTv.setText(responseError.getMsg());
                    }
                }
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, a question caller gets RESULT_CANCELED with QUESID before finish; super still
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if (mQuesId != -1) {
                Intent i = new Intent();
                i.putExtra("QUESID", mQuesId);
                setResult(Activity.RESULT_CANCELED, i);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
