/*
 * Takes its context and host activity in onAttach, then loads the shared config and user from
 * MyApplication into static fields in onCreate. It remembers the token seen at creation, so
 * mHasLoginStatusChanged can report a login or logout since the last check.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.model.GUserModel;

public class BaseFragment extends Fragment {
    public static final int GO_LOGIN_REQUEST = 1001;
    private static final String TAG = "BaseFragment";

    public Activity mActivity;
    public View mView;
    public Context mContext;
    public static GConfigModel mConfig;
    public static GUserModel mUser;
    private String lastToken;
    public static boolean mIsShowTitleLogo;
    public SharedPreferences mBasePreferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an Activity, or this cast throws.
        mActivity = (Activity) context;
        mBasePreferences=mContext.getSharedPreferences("BasePreferences", Context.MODE_PRIVATE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = MyApplication.getInstance().getConfig();
        mUser = MyApplication.getInstance().getUser_2();
        lastToken=mUser.getToken();
        mIsShowTitleLogo=false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.d(TAG, "onResume");
        }else{
            Log.d(TAG, "pause");
        }
    }

    /**
     * Returns true once per token change and records the new token, so a second call with no
     * further change returns false.
     */
    public boolean mHasLoginStatusChanged(){
        boolean isChanged;
        if(lastToken!=mUser.getToken()){
            isChanged=true;
            lastToken=mUser.getToken();
        }else{
            isChanged=false;
        }
        return isChanged;
    }

}
