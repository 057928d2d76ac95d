/*
 * Funnels every call into a single Log.i under one tag: track and logEventData only forward to the
 * matching logEvent. The tracker is one eagerly built instance, shared through getInstance.
 */
package com.zalbevik.qrcodebarcode.analytics;

import android.util.Log;

/**
 * Stands in for the analytics service, which can't be had here: every event is written to the log
 * (tag "Analytics") and nothing is sent anywhere.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void logEvent(String name) {
        Log.i(TAG, name);
    }

    public void logEvent(String name, AnalyticsEvent event) {
        // String concatenation turns a null event into the text "null" after the space, so no null
        // check is needed.
        Log.i(TAG, name + " " + event);
    }

    public void track(String name) {
        logEvent(name);
    }

    public void track(String name, AnalyticsEvent event) {
        logEvent(name, event);
    }

    public void logEventData(String name, AnalyticsEvent event) {
        logEvent(name, event);
    }
}
