package com.cyrofen.cams.wxapi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.cyrofen.cams.Constants;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.WXRegisterActivity;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.network.NetworkService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WeChat's callback screen (translucent). After LoginActivity's "wx" login it receives the
 * SendAuth response and sends its code to the server: a known WeChat account is logged in, an
 * unknown one goes to WXRegisterActivity to be bound to an account.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private Context mContext;
    /** LoginActivity's QUESID, carried in the auth state as "wxState|QUESID". */
    private int mQuesId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWxIntent(intent);
    }

    private void handleWxIntent(Intent intent) {
        IWXAPI wxApi = MyApplication.getInstance().getWxApi();
        if (wxApi == null || !wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String statePrefix = Constants.Config.getWxState() + "|";
        // Only a granted authorization for a state this app sent goes on; cancel, deny and share
        // results just close the screen.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp.state == null || !authResp.state.startsWith(statePrefix)) {
            finish();
            return;
        }
        try {
            mQuesId = Integer.parseInt(authResp.state.substring(statePrefix.length()));
        } catch (NumberFormatException e) {
            mQuesId = -1;
        }
        wxLoginRequest(authResp.code, authResp.state);
    }

    private void wxLoginRequest(String code, String state) {
        LoadingDialog.show(mContext, "");
        GConfigModel config = MyApplication.getInstance().getConfig();
        String url = config.getServer() + "/api/oauth2/wx-login";
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("state", state);
        params.put("gid", config.getGid());
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_wx-login", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    finish();
                } else if (data.has("token")) {
                    // A known WeChat account: log in with its token and secret.
                    MyAccount.getInstance().passAuth(mContext, data.optString("token"), data.optString("secret"), new MyAccount.OnAuthCallback() {
                        @Override
                        public void onStatus(boolean success) {
                            if (success) {
                                exLogin();
                            }
                            finish();
                        }
                    });
                } else {
                    // An unknown one: bind it to an existing account or register a new one.
                    Intent intent = new Intent(mContext, WXRegisterActivity.class);
                    intent.putExtra("QUESID", mQuesId);
                    intent.putExtra("wx_openid", data.optString("openid"));
                    intent.putExtra("wx_nickName", data.optString("nickName", null));
                    intent.putExtra("wx_faceUrl", data.optString("faceUrl"));
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                // Without a server error, NetworkService's own retry alert is showing.
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaves LoginActivity the way an outside login does: the waiting LoginActivity finishes with
     * its QUESID result, or a new one is started with EX_LOGIN_STATUS.
     */
    private void exLogin() {
        if (LoginActivity.mLoginActivity != null) {
            LoginActivity.mLoginActivity.processExLogin();
        } else {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("QUESID", mQuesId);
            intent.putExtra("EX_LOGIN_STATUS", true);
            startActivity(intent);
        }
    }
}
