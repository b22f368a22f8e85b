/*
 * Checks the tab screen MelveVel: its two tabs, their labels, icons and activities, and which
 * hosted activity may keep playing. It also checks that the Info tab loads the app's own page.
 */
package com.melvevel.powerwhipgolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MelveVelTest {
  @Test
  public void hasTheVideosAndInfoTabsOpeningTheirActivities() {
    ShadowTabHost tabHost = shadowOf(Robolectric.setupActivity(MelveVel.class).getTabHost());
    // The Videos tab is found by the tag "videos", and the Info tab by the tag "your_tempo".
    assertTab(tabHost.getSpecByTag("videos"), "Videos", VideosActivity.class);
    assertTab(tabHost.getSpecByTag("your_tempo"), "Info", InfoActivity.class);
  }

  private static void assertTab(TabHost.TabSpec spec, String label, Class<?> activity) {
    assertEquals(label, shadowOf(spec).getIndicatorLabel());
    assertNotNull(shadowOf(spec).getIndicatorIcon());
    // A tab's content is an intent, so the test compares that intent's component class with the
    // expected activity.
    assertEquals(activity.getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
  }

  @Test
  public void continuesPlaybackOnlyForTheCurrentTabsActivity() throws Exception {
    MelveVel tabs = Robolectric.setupActivity(MelveVel.class);
    Activity videos = hostInTab(tabs, "videos", VideosActivity.class);
    Activity info = hostInTab(tabs, "your_tempo", InfoActivity.class);
    assertTrue(tabs.shouldContinuePlayback(videos));
    assertFalse(tabs.shouldContinuePlayback(info));

    tabs.getTabHost().setCurrentTabByTag("your_tempo");
    assertFalse(tabs.shouldContinuePlayback(videos));
    assertTrue(tabs.shouldContinuePlayback(info));
  }

  /** Records the activity under its tab's tag, as the tab host does when it starts a tab. */
  @SuppressWarnings("unchecked")
  private static Activity hostInTab(MelveVel tabs, String tag, Class<? extends Activity> type) throws Exception {
    // The activity is built but never created, because the test only needs an instance to record.
    Activity activity = Robolectric.buildActivity(type).get();
    // Robolectric's tab host starts no tab activities. The test therefore writes a record into
    // LocalActivityManager's private map through reflection, so it depends on those hidden
    // framework names.
    Class<?> recordType = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
    Constructor<?> constructor = recordType.getDeclaredConstructor(String.class, Intent.class);
    constructor.setAccessible(true);
    Object record = constructor.newInstance(tag, new Intent());
    Field activityField = recordType.getDeclaredField("activity");
    activityField.setAccessible(true);
    activityField.set(record, activity);
    Field records = LocalActivityManager.class.getDeclaredField("mActivities");
    records.setAccessible(true);
    ((Map<String, Object>) records.get(tabs.getLocalActivityManager())).put(tag, record);
    return activity;
  }

  @Test
  public void infoTabShowsTheAppsInfoPage() {
    InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
    String html = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadData().data;
    // Checking both the heading and the closing tag shows that the whole raw page was read, not
    // just its start.
    assertTrue(html.contains("<h1>Power Whip Golf</h1>"));
    assertTrue(html.trim().endsWith("</html>"));
  }
}
