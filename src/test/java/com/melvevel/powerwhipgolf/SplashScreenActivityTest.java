/*
 * Checks that the splash screen starts the tab screen MelveVel exactly once, either when its timer
 * runs out or at once on a touch. After either event, the other one starts nothing more.
 */
package com.melvevel.powerwhipgolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
  @Test
  public void showsTheSplashThenStartsTheTabScreenOnceAfterItsWait() throws Exception {
    SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
    ShadowActivity shadow = shadowOf(splash);
    assertNotNull(splash.findViewById(R.id.splash_screen));
    assertFalse(splash.isFinishing());
    // Before the wait has passed, nothing has been started.
    assertNull(shadow.getNextStartedActivity());

    // Idling lets the splash timer's thread finish and runs whatever it posted to the main looper.
    MediaServerFixture.idleWhileAppThreadsRun();
    assertTrue(splash.isFinishing());
    assertEquals(MelveVel.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    // A touch that comes after the timer has fired must not start a second tab screen.
    splash.onUserInteraction();
    assertNull(shadow.getNextStartedActivity());
  }

  @Test
  public void aTouchStartsTheTabScreenAtOnceAndTheTimerNoSecondOne() throws Exception {
    SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
    ShadowActivity shadow = shadowOf(splash);
    splash.onUserInteraction();
    assertTrue(splash.isFinishing());
    assertEquals(MelveVel.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

    MediaServerFixture.idleWhileAppThreadsRun();
    // The timer that ends after a touch adds no second start.
    assertNull(shadow.getNextStartedActivity());
  }
}
