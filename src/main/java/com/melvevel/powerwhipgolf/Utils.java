/*
 * Static helpers that the Videos tab and the downloads call: a fixed media folder on external
 * storage, checks for mounted storage and for a connected network (Wi-Fi or any) through the
 * system ConnectivityManager, and a one-button error alert.
 */
package com.melvevel.powerwhipgolf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Storage, network and dialog helpers shared by the Videos tab and the downloads.
 */
public class Utils {
  /**
   * The folder on external storage that the videos are downloaded to and played from.
   */
  public static File getDestinationDirectory(Context context) {
    return new File(Environment.getExternalStorageDirectory(), "melveVel");
  }

  /**
   * The dialog can be closed only by its OK button, which has no listener and so just dismisses
   * it.
   */
  public static void showErrorDialog(Context context, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message)
          .setCancelable(false)
          .setPositiveButton("OK", null);
    builder.create().show();
  }

  /**
   * False both when the device reports no Wi-Fi interface and when Wi-Fi is not connected.
   */
  public static boolean isWifiAvailable(Context context) {
    NetworkInfo wifi = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return wifi != null && wifi.isConnected();
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo network = getConnectivityManager(context).getActiveNetworkInfo();
    return network != null && network.isConnected();
  }

  /**
   * A read-only mount does not count, because its state differs from MEDIA_MOUNTED.
   */
  public static boolean externalStorageAvailable(Context context) {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private static ConnectivityManager getConnectivityManager(Context context) {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }
}
