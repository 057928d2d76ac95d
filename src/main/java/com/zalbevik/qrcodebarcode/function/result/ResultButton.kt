/*
 * One result-screen button: its action type, drawable icon resource and label.
 */
package com.zalbevik.qrcodebarcode.function.result

import android.support.annotation.DrawableRes

data class ResultButton(val type: ButtonType, @DrawableRes val icon: Int, val name: String)
