/*
 * A dialog with one button. Pressing it opens this package's store page, reports 1 to the optional
 * callback, records "goto_gp" in Prefs and, one second later, starts GpRateGuidActivity.
 */
package com.zalbevik.rate

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import com.renrazo.global.util.AppUtil
import com.happylife.base.prefs.Prefs

/**
 * 在线规则控制：单纯的评分挽留
 */
class RateGuideDialog(private val context: Context, private val callback: ((Int) -> Unit)?) : Dialog(context) {

    /**
     * Created along with the dialog, so the delayed start runs on the looper of the thread that
     * built it.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate)
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false)
        val tvGpMarket = findViewById<TextView>(R.id.tv_goto_gp)
        tvGpMarket.setOnClickListener {
            // 跳转到谷歌商店
            AppUtil.openMarket(context, context.resources.getString(R.string.google_market_app_link) + context.packageName, true)
            callback?.invoke(1)
            // Once set, tryShowRate in mode "2" never shows this dialog again.
            Prefs.getInstance(getContext()).put("goto_gp", true)
            // 需要引导过程，跳转到引导提示页面
            handler.postDelayed({
                GpRateGuidActivity.start(getContext())
            }, 1000)
        }
    }
}
