/*
 * Wraps android.util.Log at four levels behind the constant DEBUG, which is false, so every call
 * here logs nothing.
 */
package com.cyrofen.cams;

import android.util.Log;

public class MyLog {
    public static final boolean DEBUG = false;

    public static void v(String TAG, String msg){
        if (DEBUG){
            Log.v(TAG, msg);
        }
    }

    public static void d(String TAG, String msg){
        if (DEBUG){
            Log.d(TAG, msg);
        }
    }

    public static void i(String TAG, String msg){
        if (DEBUG){
            Log.i(TAG, msg);
        }
    }

    public static void e(String TAG, String msg){
        if (DEBUG){
            Log.e(TAG, msg);
        }
    }

}
