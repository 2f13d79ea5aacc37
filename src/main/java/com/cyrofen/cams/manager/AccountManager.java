/*
 * Singleton that checks the shared user model before actions that need an account. checkLogon
 * looks for a token and can open the login screen. checkNickname first runs checkLogon, then can
 * open the basic settings screen when no nickname is set. Each method returns false whenever it
 * opens a screen, or would open one if isIntent were true.
 */
package com.cyrofen.cams.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.my.setting.MySettingBasicActivity;
import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.model.GUserModel;

public class AccountManager {

    public static final String TAG = "AccountManager";

    /**
     * Both references are fetched once, when the singleton is built, and kept for its lifetime, so
     * each check reads whatever these objects hold at call time.
     */
    private final GConfigModel mConfig;
    private final GUserModel mUser;

    private AccountManager() {
        mConfig = MyApplication.getInstance().getConfig();
        mUser = MyApplication.getInstance().getUser_2();
    }

    public static AccountManager getInstance() {
        return AccountManager.MyAccountHolder.instance;
    }

    /**
     * 判断当前是否登录了账号，未登录时跳转到登录页
     *
     * @param context
     * @param verify  是否需要验证 不需要直接根据是否有UToken判断
     * @param isIntent
     * @return
     */
    public boolean checkLogon(Context context, boolean verify, boolean isIntent) {

        // getToken turns an empty token into null, so an empty string counts as logged out, the
        // same as a missing token.
        if (mUser.getToken() == null) {
            if (isIntent) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("QUESID", 1001);
                context.startActivity(intent);
            }
            return false;
        }
        if (verify == false) {
            return true;
        }


        return true;


    }

    public boolean checkNickname(Context context, boolean isIntent) {

        // verify is passed as false, so only the presence of a token decides here. When there is
        // no token, the login screen may open instead and the nickname check never runs.
        boolean isLogon = this.checkLogon(context, false, isIntent);

        if (!isLogon) {
            return false;
        } else {
            if (mUser.getNickName() == null || mUser.getNickName().length() == 0) {
                if (isIntent) {
                    // When isIntent is true the context must be an Activity, because the
                    // transition override after startActivity casts it.
                    Intent intent = new Intent(context, MySettingBasicActivity.class);
                    intent.putExtra("tips", "请先设置一个昵称^_^");
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.activity_bottom_enter, R.anim.zoom_exit);
                }

                return false;
            } else {
                return true;
            }
        }

    }

    public void setMyInfo(String key, Object value) {
        // Storage is handed to the MyAccount singleton; this manager keeps no field for the key or
        // value.
        MyAccount.getInstance().setMyInfo(key, value);
        MyLog.d("", "\'");
    }

    /**
     * The instance is created when getInstance first touches this holder class, which the JVM
     * initializes once, so construction is lazy and happens a single time.
     */
    private static class MyAccountHolder {
        private static AccountManager instance = new AccountManager();
    }
}
