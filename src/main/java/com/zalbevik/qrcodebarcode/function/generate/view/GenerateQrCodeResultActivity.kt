/*
 * Displays a QR code built from the launching intent and lets the user save or share it, with
 * interstitial ads placed around leaving the screen. onResume rebuilds a QRCodeEncoder from the
 * intent, shows its bitmap and text, and keeps the encoder for saveImage and shareImage. Those two
 * re-encode, add a border and watermark, then store or send the image. Ad loading starts in
 * initData and retries on a Handler. finish, saving and returning from the share chooser each try
 * a cached interstitial first. The flags returnedFromShare and saveAdShown carry state between
 * these callbacks.
 */
package com.zalbevik.qrcodebarcode.function.generate.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.method.ScrollingMovementMethod
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbevik.qrcodebarcode.LeApplication
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker
import com.zalbevik.qrcodebarcode.function.generate.contract.ResultView
import com.zalbevik.qrcodebarcode.util.ShareUtils
import com.zalbevik.qrcodebarcode.util.addWatermark
import com.zalbevik.qrcodebarcode.util.drawBorder
import com.zalbevik.qrcodebarcode.util.saveImageToGallery
import com.zalbevik.qrcodebarcode.util.showToast
import com.google.zxing.client.android.encode.QRCodeEncoder
import com.renrazo.ad.listener.AdListener
import com.renrazo.ad.model.AdCacheEntry
import com.renrazo.ad.presenter.AdPresenter
import com.renrazo.util.UnitConverter
import com.zalbevik.qrcodebarcode.util.network.NetWorkStateManager
import com.renrazo.global.base.BasicActivity
import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter
import java.util.regex.Pattern

