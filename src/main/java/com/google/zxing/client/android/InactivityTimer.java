/*
 * Counts five minutes (5 * 60 * 1000 ms) from the last onActivity and then finishes the activity,
 * but only when the battery broadcast shows no charger. The finish task runs on the main looper;
 * onActivity and onResume restart the wait, while onPause and shutdown cancel it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Finishes an activity after a period of inactivity if the device is on battery power.
 */
final class InactivityTimer {

  private static final String TAG = InactivityTimer.class.getSimpleName();

  private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

  private final Activity activity;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable finishTask = new Runnable() {
    @Override
    public void run() {
      if (onBatteryPower()) {
        Log.i(TAG, "Finishing activity due to inactivity");
        activity.finish();
      }
    }
  };

  InactivityTimer(Activity activity) {
    this.activity = activity;
  }

  /**
   * Starts the wait anew.
   */
  synchronized void onActivity() {
    handler.removeCallbacks(finishTask);
    handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
  }

  synchronized void onPause() {
    handler.removeCallbacks(finishTask);
  }

  synchronized void onResume() {
    onActivity();
  }

  void shutdown() {
    handler.removeCallbacks(finishTask);
  }

  private boolean onBatteryPower() {
    // A null receiver returns the last sticky battery broadcast without registering anything.
    Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    // EXTRA_PLUGGED is 0 on battery and positive on a charger; a missing broadcast or extra (-1)
    // counts as battery power.
    return battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
  }

}
