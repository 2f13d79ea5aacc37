/*
 * Loads the app config and the current user from MyApplication in onCreate and publishes them,
 * together with the server, token and roles, through static fields that other classes read
 * directly, such as the adapter's role check. Because these fields are static, all subclass
 * instances share one copy, and the latest onCreate or onResume sets it. It also provides helpers
 * to center the toolbar title and to color the status bar.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.model.GUserModel;

public class BaseActivity extends AppCompatActivity {
    private Context mContext;
    private static String TAG="BaseActivity";
    public static String mToken;
    public static String mRoles;
    public static String mServer;
    public static boolean mIsShowTitleLogo;

    public static Intent mReturnIntent;

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so that AppCompat
        // can load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public static GConfigModel mConfig;
    public static GUserModel mUser;
    public SharedPreferences mBasePreferences;

    private Dialog mLoginDialog;
    private ViewGroup mLoginVg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this;
        // The config and user must already exist in MyApplication, because the static mUser is
        // dereferenced right away.
        this.mConfig=MyApplication.getInstance().getConfig();
        this.mServer=mConfig.getServer();
        this.mBasePreferences=mContext.getSharedPreferences("BasePreferences", Context.MODE_PRIVATE);

        this.mUser=MyApplication.getInstance().getUser_2();
        this.mToken=mUser.getToken();
        this.mRoles=mUser.getRoles();

        mIsShowTitleLogo=false;


    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called.");
        // Re-read on every resume, so a login or logout made in another screen shows up in the
        // static token and roles.
        this.mToken=mUser.getToken();
        this.mRoles=mUser.getRoles();
    }


/**
 * Only direct TextView children are checked, and the placeholder texts remain until the caller
 * sets the real title and subtitle.
 */
protected void setTitleCenter(Toolbar toolbar){
    // placeholder texts identify the title and subtitle views among the toolbar children
    toolbar.setTitle("title");toolbar.setSubtitle("subtitle");
    for(int i=0;i<toolbar.getChildCount();i++){
        View v=toolbar.getChildAt(i);
        if (v instanceof TextView){
            TextView t=(TextView)v;
            if(t.getText().equals("title")){
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                t.setLayoutParams(params);
            }else if(t.getText().equals("subtitle")){
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                t.setLayoutParams(params);
            }
        }
    }
}

    /**
     * Has no effect below API 23, where the light status bar flag does not exist. If transparent
     * is true, the color is 0 (fully transparent) and content is laid out under the bar; otherwise
     * the color resource is resolved and applied. darkIcon requests dark status bar icons.
     */
    protected static void setStatusColor(Activity activity, boolean transparent, boolean darkIcon, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View rootView=window.getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int flag = 0;
            if (darkIcon) flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (transparent) {
                flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            rootView.setSystemUiVisibility(flag);
            window.setStatusBarColor(transparent?0:ContextCompat.getColor(activity, color));
        }
    }

}
