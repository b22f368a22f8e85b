/*
 * Shows the Videos tab, whose five buttons each stand for one downloadable video, and plays the
 * chosen video from the destination directory. On creation it queues all five videos in a
 * DownloadBatch, whose pruning skips those already on disk. A click on a video that is still
 * missing starts a one-file download prompt instead of playback.
 */
package com.melvevel.powerwhipgolf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;

/**
 * This class defines the view for the Videos tab of the app.
 *
 */
public class VideosActivity extends Activity implements View.OnClickListener {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos);

        findViewById(R.id.introductionButton).setOnClickListener(this);
        findViewById(R.id.explanationButton).setOnClickListener(this);
        findViewById(R.id.workoutButton).setOnClickListener(this);
        findViewById(R.id.puttingButton).setOnClickListener(this);
        findViewById(R.id.chippingButton).setOnClickListener(this);

        // Without external storage neither downloading nor playback can work, so only an error is
        // shown.
        if(!Utils.externalStorageAvailable(this)) {
          Utils.showErrorDialog(this, "No external storage found. Cannot play videos.");
        } else {
          downloadAllVideosIfNecessary();
        }
    }

    private void downloadAllVideosIfNecessary() {
      DownloadBatch batch = new DownloadBatch(this);

      batch.addTask("videos_01", "videos_01.mp4");
      batch.addTask("videos_02", "videos_02.mp4");
      batch.addTask("videos_03", "videos_03.mp4");
      batch.addTask("videos_04", "videos_04.mp4");
      batch.addTask("videos_05", "videos_05.mp4");
      
      // Returns at once; the size check runs in the background, and the prompt appears only if a
      // file is still needed.
      batch.downloadIfMissing();
    }

    @Override
    public void onClick(View clickedButton) {
        int clickedButtonId = clickedButton.getId();
        String videoId = null;

        switch(clickedButtonId) {
        case R.id.introductionButton:
            videoId = "01";
            break;
        case R.id.explanationButton:
            videoId = "02";
            break;
        case R.id.workoutButton:
            videoId = "03";
            break;
        case R.id.puttingButton:
            videoId = "04";
            break;
        case R.id.chippingButton:
            videoId = "05";
            break;
        }

        // For example, the putting button gives id videos_04 and file videos_04.mp4, the same pair
        // that downloadAllVideosIfNecessary queues.
        String id = "videos_" + videoId;
        playVideo(id, id + ".mp4");
    }

    public void playVideo(String id, String filename) {
        if(!Utils.externalStorageAvailable(this)) {
          Utils.showErrorDialog(this, "No external storage found. Cannot play videos.");
        } else {
          File videoFile = new File(Utils.getDestinationDirectory(this), filename);
          
          // A missing file goes straight to the prompt without pruning, with errors shown because
          // the user asked for this video.
          if(!videoFile.exists()) {
            DownloadBatch batch = new DownloadBatch(this);
            batch.addTask(id, filename);
            batch.startDownload(true);
          } else {
            Intent videoPlayerIntent = new Intent().setClass(this, VideoPlayerActivity.class);
            // The file is passed as a file Uri under the "videoURI" extra.
            videoPlayerIntent.putExtra("videoURI", Uri.fromFile(videoFile));
            startActivity(videoPlayerIntent);
          }
        }
    }
}
