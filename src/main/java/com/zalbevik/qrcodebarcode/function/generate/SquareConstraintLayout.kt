package com.zalbevik.qrcodebarcode.function.generate

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

/**
 * The height from layout params is ignored; the measured height always follows the width spec.
 */
class SquareConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    // The width spec is used for both dimensions to keep the layout square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
