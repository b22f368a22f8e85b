/*
 * Downloads each task of a DownloadBatch, in order, into the destination directory on its own
 * thread. It reports progress, errors and completion to a Handler as Bundles typed with
 * DownloadBatch's message constants. run checks the storage mount, the directory and the free
 * space before the loop. processJob streams one file and records any failure in the error field,
 * which run inspects after each file so it can stop early. Each path through run ends with a
 * complete message.
 */
package com.melvevel.powerwhipgolf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadThread extends Thread {
  private static int BUFFER_SIZE = 2048; 
  private Handler handler;
  private DownloadBatch batch;
  private String error = null;
  private String currentMessage = "Downloading media";
  /**
   * The last percentage sent; it is kept across files, so only changes are reported.
   */
  private int previousPercentage = 0;
  /**
   * Volatile because stopDownload is called from another thread, the dialog's cancel listener,
   * while run reads it.
   */
  private volatile boolean running = true;
  
  public DownloadThread(Handler handler, DownloadBatch batch) {
    this.handler = handler;
    this.batch = batch;
  }

  /**
   * The output file is opened before any network request, so a file that cannot be created is
   * reported without contacting the server; opening it truncates any earlier partial file.
   * Failures are stored through handleError rather than sent, and finally closes the file, stream
   * and connection whatever happens.
   */
  private void processJob(DownloadTask task, File targetFile) {
    FileOutputStream file;

    try {
      file = new FileOutputStream(targetFile);
    } catch (FileNotFoundException e) {
      handleError("Could not open file");
      return;
    }

    HttpURLConnection connection = null;
    InputStream in = null;
    try {
      URL url = new URL(task.getUrl());
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      in = connection.getInputStream();

      byte buffer[] = new byte[BUFFER_SIZE];
      int totalBytesRead = 0;
      int totalSize = task.getSize();
      int bytesRead;

      // The running flag is tested after each 2048-byte read, so a cancel stops within one chunk.
      // The partly written file stays on disk, where its length will not match in DownloadBatch's
      // pruning.
      while ((bytesRead = in.read(buffer)) > 0 && running) {
        totalBytesRead += bytesRead;
        file.write(buffer, 0, bytesRead);
        updateProgressWithHandler(totalBytesRead, totalSize);
      }
    } catch (MalformedURLException e) {
      handleError("Invalid URL");
    } catch (ProtocolException e) {
      handleError("Protocol error");
    } catch (IOException e) {
      handleError(e.getMessage());
    } catch (Exception e) {
      handleError(e.getMessage());
    } finally {
      try {
        file.close();
      } catch(IOException e) {}
      try {
        if(in != null) {
          in.close();
        }
      } catch(IOException e) {}
      if(connection != null) {
        connection.disconnect();
      }
    }
  }

  private void updateProgressWithHandler(float totalBytesRead, float totalSize) {
    // The float parameters avoid integer division: 51200 of 204800 bytes gives 0.25 * 100 = 25. A
    // message is sent only when this whole percentage changes.
    int newPercentage = (int) ((totalBytesRead / totalSize) * 100.0f);
    if(newPercentage != previousPercentage) {
      previousPercentage = newPercentage;
      Message message = handler.obtainMessage();
      Bundle bundle = new Bundle();
      bundle.putInt("type", DownloadBatch.ProgressMessage);
      bundle.putInt("progress", previousPercentage);
      bundle.putString("message", currentMessage);
      message.setData(bundle);
      handler.sendMessage(message);
    }
  }
  
  private void handleError(String errorMessage) {
    // A null message would read as success in run, which treats a null error as no error.
    error = errorMessage != null ? errorMessage : "Download failed";
  }

  private void sendError(String error) {
    Message message = handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("type", DownloadBatch.ErrorMessage);
    bundle.putString("message", error);
    message.setData(bundle);
    handler.sendMessage(message);
  }
  
  private void sendComplete() {
    Message message = handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("type", DownloadBatch.CompleteMessage);
    message.setData(bundle);
    handler.sendMessage(message);
  }
  
  /**
   * Sums the listed size of every task and compares it with available blocks times block size. If
   * any step throws, the check passes and downloading goes ahead. On a shortage it sends both
   * error and complete itself, so run only has to skip the loop.
   */
  private boolean verifyAvailableSpace(File melveVelDirectory) {
    try {
      int sizeNeeded = 0;
      for(DownloadTask task : batch) {
        sizeNeeded += task.getSize();
      }
      
      StatFs stat = new StatFs(melveVelDirectory.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();

      if(availableBlocks * blockSize < sizeNeeded) {
        sendError("Download needs " + sizeNeeded + " bytes, but only " + availableBlocks * blockSize + " available on external storage.");
        sendComplete();
        return false;
      }
    } catch(Exception e) { }
    return true;
  }

  @Override
  public void run() {
    String state = Environment.getExternalStorageState();

    // The files are written here, so a read-only mount fails this check too.
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      sendError("Could not find external media");
      sendComplete();
    } else {
      File melveVelDirectory = Utils.getDestinationDirectory(batch.getContext());
      if (!melveVelDirectory.exists() && !melveVelDirectory.mkdirs()) {
        sendError("Could not create media directory");
        sendComplete();
      } else {
        if(verifyAvailableSpace(melveVelDirectory)) {
          for (int i = 0; i < batch.size(); i++) { 
            DownloadTask task = batch.get(i);
  
            File targetFile = new File(melveVelDirectory, task.getFilename());
            // Set before processJob, so each progress message for this file carries its position,
            // e.g. "Downloading file 2 of 5...".
            currentMessage = "Downloading file " + (i + 1) + " of " + batch.size() + "...";
  
            processJob(task, targetFile);
  
            // Stops at the first failed file or after a cancel; later files are not attempted.
            if(error != null || !running) {
              break;
            }
          }
  
          if(error != null) {
            sendError(error);
          }
  
          // Sent after any error message, so the handler shows the error before it dismisses the
          // progress dialog.
          sendComplete();
        }
      }
    }
  }

  public void stopDownload() {
    running = false;
  }
}
