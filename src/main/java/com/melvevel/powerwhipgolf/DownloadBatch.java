/*
 * Holds an ordered list of video download tasks and runs the download flow the user sees.
 * downloadIfMissing first drops, on a background thread, the tasks whose files already exist at
 * the listed size. If any remain, startDownload and confirm ask the user; agreeing creates the
 * destination directory and starts a DownloadThread. That thread reports back through a Handler
 * with bundles whose "type" key holds one of the three message constants, and these update, close
 * or add an error to the progress dialog. The task Vector is shared between the pruning thread
 * and, later, the download thread.
 */
package com.melvevel.powerwhipgolf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class DownloadBatch implements Iterable<DownloadTask> {
  /**
   * Values of the "type" key in each message Bundle: DownloadThread sets them and the handler in
   * userAgreed dispatches on them.
   */
  public static int ProgressMessage = 0;
  public static int ErrorMessage = 1;
  public static int CompleteMessage = 2;

  private Vector<DownloadTask> tasks;
  
  private Context context;
  /**
   * Set only once the user agrees, so the cancel listener checks it for null.
   */
  private DownloadThread downloadThread;
  
  public DownloadBatch(Context context) {
    tasks = new Vector<DownloadTask>();
    this.context = context;
  }
  
  public void addTask(String id, String filename) {
    tasks.add(new DownloadTask(id, filename));
  }
  
  public Context getContext() {
    return context;
  }
  
  /**
   * setCancelable(false) means the back key cannot dismiss the prompt, so the user must pick a
   * button; only the positive one leads on to userAgreed.
   */
  public void confirm(Context context, String message, String positiveText, String negativeText) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message)
          .setCancelable(false)
          .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                userAgreed();
              }
          })
          .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
              }
          });
    AlertDialog alert = builder.create();
    alert.show();
  }

  protected void userAgreed() {
    File melveVelDirectory = Utils.getDestinationDirectory(context);
    
    if(!melveVelDirectory.exists()) {
      melveVelDirectory.mkdirs();
    }
    
    // Checked again after mkdirs rather than using its return value, so a directory that already
    // existed and one just created both pass.
    if(!melveVelDirectory.exists()) {
      Utils.showErrorDialog(context, "Could not create data file directory.");
    } else {
      final ProgressDialog progressDialog = new ProgressDialog(context);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setMessage("Downloading media...");
      progressDialog.setCancelable(true);
      
      // Cancelling only clears the thread's running flag; the thread still ends by sending its
      // complete message.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          if(downloadThread != null) {
            downloadThread.stopDownload();
          }
        }
      });

      progressDialog.show();

      // The Handler is created here, so messages from the download thread are handled on the
      // thread that called userAgreed, where the dialog can be changed.
      Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
          Bundle data = message.getData();
          int type = data.getInt("type");

          if(type == ProgressMessage) {
            progressDialog.setProgress(data.getInt("progress"));
            progressDialog.setMessage(data.getString("message"));
          } else if(type == CompleteMessage) {
            progressDialog.dismiss();
          } else if(type == ErrorMessage) {
            Utils.showErrorDialog(context, data.getString("message"));
          }
        }
      };

      downloadThread = new DownloadThread(handler, this);
      downloadThread.start();
    }
  }
  
  /**
   * A task is dropped only when its file exists and its length equals the size in the task info.
   * For example, a 524288-byte file for a task listed at 1048576 bytes stays and is logged. Any
   * exception, such as a failed task-info fetch inside getSize, leaves the task in place, so it is
   * downloaded.
   */
  private static void pruneUnecessaryTasks(Vector<DownloadTask> tasks, File melveVelDirectory) {
    for(Iterator<DownloadTask> i = tasks.iterator(); i.hasNext(); ) {
      DownloadTask task = i.next();
      File file = new File(melveVelDirectory, task.getFilename());
      try {
        if(file.exists() && file.length() == task.getSize()) {
          i.remove();
        } else {
          if(!file.exists()) {
            Log.i("MelveVelDownload", "File " + file.getAbsolutePath() + " doesn't exist");
          } else {
            Log.i("MelveVelDownload", "File " + file.getAbsolutePath() + "expected: " + task.getSize() + " size: " + file.length());
          }
        }
      } catch(Exception e) {
      }
    }
  }

  /**
   * getSize fetches the task info over the network on first use, which is why pruning runs off the
   * calling thread.
   */
  private class PruningThread extends Thread {
    Handler handler = null;
    File melveVelDirectory;

    public PruningThread(Handler handler, File melveVelDirectory) {
      this.handler = handler;
      this.melveVelDirectory = melveVelDirectory;
    }

    @Override
    public void run() {
      if(melveVelDirectory.exists()) {
        pruneUnecessaryTasks(tasks, melveVelDirectory);
      }
      // The message carries no data; its arrival alone means at least one file still needs
      // downloading.
      if(!tasks.isEmpty()) {
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
      }
    }
  }

  public void downloadIfMissing() {
    // This Handler is created on the calling thread, so startDownload and its dialogs run there.
    // It passes false so that a missing network stays silent during the automatic check.
    Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
        startDownload(false);
      }
    };
    
    File melveVelDirectory = Utils.getDestinationDirectory(context);
    
    Thread pruningThread = new PruningThread(handler, melveVelDirectory);
    pruningThread.start();
  }

  public void startDownload(boolean showErrors) {
    // Wifi is tested before general connectivity, so the data-charge warning appears only when
    // wifi is absent.
    if(Utils.isWifiAvailable(context)) {
      confirm(context, "Power Whip Golf needs to download the Instructional Videos... continue?", 
          "Download", "Maybe Later");
    } else if(Utils.isNetworkAvailable(context)) {
      confirm(context, "Power Whip Golf needs to download the Instructional Videos, but you are not connected to a " +
            "WiFi network. Downloading them may incur data charges with your cellular provider.", 
            "Download Anyway", "Maybe Later");
    } else {
      if(showErrors) {
        Utils.showErrorDialog(context, "Power Whip Golf needs to download the Instructional Videos, but you are not " +
        "connected to a network.");
      }
    }
  }

  public Iterator<DownloadTask> iterator() {
    return tasks.iterator();
  }

  public int size() {
    return tasks.size();
  }
  
  public DownloadTask get(int location) {
    return tasks.get(location);
  }
}
