package com.melvevel.powerwhipgolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app as the launcher does, with Robolectric as the phone, and prints what each screen
 * shows: mvn -q test -Dtest=Launch (the media index is read from -Dtask.info.url).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    // The phone's part: external storage is mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo splashInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
    Activity splash = start(launcher.setClassName(splashInfo.activityInfo.packageName, splashInfo.activityInfo.name));
    TabActivity tabs = (TabActivity) start(shadowOf(splash).getNextStartedActivity());
    // Robolectric's TabHost draws no tabs: their labels are in their specs.
    Field specs = ShadowTabHost.class.getDeclaredField("tabSpecs");
    specs.setAccessible(true);
    for(TabHost.TabSpec spec : (List<TabHost.TabSpec>) specs.get(shadowOf(tabs.getTabHost()))) {
      System.out.println("  tab: " + shadowOf(spec).getIndicatorLabel());
    }

    // Nor does it start a tab's activity: start the current tab's from its intent.
    start(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
  }

  private static Activity start(Intent intent) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    // Waits out the splash, and lets the Videos tab look for missing videos.
    MediaServerFixture.idleWhileAppThreadsRun();
    System.out.println("== " + type.getSimpleName());
    printTexts(activity.getWindow().getDecorView());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if(dialog != null && dialog.isShowing()) {
      System.out.println("dialog: " + shadowOf(dialog).getMessage());
    }
    return activity;
  }

  private static void printTexts(View view) {
    if(view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    } else if(view instanceof ViewGroup) {
      for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
