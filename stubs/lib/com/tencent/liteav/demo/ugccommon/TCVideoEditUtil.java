// Stand-in for the UGC demo module's TCVideoEditUtil (com.tencent.liteav.demo.ugccommon), which no registry serves.
package com.tencent.liteav.demo.ugccommon;

import android.app.AlertDialog;
import android.content.Context;

import com.tencent.ugc.TXVideoInfoReader;

public class TCVideoEditUtil {
    /** A video whose duration can't be read is damaged. */
    public static boolean isVideoDamaged(TCVideoFileInfo info) {
        com.tencent.ugc.TXVideoEditConstants.TXVideoInfo read = TXVideoInfoReader.getInstance().getVideoFileInfo(info.getFilePath());
        return read == null || read.duration <= 0;
    }

    public static void showErrorDialog(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }
}
