/*
 * Singleton ResultHandler that offers no actions: zero buttons, zero for button text and title
 * resources, and button presses do nothing.
 */
package com.zalbevik.qrcodebarcode.function.result

import android.annotation.SuppressLint
import com.google.zxing.client.android.result.ResultHandler

@SuppressLint( "StaticFieldLeak")
object EmptyResultHandler : ResultHandler() {

    /**
     * Refers to the object itself, so getInstance hands back the one Kotlin singleton.
     */
    private val sharedInstance: EmptyResultHandler = this

    fun getInstance(): EmptyResultHandler {
        return sharedInstance
    }

    override fun getButtonCount(): Int {
        return 0
    }

    override fun getButtonText(index: Int): Int {
        return 0
    }

    override fun handleButtonPress(index: Int) {
    }

    override fun getDisplayTitle(): Int {
       return 0
    }

}
