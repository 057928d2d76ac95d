/*
 * The app's Application subclass. In onCreate it registers a lifecycle tracker and opens the
 * greenDAO database "scan_result.db", keeping one shared DaoSession in a static field. Static
 * accessors expose the instance, the app context, the session and the tracker. getDaoSession
 * returns null until onCreate has run.
 */
package com.zalbevik.qrcodebarcode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.renrazo.global.base.GlobalApplication;
import com.zalbevik.qrcodebarcode.db.DaoMaster;
import com.zalbevik.qrcodebarcode.db.DaoSession;
import com.zalbevik.qrcodebarcode.db.UpgradeOpenHelper;

/**
 * The app's Application: holds the one greenDAO session and tracks the resumed activity.
 */
public class LeApplication extends GlobalApplication {

    /**
     * Assigned once in onCreate, and null before that.
     */
    private static DaoSession daoSession;

    /**
     * Static and created eagerly, so getActivityTracker never returns null.
     */
    private static final ActivityTracker activityTracker = new ActivityTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(activityTracker);
        // The writable database is opened synchronously during startup, through UpgradeOpenHelper.
        daoSession = new DaoMaster(new UpgradeOpenHelper(this, "scan_result.db").getWritableDb()).newSession();
    }

    public static LeApplication getInstance() {
        // The cast assumes GlobalApplication's instance is this class.
        return (LeApplication) GlobalApplication.getInstance();
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    public static Context context() {
        return getAppContext();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * Remembers the activity that is resumed now; null while none is.
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private Activity topActivity;

        public Activity getTopActivity() {
            return topActivity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The most recently resumed activity becomes the top activity.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // It is cleared only if the paused activity is still the tracked one. A late pause
            // from an older activity then cannot erase a newer one.
            if (topActivity == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
