/*
 * Checks that the player plays the file whose Uri is passed in the "videoURI" extra.
 */
package com.melvevel.powerwhipgolf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
  @Test
  public void playsTheGivenVideo() {
    // The file need not exist, because the shadow VideoView only records the Uri it is given.
    Uri video = Uri.fromFile(new File("/sdcard/melveVel/videos_01.mp4"));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoURI", video);
    VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.VideoView));
    assertEquals(video.toString(), videoView.getVideoURIString());
    // START shows that start() was called after the Uri was set.
    assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
  }
}
