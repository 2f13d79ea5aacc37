// Stand-in for the LiteAV SDK's log (com.tencent.liteav.basic.log), which no registry serves: writes to logcat.
package com.tencent.liteav.basic.log;

import android.util.Log;

public class TXCLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
