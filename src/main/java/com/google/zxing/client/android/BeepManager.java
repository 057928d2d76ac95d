/*
 * Plays a short beep and a vibration after a scan, both only when preferences_play_beep is on and
 * the ringer is in normal mode. updatePrefs must run before playBeepSoundAndVibrate, since
 * playBeep starts false and the tone generator is made there. close releases the generator, and a
 * later updatePrefs makes a new one. All methods synchronize on the instance, so they may be
 * called from different threads.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Manages beeps and vibrations for {@link CaptureFragment}; both follow preferences_play_beep.
 */
final class BeepManager {

  private static final String TAG = BeepManager.class.getSimpleName();

  /**
   * Volume for ToneGenerator, on its 0 to 100 scale.
   */
  private static final int BEEP_VOLUME = 80;
  private static final int BEEP_DURATION_MS = 150;
  private static final long VIBRATE_DURATION = 200L;

  private final Activity activity;
  private ToneGenerator toneGenerator;
  private boolean playBeep;

  BeepManager(Activity activity) {
    this.activity = activity;
  }

  /**
   * Reads preferences_play_beep again; sound stays off where the ringer is silent.
   */
  synchronized void updatePrefs() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    playBeep = prefs.getBoolean("preferences_play_beep", false);
    if (playBeep) {
      AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      // Silent and vibrate ringer modes turn the beep off, and the vibration with it, since both
      // hang on playBeep.
      if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        playBeep = false;
      }
    }
    if (playBeep && toneGenerator == null) {
      try {
        // A failure here is only logged; playBeep stays true, so the vibration still happens
        // without sound.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
      } catch (RuntimeException re) {
        Log.w(TAG, "Could not make a tone generator", re);
      }
    }
  }

  synchronized void playBeepSoundAndVibrate() {
    if (!playBeep) {
      return;
    }
    if (toneGenerator != null) {
      toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
    }
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator != null) {
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }

  synchronized void close() {
    if (toneGenerator != null) {
      toneGenerator.release();
      toneGenerator = null;
    }
  }

}
