/*
 * Groups the types of video publishing. A param with a signature and video and optional cover
 * paths goes in. A result with a return code, message, video id and URLs comes back through the
 * listener, along with byte progress.
 */
package com.cyrofen.cams.video.videoupload;

public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static class TXPublishResult {
        public int retCode; // 0 成功
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
