/*
 * Publishes a video on a fresh background thread by uploading the video file, and then the cover
 * file if given, to the server's /api/video/upload with the same signature. Progress and the final
 * result go back to the listener through a main-looper Handler, so listener code runs on the UI
 * thread. setListener has to be called before publishVideo, because both posted callbacks read
 * mListener.
 */
package com.cyrofen.cams.video.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.network.UploadFileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频发布：视频与封面带签名上传到服务器的视频库（/api/video/upload），结果在主线程回调。
 */
public class TXUGCPublish {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;

    public TXUGCPublish(Context context, String customKey) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    public void publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                try {
                    // The size is read before the upload, and progress is reported once, as size
                    // of size, only after the whole video has gone up. A listener therefore sees
                    // one jump to complete rather than increments.
                    final long size = new File(param.videoPath).length();
                    JSONObject video = upload(param.signature, param.videoPath);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onPublishProgress(size, size);
                        }
                    });
                    // A reply data object without fileId or url throws a JSONException, caught
                    // below as a failure.
                    result.videoId = video.getString("fileId");
                    result.videoURL = video.getString("url");
                    // The cover goes up only after the video succeeded. If the cover fails,
                    // retCode becomes 1 even though videoId and videoURL are already filled.
                    if (param.coverPath != null) {
                        result.coverURL = upload(param.signature, param.coverPath).getString("url");
                    }
                } catch (Exception e) {
                    // Any exception, whether from file reading, the upload, JSON parsing or a
                    // non-zero server code, gives retCode 1 with descMsg set to the exception's
                    // text. Success leaves retCode at its default 0.
                    result.retCode = 1;
                    result.descMsg = e.toString();
                }
                // Posted after the progress runnable on the same main-looper Handler, so a
                // listener sees progress before completion.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onPublishComplete(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole file into memory and hands its bytes, with signature and file name, to
     * UploadFileUtils.uploadImage. It then parses the string reply as JSON and returns its data
     * object. For example, a reply with code 0 yields data, while a reply with code 3 throws an
     * IOException carrying msg.
     */
    private JSONObject upload(String signature, String path) throws Exception {
        File file = new File(path);
        Map<String, Object> params = new HashMap<>();
        params.put("signature", signature);
        params.put("name", file.getName());
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/video/upload";
        JSONObject response = new JSONObject(UploadFileUtils.uploadImage(url, params, Files.readAllBytes(file.toPath())));
        if (response.getInt("code") != 0) {
            throw new IOException(response.getString("msg"));
        }
        return response.getJSONObject("data");
    }
}
