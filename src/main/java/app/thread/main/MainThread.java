/*
 * Posts and cancels delayed tasks on the main thread through one lazily made static Handler;
 * cancelling needs the same Runnable instance that was posted.
 */
package app.thread.main;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class MainThread {
    private static Handler handler;

    private static Handler handler() {
        // Remakes the handler if the held one is tied to another looper, so tasks always reach the
        // main thread.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }
}
