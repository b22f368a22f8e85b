/*
 * Pairs a media id with a local filename and looks up that id's download URL and byte size in a
 * JSON document. The document is fetched from a remote address once and kept in a static field
 * shared by all tasks. Any JSONException, from a missing id or key or from a malformed document,
 * yields null or 0; other failures, such as network errors, propagate.
 */
package com.melvevel.powerwhipgolf;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask {
  private static String TASK_INFO_URL = "https://media.example/android_json.txt";
  private static JSONObject taskInfo = null;

  private String id;
  private String filename;

  public DownloadTask(String id, String filename) {
    this.id = id;
    this.filename = filename;
  }

  public static String convertStreamToString(InputStream is) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
  
    StringBuilder sb = new StringBuilder(reader.readLine());
    String line = null;
  
    while ((line = reader.readLine()) != null) {
      sb.append(line + "\n");
    }
    return sb.toString();
  }

  private static JSONObject getTaskInfo() throws Exception {
    // After one successful fetch the document is reused; a failed fetch leaves it null, so the
    // next call tries again.
    if(taskInfo != null) {
      return taskInfo;
    } else {
      // The system property task.info.url, when set, replaces the built-in address.
      URL taskInfoUrl = new URL(System.getProperty("task.info.url", TASK_INFO_URL));
      InputStream in = (InputStream) taskInfoUrl.getContent();
      try {
        taskInfo = new JSONObject(convertStreamToString(in));
      } finally {
        in.close();
      }
      return taskInfo;
    }
  }

  public String getUrl() throws Exception {
    String url = null;
    try {
      url = getTaskInfo().getJSONObject(id).getString("url");
    } catch(JSONException e) {
    }
    return url;
  }
  
  public String getFilename() {
    return filename;
  }
  
  public int getSize() throws Exception {
    int size = 0;
    try {
      size = getTaskInfo().getJSONObject(id).getInt("size");
    } catch(JSONException e) {
    }
    return size;
  }
}
