/*
 * Decides whether to show a rating prompt, using server config parsed by parseConfig and counters
 * kept in Prefs. tryShowRate stays disabled until parseConfig has stored all three config values.
 * It then checks the time since the last show, the show count, a per-mode flag and whether a
 * prompt is already on screen. Mode "1" shows RatingDialog and mode "2" shows RateGuideDialog.
 * Each show records the count and time, and the dialog is held by a SoftReference so later calls
 * can see it is showing or dismiss it.
 */
package com.zalbevik.rate

import android.content.Context
import com.happylife.base.prefs.Prefs
import java.lang.ref.SoftReference
import org.json.JSONException
import org.json.JSONObject

/**
 * 负责显示评分引导
 */
class RateDialog {

    companion object RateController {

        /**
         * Values come from the server config; "0" turns the prompt off, and any value besides "1"
         * and "2" reaches the final else branch and returns false.
         */
        private var showMode: String? = null
        private var intervalTime: String? = null
        private var limitTimes: String? = null

        private var guideDialogRef: SoftReference<RateGuideDialog>? = null
        private var ratingDialogRef: SoftReference<RatingDialog>? = null

        @Throws(JSONException::class)
        fun parseConfig(jsonObject: JSONObject) {
            val service = jsonObject.optJSONObject("service_227")
            if (service != null) {
                val configs = service.optJSONArray("configs")
                if (configs == null || configs.length() == 0) {
                    return
                }
                // Only the first entry of configs is read; a missing service_227 object leaves the
                // values from an earlier parse in place.
                val config = configs.getJSONObject(0)
                showMode = config.optString("func_switch")
                // A missing interval or limit stays null, which keeps tryShowRate disabled.
                intervalTime = config.optString("interval_time", null)
                limitTimes = config.optString("limit_times", null)
            }
        }

        /**
         * 尝试显示评分弹框
         * @param context 上下文
         * @param callback 回调：0-已评分 1-跳转到商店评价
         * @param dismissCallback 回调：评分对话框消失
         */
        fun tryShowRate(context: Context,
                        callback: ((Int) -> Unit)?,
                        dismissCallback: ((Unit) -> Unit)?): Boolean {
            if (showMode == null || intervalTime == null || limitTimes == null || showMode == "0") {
                // 功能没开或未收到服务器配置，不允许显示
                return false
            }

            val curTime = System.currentTimeMillis()
            val lastShowTime = Prefs.getInstance(context).get("last_show_rate_time", 0L)
            // For example, with interval_time "24" the required gap is 24 × 3,600,000 = 86,400,000
            // ms; on a first show lastShowTime is 0, so the gap is the whole epoch time and
            // passes.
            val interval = curTime - lastShowTime
            // Rejects a clock set earlier than the last recorded show, and a show sooner than
            // interval_time hours after it.
            if (interval <= 0 || interval < intervalTime!!.toLong() * 60 * 60 * 1000) {
                return false
            }
            // A non-numeric limit_times makes toInt throw. With limit_times "3", prompts are
            // allowed while show_rate_count is 0, 1 or 2.
            val limitTime = limitTimes!!.toInt()
            var showTimes = Prefs.getInstance(context).get("show_rate_count", 0)
            if (showTimes >= limitTime) {
                // 超过上限，不允许显示
                return false
            }
            when(showMode) {
                "1" -> {
                    val hasRate = Prefs.getInstance(context).get("has_rate", false)
                    // 评分过就不再提示评分
                    if (hasRate) {
                        return false
                    }
                }
                "2" -> {
                    // 有跳转到市场过就不本地显示了
                    val gotoGp = Prefs.getInstance(context).get("goto_gp", false)
                    if (gotoGp) {
                        return false
                    }
                }
            }

            // A reference cleared by garbage collection yields null here, which counts as not
            // showing.
            if (ratingDialogRef?.get()?.isShowing == true) {
                // 已经有评分弹框显示，不再弹框
                return false
            }

            if (guideDialogRef?.get()?.isShowing == true) {
                // 已经有评分弹框显示，不再弹框
                return false
            }
            when(showMode) {
                "1" -> {
                    // 评分显示逻辑
                    val dialog = RatingDialog(context).build()
                    dialog.setOnRatingClickListener(object: RatingDialog.OnRatingClickListener {
                        override fun onClose() {
                        }

                        override fun onNext() {
                        }

                        // Only the fact of rating is saved; the value n is not used here.
                        override fun onRated(n: Int) {
                            // 已经评分
                            Prefs.getInstance(context).put("has_rate", true)
                            // 评分回调
                            callback?.invoke(0)
                        }
                    })
                    dialog.setOnDismissListener {
                        // 评分弹框消失
                        dismissCallback?.invoke(Unit)
                    }
                    dialog.show()
                    ratingDialogRef = SoftReference(dialog)
                    // The count and time are recorded when the dialog is shown, not when the user
                    // rates, so every display uses up one of limit_times and restarts the
                    // interval.
                    showTimes += 1
                    // 显示次数+1
                    Prefs.getInstance(context).put("show_rate_count", showTimes)
                    Prefs.getInstance(context).put("last_show_rate_time", System.currentTimeMillis())
                    return true
                }
                "2" -> {
                    // 跳转到商店评分，但是本地需要引导和说明
                    val dialog = RateGuideDialog(context, callback)
                    dialog.setOnDismissListener {
                        dismissCallback?.invoke(Unit)
                    }
                    dialog.show()
                    guideDialogRef= SoftReference(dialog)
                    showTimes += 1
                    // 显示次数+1
                    Prefs.getInstance(context).put("show_rate_count", showTimes)
                    Prefs.getInstance(context).put("last_show_rate_time", System.currentTimeMillis())
                    return true
                }
                else ->  return false
            }
        }

        /**
         * 某些情况下手动隐藏弹框
         */
        fun dismissRateDialog() {
            // Only the guide dialog is dismissed here; a showing RatingDialog is left open.
            guideDialogRef?.get()?.dismiss()
        }
    }
}
