/*
 * Copies text to the system clipboard as a plain-text clip. Lookup or platform failures are
 * absorbed, so a caller never sees an exception from this path.
 */
package com.google.zxing.client.android.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardInterface {

  private static final String TAG = ClipboardInterface.class.getSimpleName();

  private ClipboardInterface() {
  }

  public static void setText(CharSequence text, Context context) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboard != null) {
      try {
        // The clip has no label. The two exception types are caught and only logged, so the copy
        // may silently not happen.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
      } catch (NullPointerException | IllegalStateException npe) {
        // Some Android versions throw here
        Log.w(TAG, "Clipboard bug", npe);
      }
    }
  }

}
