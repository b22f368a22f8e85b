package com.melvevel.powerwhipgolf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * <p><code>SplashScreenActivity</code> is the activity which pops up
 * when the app is starting.  It displays a logo image for the app
 * and then goes to the main tab screen after a couple of seconds.</p>
 */
public class SplashScreenActivity extends Activity {
  /**
   * Both the timer and any user interaction call splashScreenTimeout. This flag makes sure only
   * the first call finishes the activity and starts MelveVel.
   */
  private boolean showingSplash = false;
  
  /**
   * Created when the activity is constructed on the UI thread, so posted runnables run there.
   */
  final Handler splashScreenHandler = new Handler();
  final Runnable splashScreenRunnable = new Runnable() {
    public void run() {
      splashScreenTimeout();
    }
  };
 
  /**
   * <p>Should be called whenever we're ready to transition from the splash
   * screen to the rest of our activity.  It removes the splash screen and then
   * launches the {@link MelveVel} activity.</p> 
   */
  private void splashScreenTimeout() {
    if(showingSplash) {
      showingSplash = false;
      finish();
      startActivity(new Intent(this, MelveVel.class));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
 
    // Inflate our UI from its XML layout description.
    setContentView(R.layout.splash);
    
    showingSplash = true;

    // Set a thread to finish the splash screen after a pause, so the UI
    // thread isn't blocked while waiting.
    Thread t = new Thread() {

      @Override
      public void run() {
        try {
          // Waits 2000 ms. An interrupt skips the rest of the wait, but the finally block still
          // posts the transition.
          sleep(2000);
        } catch (InterruptedException ie) {
          // It doesn't matter, the splash screen will just disappear earlier then.
        } finally {
          // Run the transition back on the UI thread.
          splashScreenHandler.post(splashScreenRunnable);
        }
      }
    };
 
    t.start();
  }

  /**
   * Any user interaction ends the splash screen immediately.
   */
  @Override
  public void onUserInteraction() {
    splashScreenTimeout();    
  }
}
