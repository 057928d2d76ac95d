/*
 * Logs an analytics event when the QR image is long-pressed and returns true, consuming the press
 * without any other action.
 */
package com.zalbevik.qrcodebarcode.function.generate.view

import android.view.View
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker

internal object ResultLongClickListener: View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        AnalyticsTracker.getInstance().logEvent("createResultsPage_long_click")
        return true
    }
}
