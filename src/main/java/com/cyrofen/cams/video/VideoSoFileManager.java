/*
 * Shared through one instance. load shows an alert saying the video interface could not be loaded
 * and only images can be uploaded for now. When the alert's click listener fires, it passes CLOSE
 * with a null object to the listener.
 */
package com.cyrofen.cams.video;

import android.content.Context;
import android.content.DialogInterface;

import com.cyrofen.cams.helper.MMAlert;

/**
 * 加载视频接口（视频 SDK 的本地库）。本地库无从获得，视频接口保持未加载，videoSdkValid 不变。
 */
public class VideoSoFileManager {
    private static final VideoSoFileManager INSTANCE = new VideoSoFileManager();

    public enum OnNav {
        CLOSE
    }

    public interface OnLoadListener {
        void onNavClick(OnNav onNav, Object o);
    }

    public static VideoSoFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * listener must be non-null. It is called from the dialog click, not from load itself, so load
     * returns before any callback.
     */
    public void load(Context context, final OnLoadListener listener) {
        MMAlert.showAlert(context, "视频接口未能加载，暂时只能上传图片", "温馨提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNavClick(OnNav.CLOSE, null);
            }
        });
    }
}
