/*
 * Shows a store-rating hint screen that closes when its close icon is tapped or as soon as it is
 * paused. Launcher.start opens it from any Context.
 */
package com.zalbevik.rate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

/**
 * 跳转到Google Play提示商店评分页面
 */

class GpRateGuidActivity: Activity() {

    companion object Launcher {

        fun start(context: Context) {
            val intent = Intent(context, GpRateGuidActivity::class.java)
            // NEW_TASK lets start be called with a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gp_rate_guide)
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        Log.d("GpRateGuidActivity", "onPause")
        // Any pause ends the screen, so it never resumes when the user comes back to it.
        finish()
        super.onPause()
    }
}
