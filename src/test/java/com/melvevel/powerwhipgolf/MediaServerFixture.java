package com.melvevel.powerwhipgolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.MediaServer;

/**
 * Runs the media server stand-in on a free port over a folder of videos_01.mp4 ... videos_05.mp4,
 * and gives the app mounted external storage with room to spare, as a phone would have.
 */
public abstract class MediaServerFixture {
  @Rule
  public TemporaryFolder served = new TemporaryFolder();
  protected HttpServer server;
  protected File mediaFolder;

  @Before
  public void startServer() throws Exception {
    for(int i = 1; i <= 5; i++) {
      write(new File(served.getRoot(), "videos_0" + i + ".mp4"), servedSize(i), 'v');
    }
    server = MediaServer.start(served.getRoot(), 0);
    System.setProperty("task.info.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/android_json.txt");
    Field taskInfo = DownloadTask.class.getDeclaredField("taskInfo");
    taskInfo.setAccessible(true);
    taskInfo.set(null, null);

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    mediaFolder = Utils.getDestinationDirectory(RuntimeEnvironment.getApplication());
    ShadowStatFs.registerStats(mediaFolder, 100000, 100000, 100000);
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  /** The given video's file in the media folder. */
  protected File video(int number) {
    return new File(mediaFolder, "videos_0" + number + ".mp4");
  }

  protected static int servedSize(int video) {
    return 3000 + 1000 * video;
  }

  protected static void write(File file, int size, char content) throws IOException {
    file.getParentFile().mkdirs();
    byte[] bytes = new byte[size];
    Arrays.fill(bytes, (byte) content);
    FileOutputStream out = new FileOutputStream(file);
    out.write(bytes);
    out.close();
  }

  /**
   * Runs what is posted to the main looper, which may start the app's own threads, waits for those
   * to end, for five seconds at the most, then runs what they posted.
   */
  protected static void idleWhileAppThreadsRun() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    for(int i = 0; i < 200 && appThreadRunning(); i++) {
      Thread.sleep(25);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean appThreadRunning() {
    for(Thread thread : Thread.getAllStackTraces().keySet()) {
      if(thread.getClass().getName().startsWith("com.melvevel.")) {
        return true;
      }
    }
    return false;
  }

  /** Opens the Videos tab as its tab would, and lets it look for missing videos. */
  protected static VideosActivity openVideosTab() throws InterruptedException {
    VideosActivity videos = Robolectric.setupActivity(VideosActivity.class);
    idleWhileAppThreadsRun();
    return videos;
  }

  protected static void acceptPrompt() throws InterruptedException {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleWhileAppThreadsRun();
  }

  protected static String latestMessage() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return dialog == null ? null : shadowOf(dialog).getMessage().toString();
  }
}
