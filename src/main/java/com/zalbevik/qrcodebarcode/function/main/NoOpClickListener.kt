/*
 * Click listener with an empty handler, used only to make a view consume taps.
 */
package com.zalbevik.qrcodebarcode.function.main

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
