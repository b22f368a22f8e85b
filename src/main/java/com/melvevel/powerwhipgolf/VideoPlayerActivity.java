package com.melvevel.powerwhipgolf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file whose Uri VideosActivity.playVideo puts in the extra "videoURI".
 */
public class VideoPlayerActivity extends Activity {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.videoplayer);

    VideoView videoView = (VideoView) findViewById(R.id.VideoView);
    videoView.setMediaController(new MediaController(this));
    videoView.setVideoURI((Uri) getIntent().getParcelableExtra("videoURI"));
    videoView.start();
  }
}
