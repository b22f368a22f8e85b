/*
 * Runs the Videos tab's download batch against the local media server from MediaServerFixture.
 * Opening the tab with no videos on storage prompts, and accepting the prompt runs the batch. The
 * tests then check the files written, the progress dialog and the error messages. The last test
 * queries DownloadTask against the server's index directly.
 */
package com.melvevel.powerwhipgolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadBatchTest extends MediaServerFixture {
  @Test
  public void downloadsEveryVideoWithItsServedSizeAndClosesTheProgress() throws Exception {
    openVideosTab();
    acceptPrompt();
    Dialog progress = ShadowDialog.getLatestDialog();
    // The progress message counts the files, so it ends at 5 of 5 when all five are fetched.
    assertEquals("Downloading file 5 of 5...", shadowOf((ProgressDialog) progress).getMessage());
    assertFalse(progress.isShowing());
    for(int i = 1; i <= 5; i++) {
      assertEquals(servedSize(i), video(i).length());
    }
  }

  @Test
  public void anIdThatTheIndexLacksStopsTheBatch() throws Exception {
    // The server lists its folder at each request, so videos_02 drops out of the index. The batch
    // fetches video 1 and then stops, which leaves video 3 unfetched.
    new File(served.getRoot(), "videos_02.mp4").delete();
    openVideosTab();
    acceptPrompt();
    assertEquals("Invalid URL", latestMessage());
    assertEquals(servedSize(1), video(1).length());
    assertFalse(video(3).exists());
  }

  @Test
  public void tooLittleSpaceTellsTheBytesNeededAndFree() throws Exception {
    // Only 2 blocks are left available. The needed bytes are the sum of servedSize for 1 to 5:
    // 4000 + 5000 + 6000 + 7000 + 8000 = 30000.
    ShadowStatFs.registerStats(mediaFolder, 100, 2, 2);
    openVideosTab();
    acceptPrompt();
    assertEquals("Download needs 30000 bytes, but only " + 2 * ShadowStatFs.BLOCK_SIZE
        + " available on external storage.", latestMessage());
    assertFalse(video(1).exists());
  }

  @Test
  public void theServerDownShowsTheError() throws Exception {
    // With the server stopped, each connection is refused.
    server.stop(0);
    openVideosTab();
    acceptPrompt();
    assertTrue(latestMessage().contains("refused"));
    assertFalse(video(2).exists());
  }

  @Test
  public void theIndexGivesAnIdsUrlAndSizeAndNothingForAnAbsentOne() throws Exception {
    DownloadTask video = new DownloadTask("videos_02", "videos_02.mp4");
    assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/videos_02.mp4", video.getUrl());
    assertEquals(servedSize(2), video.getSize());
    DownloadTask absent = new DownloadTask("videos_09", "videos_09.mp4");
    assertNull(absent.getUrl());
    // An id missing from the index gives a null URL and a size of 0.
    assertEquals(0, absent.getSize());
  }
}
