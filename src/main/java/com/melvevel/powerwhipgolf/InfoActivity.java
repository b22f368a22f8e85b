package com.melvevel.powerwhipgolf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * This class defines the view for the Info tab of the app: the app's own page from res/raw/info.
 */
public class InfoActivity extends Activity {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browser);

    WebView webView = (WebView) findViewById(R.id.web_view);
    try {
      String html = DownloadTask.convertStreamToString(getResources().openRawResource(R.raw.info));
      webView.loadData(html, "text/html", "utf-8");
    } catch(Exception e) {
      // The page ships with the app, so it is always there to read.
    }
  }
}