class GenerateQrCodeResultActivity: BasicActivity<BaseView, Presenter<ResultView>>(),
        ResultView {

    /**
     * Null until onResume encodes successfully; while it is null, save and share return without
     * doing anything.
     */
    private var encoder: QRCodeEncoder? = null
    /**
     * Counts load attempts so that onAdFailed stops retrying after the third.
     */
    private var adLoadCount: Int = 0
    /**
     * Set when sharing returns with request code 17, which makes the next onResume show an ad;
     * onStop clears it so a later ordinary resume does not.
     */
    private var returnedFromShare: Boolean = false
    /**
     * Holds true once a save has found a cached ad, so later saves try no further ads.
     */
    private var saveAdShown: Boolean = false

    private var backgroundColor = ContextCompat.getColor(LeApplication.getInstance(), R.color.color_EDEDEB)
    /**
     * The 1dp border and 5dp margin are converted to pixels through the application context when
     * the activity is constructed.
     */
    private val borderWidth = UnitConverter.dpToPx(LeApplication.getInstance(), 1f).toFloat()
    private val margin = UnitConverter.dpToPx(LeApplication.getInstance(), 5f)

    /**
     * Runs delayed ad retries; onDestroy removes its pending callbacks so that no retry fires
     * after the screen is gone.
     */
    private var handler = Handler()

    override fun initPresentView(): BaseView {
        return getView()
    }

    override fun initPresenter(): Presenter<ResultView>? {
        return getPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_qrcode_result
    }

    override fun initView() {
        setTitle(R.string.qrcode_title)

        findViewById<LinearLayout>(R.id.save).setOnClickListener{
            saveImage()
        }

        findViewById<LinearLayout>(R.id.share).setOnClickListener{
            shareImage()
        }

        findViewById<TextView>(R.id.regenerate).setOnClickListener{
            finish()
        }

        findViewById<ImageView>(R.id.qrcode_view).setOnLongClickListener(ResultLongClickListener)

        findViewById<TextView>(R.id.content_view).movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun initData() {
        AnalyticsTracker.getInstance().logEvent("createResultsPage_show")
        loadAd()
    }

    fun getView(): GenerateQrCodeResultActivity {
        return this
    }

    /**
     * No presenter is used; all result-screen logic lives in this activity.
     */
    fun getPresenter(): Nothing? {
        return null
    }

    /**
     * Lets ad callbacks close the screen through the base finish, bypassing the overridden finish,
     * which would try to show an ad again.
     */
    private fun superFinish() {
        super.finish()
    }

    private fun saveImage() {
        AnalyticsTracker.getInstance().logEvent("createResultsPage_save_click")

        // Returns silently when onResume produced no encoder, or when re-encoding now throws or
        // yields null.
        val encoder = encoder ?: return
        var result: Bitmap? = null
        try {
            result = encoder.encodeAsBitmap() ?: return

        } catch (e: Throwable) {
            return
        }

        result = decorateBitmap(result)
        val uri = result.saveImageToGallery(this)
        if (uri != null) {
            showToast(getString(R.string.save_success))
        }

        // With finishAfterAd false the ad shows but the screen stays open. The flag becomes true
        // only if a cached ad existed, so a save made without one tries again next time.
        if (!saveAdShown) {
            saveAdShown = showAdThenFinish(false)
        }
    }

    private fun shareImage() {
        AnalyticsTracker.getInstance().logEvent("createResultsPage_share_click")

        val encoder = encoder ?: return
        var result: Bitmap? = null
        try {
            result = encoder.encodeAsBitmap() ?: return

        } catch (e: Throwable) {
            return
        }

        result = decorateBitmap(result)
        // Request code 17 lets onActivityResult recognise the return from sharing.
        ShareUtils.share(this, ShareUtils.bitmapToUri(result), "image/*", 17)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 17 is the request code of the share intent
        if (requestCode == 17) {
            returnedFromShare = true
        }
    }

    override fun onStop() {
        super.onStop()
        returnedFromShare = false
    }

    override fun onResume() {
        super.onResume()

        val intent = intent ?: return

        try {
            val useVcard = intent.getBooleanExtra("USE_VCARD", false)
            // Re-encodes from the intent's extras on every resume, passing 800 and the dp margin;
            // USE_VCARD defaults to false when absent.
            encoder = QRCodeEncoder(this, intent, 800, margin, useVcard)
            val result = encoder?.encodeAsBitmap()
            // A null bitmap, or any error thrown below, clears encoder so that save and share
            // become no-ops.
            if (result == null) {
                encoder = null
                return
            }

            result.drawBorder(borderWidth, backgroundColor)
            findViewById<ImageView>(R.id.qrcode_view).setImageBitmap(result)
            findViewById<TextView>(R.id.content_view).text = encoder?.displayContents
        } catch (e: Throwable) {
            encoder = null
        }

        // Runs after the encode step, so the post-share ad still shows when encoding failed.
        if (returnedFromShare) {
            returnedFromShare = false
            showAdThenFinish()
        }
    }

    /**
     * Draws the border, then returns what addWatermark gives back, using the launcher icon at 40dp
     * and the app name with a 10dp value. Callers must use the returned bitmap.
     */
    private fun decorateBitmap(source: Bitmap): Bitmap {
        var result = source
        result.drawBorder(borderWidth, backgroundColor)

        val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val iconSize = UnitConverter.dpToPx(this, 40f)

        result = result.addWatermark(icon, iconSize, getString(R.string.app_name), UnitConverter.dpToPx(this, 10f).toFloat())
        return result
    }

    /**
     * The regenerate button also ends here. When an ad is shown, closing waits for onAdClosed or
     * onAdFailed, which call superFinish.
     */
    override fun finish() {
        if (!showAdThenFinish()) {
            super.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        handler.removeCallbacksAndMessages(null)
    }

    private fun loadAd() {
        // While offline, no attempt is made and no retry is scheduled.
        if (!NetWorkStateManager.instance.isNetworkConnected) {
            return
        }

        // Incremented before the request, so failures on attempts 1 and 2 each schedule a retry
        // and the third failure ends retrying.
        adLoadCount++
        AdPresenter.getInstance().requestAd("YOUR_AD_PLACEMENT_ID",
            "YOUR_AD_PLACEMENT_ID",
            object : AdListener {
                override fun onAdShown() {
                }

                override fun onAdClosed() {
                }

                override fun onAdClicked() {
                }

                override fun onAdRequested() {
                }

                override fun onAdFailed(error: String?) {
                    // Retry after 30 seconds, at most three load attempts in total
                    if (adLoadCount < 3) {
                        handler.postDelayed({
                            loadAd()
                        }, 30000L)
                    }
                }

                override fun onAdLoaded(ad: AdCacheEntry?) {
                }

            }, 3)

    }

    /**
     * Returns true only when a cached interstitial existed and showing began. False means nothing
     * was shown, and the caller must close the screen itself.
     */
    private fun showAdThenFinish(finishAfterAd: Boolean = true): Boolean {
        if (AdPresenter.getInstance().hasCachedAd("YOUR_AD_PLACEMENT_ID")) {
            AdPresenter.getInstance().showInterstitialAd("YOUR_AD_PLACEMENT_ID",
                object : AdListener {
                    override fun onAdShown() {
                    }

                    override fun onAdClosed() {
                        if (finishAfterAd) {
                            superFinish()
                        }
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdRequested() {
                    }

                    override fun onAdFailed(error: String?) {
                        if (finishAfterAd) {
                            superFinish()
                        }
                    }

                    override fun onAdLoaded(ad: AdCacheEntry?) {
                    }

                })
            return true
        }
        return false
    }

    companion object {
        private val NON_ALPHANUMERIC = Pattern.compile("[^A-Za-z0-9]")
    }

}
