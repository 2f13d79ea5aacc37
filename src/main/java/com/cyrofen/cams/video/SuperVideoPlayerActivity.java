/*
 * Plays one video in a VideoView with the framework's MediaController, starting playback right
 * after the source is set and without waiting for the player to be prepared.
 */
package com.cyrofen.cams.video;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.model.video.TCVideoInfo;

/**
 * 视频播放：extra "video" 为 TCVideoInfo。有 playurl（网址或本地路径）时播放它，否则按 fileid 播放服务器视频库中的文件。
 */
public class SuperVideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_video_player);

        // The caller must put a TCVideoInfo under the "video" extra; the fields are read from it
        // directly.
        TCVideoInfo video = (TCVideoInfo) getIntent().getSerializableExtra("video");
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // mServer comes from the base class. For example, fileid "f1" with no playurl plays
        // mServer + "/files/f1".
        videoView.setVideoURI(Uri.parse(video.playurl != null ? video.playurl : mServer + "/files/" + video.fileid));
        videoView.start();
    }
}
