package com.cyrofen.cams.helper;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyNetworkSingleton {
    private static MyNetworkSingleton mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private MyNetworkSingleton(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MyNetworkSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNetworkSingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }
}
