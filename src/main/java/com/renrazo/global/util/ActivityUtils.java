package com.renrazo.global.util;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {

    /**
     * True for an activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * For an Activity context, whether it is still valid; any other non-null context is alive.
     */
    public static boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            return isActivityValid((Activity) context);
        }
        return context != null;
    }
}
