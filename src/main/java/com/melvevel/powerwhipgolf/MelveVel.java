package com.melvevel.powerwhipgolf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * This activity is started after the splash screen.
 * It shows tabs for the Videos and Info screens.
 *
 */
public class MelveVel extends TabActivity {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tour_tempo);
    Resources res = getResources();
    TabHost tabHost = getTabHost();  // The activity TabHost
    TabHost.TabSpec spec;            // Reusable TabSpec for each tab
    Intent intent;                   // Reusable Intent for each tab
  
    // Create an Intent to launch an Activity for the tab (to be reused)
    intent = new Intent().setClass(this, VideosActivity.class);
  
    // Initialize a TabSpec for each tab and add it to the TabHost
    spec = tabHost.newTabSpec("videos").setIndicator("Videos",
                      res.getDrawable(R.drawable.videos_icon))
                  .setContent(intent);
    tabHost.addTab(spec);

    // Do the same for the other tabs
    intent = new Intent().setClass(this, InfoActivity.class);
    // The tags "videos" and "your_tempo" are the ids shouldContinuePlayback uses to find each
    // tab's activity.
    spec = tabHost.newTabSpec("your_tempo").setIndicator("Info",
                      res.getDrawable(R.drawable.info_icon))
                  .setContent(intent);
    tabHost.addTab(spec);
  }
  
  /**
   * Returns true only when the given activity is the one hosted in the current tab. If the current
   * tab's activity is not found by its tag, the result is false.
   */
  public boolean shouldContinuePlayback(Activity activity) {
    // We should continue playback as long as the current tab is the one
    // that the given activity belongs to.
    String tabTag = getTabHost().getCurrentTabTag();
    // The LocalActivityManager keys the activities of the tabs by their tab tags.
    Activity currentActivity = getLocalActivityManager().getActivity(tabTag);
    return activity.equals(currentActivity);
  }
}
