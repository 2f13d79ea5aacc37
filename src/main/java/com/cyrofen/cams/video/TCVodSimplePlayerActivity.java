package com.cyrofen.cams.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 视频播放：plays fileUrl with the framework's player, showing coverUrl until the video is ready. The other
 * extras (appId, fileId, reviewStatus) named the cloud player's file and are not needed to play the URL.
 */
public class TCVodSimplePlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_simple_player);

        final ImageView coverIv = findViewById(R.id.cover_iv);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("coverUrl"), coverIv);

        final VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                coverIv.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("fileUrl")));
    }
}
