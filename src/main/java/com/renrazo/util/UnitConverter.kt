package com.renrazo.util

import android.content.Context
import android.util.TypedValue

/**
 * dp and sp to pixels for the given context's display.
 */
object UnitConverter {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    @JvmStatic
    fun spToPx(context: Context, sp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
    }
}
