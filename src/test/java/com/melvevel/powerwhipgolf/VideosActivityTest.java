/*
 * Tests the Videos tab against MediaServerFixture's server and storage: the storage error, playing
 * videos already stored, the download prompt chosen by network state, and fetching only the
 * missing or short videos.
 */
package com.melvevel.powerwhipgolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest extends MediaServerFixture {
  /**
   * The buttons are in video order, so BUTTONS[i] plays video i + 1.
   */
  private static final int[] BUTTONS = {R.id.introductionButton, R.id.explanationButton, R.id.workoutButton,
      R.id.puttingButton, R.id.chippingButton};

  @Test
  public void withoutExternalStorageShowsAnError() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    openVideosTab();
    assertEquals("No external storage found. Cannot play videos.", latestMessage());
  }

  @Test
  public void aTapOnEachDownloadedVideoPlaysItsFile() throws Exception {
    for(int i = 1; i <= 5; i++) {
      // Writing each video at its served size makes all five count as downloaded.
      write(video(i), servedSize(i), 'v');
    }
    VideosActivity videos = openVideosTab();
    for(int i = 0; i < BUTTONS.length; i++) {
      videos.findViewById(BUTTONS[i]).performClick();
      Intent started = shadowOf(videos).getNextStartedActivity();
      assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
      assertEquals(Uri.fromFile(video(i + 1)), started.getParcelableExtra("videoURI"));
    }
  }

  @Test
  public void promptsByNetworkAndWithoutOneOnlyTellsOnATap() throws Exception {
    openVideosTab();
    // The default shadow network has no connected Wi-Fi, so the prompt warns of data charges.
    assertTrue(latestMessage().contains("not connected to a WiFi network. Downloading them may incur data charges"));

    ShadowConnectivityManager network = shadowOf((ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // Both calls are needed because the Wi-Fi check and the any-network check read different
    // ConnectivityManager calls.
    network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    network.setActiveNetworkInfo(wifi);
    openVideosTab();
    assertEquals("Power Whip Golf needs to download the Instructional Videos... continue?", latestMessage());

    network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    network.setActiveNetworkInfo(null);
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    VideosActivity videos = openVideosTab();
    // With no network at all, opening the tab shows no new dialog. The same latest dialog is still
    // there.
    assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    videos.findViewById(R.id.introductionButton).performClick();
    assertTrue(latestMessage().endsWith("but you are not connected to a network."));
  }

  @Test
  public void promptsOnlyForMissingOrShortVideosAndFetchesJustThose() throws Exception {
    for(int i = 1; i <= 5; i++) {
      // Content 'x' differs from the server's 'v', so a re-downloaded file can be told apart from
      // one left alone.
      write(video(i), servedSize(i), 'x');
    }
    openVideosTab();
    assertNull(latestMessage());

    // A file 10 bytes shorter than its served size counts as missing.
    write(video(3), servedSize(3) - 10, 'x');
    openVideosTab();
    acceptPrompt();
    assertEquals("Downloading file 1 of 1...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    assertEquals(servedSize(3), video(3).length());
    // Video 1 still starts with 'x', so it was not fetched again.
    assertEquals('x', Files.readAllBytes(video(1).toPath())[0]);
  }

  @Test
  public void aTapOnAMissingVideoAsksToDownloadJustThatOne() throws Exception {
    for(int i = 1; i <= 3; i++) {
      write(video(i), servedSize(i), 'x');
    }
    VideosActivity videos = openVideosTab();
    // The chipping button is video 5, which is missing, so the tap asks to download instead of
    // playing.
    videos.findViewById(R.id.chippingButton).performClick();
    assertNull(shadowOf(videos).getNextStartedActivity());
    acceptPrompt();
    assertEquals(servedSize(5), video(5).length());
    // Video 4 is missing too, but a tap fetches only the tapped video.
    assertFalse(video(4).exists());
  }
}
