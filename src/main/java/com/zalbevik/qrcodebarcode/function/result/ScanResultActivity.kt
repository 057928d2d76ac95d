/*
 * Shows one stored scan in detail. It loads the scan row by the id in its launching intent, then
 * uses the stored type string to pick an icon, a label, a body view and a row of action buttons.
 * Button taps become web search, product lookup, share, dial, add-contact or send-mail actions,
 * handed to EmptyResultHandler. The activity registers itself with that handler in onResume and
 * releases it in onStop. Every screen event also goes to AnalyticsTracker under a name whose
 * prefix comes from the same type mapping. An ad is requested in the background, and back presses
 * offer the rating dialog first and a cached interstitial on later exits.
 */
package com.zalbevik.qrcodebarcode.function.result

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.ScrollingMovementMethod
import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbevik.qrcodebarcode.LeApplication
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.analytics.AnalyticsEvent
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker
import com.zalbevik.qrcodebarcode.config.QrCodeLanguageList
import com.zalbevik.qrcodebarcode.bean.ScanResult
import com.zalbevik.qrcodebarcode.util.ImageUtils
import com.zalbevik.qrcodebarcode.util.network.NetWorkStateManager
import com.zalbevik.rate.RateDialog
import com.google.zxing.Result
import com.google.zxing.client.android.clipboard.ClipboardInterface
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.TelParsedResult
import com.happylife.base.prefs.Prefs
import com.renrazo.ad.listener.AdListener
import com.renrazo.ad.model.AdCacheEntry
import com.renrazo.ad.presenter.AdPresenter
import com.renrazo.global.base.BasicActivity
import com.renrazo.global.util.AppUtil
import com.renrazo.global.util.DateUtil
import com.renrazo.global.util.Logger
import com.renrazo.global.util.ToastUtil
import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter

/**
 * The activity is its own MVP view and also the click listener for ScanResultButtonAdapter, which
 * receives the same buttons list that initData fills.
 */
class ScanResultActivity : BasicActivity<BaseView, Presenter<*>>(), ScanResultButtonAdapter.OnButtonClickListener, ResultContract.ResultView {

    /**
     * Set in initData, which finishes the activity when no row exists for the id, so later reads
     * see a loaded row.
     */
    private var scanResult: ScanResult? = null

    /**
     * URL prefix for the product search, taken from the language whose name matches the saved
     * preference; the scanned text is appended to it.
     */
    private var productSearchLink: String? = null

    /**
     * Parsed once in initData for ADDRESSBOOK scans only and reused by the CallUp, AddContact and
     * SendMail handlers; it stays null for every other type.
     */
    private var addressBook: AddressBookParsedResult? = null

    /**
     * Counts the ad requests that got past the network check; onAdFailed stops posting retries
     * once it reaches 3.
     */
    private var retryCount = 0

    private val tag = javaClass.simpleName

    /**
     * Filled in display order by the type branch in initData; its size also becomes the grid's
     * span count.
     */
    private val buttons = ArrayList<ResultButton>()

    /**
     * One of the SOURCE_ constants, read from EXTRA_FROM in initData and attached to the show
     * event.
     */
    private var from = SOURCE_SCAN

    /**
     * Kept apart from retryHandler so that onResume can drop a pending rate-dialog dismissal
     * without cancelling an ad retry, and onDestroy can do the reverse. Both handlers bind to the
     * looper of the thread that constructs the activity.
     */
    private val exitHandler = Handler()

    /**
     * Holds the delayed ad retries posted by onAdFailed; onDestroy clears it so no request starts
     * after the activity is gone.
     */
    private val retryHandler = Handler()

    /**
     * The base class asks for its view and presenter here. The activity itself serves as the view,
     * and a new ResultPresenterImpl serves as the presenter.
     */
    override fun initPresentView(): BaseView {
        return asView()
    }

    override fun initPresenter(): Presenter<*> {
        return createPresenter()
    }


    protected fun asView(): ResultContract.ResultView {
        return this
    }

    protected fun createPresenter(): ResultContract.ResultPresenter {
        return ResultPresenterImpl()
    }
    override fun onResume() {
        super.onResume()
        EmptyResultHandler.getInstance().activity = this
        // Drops a guide-dialog dismissal still pending from the rating dialog.
        exitHandler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_result
    }

    /**
     * The rescan row sets RESULT_OK before going back. A caller that used startForResult therefore
     * gets that result however onBackPressed ends the screen, whether directly, after the rating
     * dialog, or after an ad.
     */
    override fun initView() {
        setTitle(R.string.scan_result_title)

        findViewById<LinearLayout>(R.id.ll_rescan)
            .setOnClickListener {
                setResult(RESULT_OK)
                onBackPressed()
                trackRescanClick()
            }
    }

    /**
     * Consumes every toolbar click by returning true. Only the back icon acts: it goes back and
     * logs a back event for the current type.
     */
    override fun onToobarClick(view: View): Boolean {
        when(view.id) {
            R.id.iv_back -> {
                onBackPressed()
                trackBackClick()
                return true
            }
            else -> {
                return true
            }
        }
    }

    /**
     * Steps run in a fixed order: check the id, resolve the product search link, load the row,
     * build the type-specific views and buttons, set up the grid, read the source, log the show
     * event and start the ad request. A missing extra reads as the default -1, so it finishes the
     * screen the same way a negative id does.
     */
    override fun initData() {
        if (intent == null || intent.getLongExtra(EXTRA_ITEM_ID, -1) < 0) {
            finish()
            return
        }
        val itemId = intent.getLongExtra(EXTRA_ITEM_ID, -1)

        // An unset preference counts as "USA". The loop stops at the first language with a
        // matching name, and productSearchLink stays null when no name matches.
        val defaultCustomProductSearch = PreferenceManager.getDefaultSharedPreferences(this)
            ?.getString("preferences_custom_product_search", "USA")
        val languageList = QrCodeLanguageList.languages
        for (language in languageList) {
            if (defaultCustomProductSearch == language.name) {
                productSearchLink = language.link
                break
            }
        }

        val daoSession = LeApplication.getDaoSession()
        scanResult = daoSession.getScanResultDao().load(itemId)
        // A row deleted meanwhile closes the screen too.
        if (scanResult == null) {
            finish()
            return
        }

        val imageView = findViewById<AppCompatImageView>(R.id.iv_qrcode)
        ImageUtils.loadImage(this, imageView, scanResult?.path)

        // The type string "OneD" takes the bar code branch; otherwise it is compared with ZXing
        // ParsedResultType names. Any value not listed, TEXT included, falls to the final
        // plain-text branch. Every branch adds two to four buttons, so the grid's span count is
        // never zero. For example, a URI scan gets WebSearch and Share, which makes two columns.
        val scanType = scanResult?.type
        if ("OneD".equals(scanType)) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_bar_code)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.bar_code)
            showTextResult()
            buttons.add(ResultButton(ButtonType.WebSearch, R.drawable.icon_web, resources.getString(R.string.web_search)))
            buttons.add(ResultButton(ButtonType.CommoditySearch, R.drawable.icon_commodity, resources.getString(R.string.commodity_search)))
            buttons.add(ResultButton(ButtonType.Share, R.drawable.icon_share, resources.getString(R.string.share)))
            // Only the bar code branch honours the auto-open setting, which runs a web search on
            // the text as soon as the screen is built.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                ?.getBoolean("preferences_auto_open_web", false)!!) {
                AppUtil.webSearch(this, scanResult?.text)
            }
        } else if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_contact)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.contacts)

            // Contacts inflate their own stub instead of the text body. Only the first name, phone
            // number and email are shown, and a field with no data keeps whatever the layout
            // holds.
            val view = findViewById<ViewStub>(R.id.viewstub_contact).inflate()
            // Kept in addressBook so the button handlers reuse this parse instead of parsing the
            // text again.
            addressBook = parseText() as AddressBookParsedResult
            val names = addressBook?.names
            val phoneNumbers = addressBook?.phoneNumbers
            val emails = addressBook?.emails
            if (names != null && names.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tv_name).text = names[0]
            }
            if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tv_tel).text = phoneNumbers[0]
            }
            if (emails != null && emails.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tv_email).text = emails[0]
            }
            // A long press copies the full stored text, not only the three fields shown.
            view.setOnLongClickListener {
                copyResult()
                true
            }

            buttons.add(ResultButton(ButtonType.CallUp, R.drawable.icon_call, resources.getString(R.string.call_up)))
            buttons.add(ResultButton(ButtonType.AddContact, R.drawable.icon_contact_man, resources.getString(R.string.add_contact)))
            buttons.add(ResultButton(ButtonType.SendMail, R.drawable.icon_send_mail, resources.getString(R.string.send_mail)))
            buttons.add(ResultButton(ButtonType.Share, R.drawable.icon_share, resources.getString(R.string.share)))
        } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_email)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.email)
            showTextResult()
            buttons.add(ResultButton(ButtonType.SendMail, R.drawable.icon_send_mail, resources.getString(R.string.send_mail)))
            buttons.add(ResultButton(ButtonType.AddContact, R.drawable.icon_contact_man, resources.getString(R.string.add_contact)))
            buttons.add(ResultButton(ButtonType.Share, R.drawable.icon_share, resources.getString(R.string.share)))
        } else if (ParsedResultType.TEL.name.equals(scanType)) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_contact)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.tel)
            showTextResult()
            buttons.add(ResultButton(ButtonType.CallUp, R.drawable.icon_call, resources.getString(R.string.call_up)))
            buttons.add(ResultButton(ButtonType.AddContact, R.drawable.icon_contact_man, resources.getString(R.string.add_contact)))
            buttons.add(ResultButton(ButtonType.Share, R.drawable.icon_share, resources.getString(R.string.share)))
        } else if (ParsedResultType.URI.name.equals(scanType)) {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_link)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.link)
            showTextResult()
            buttons.add(ResultButton(ButtonType.WebSearch, R.drawable.icon_web, resources.getString(R.string.web_search)))
            buttons.add(ResultButton(ButtonType.Share, R.drawable.icon_share, resources.getString(R.string.share)))
        } else {
            findViewById<AppCompatImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_txt)
            findViewById<AppCompatTextView>(R.id.tv_type_name).setText(R.string.txt)
            showTextResult()
            buttons.add(ResultButton(ButtonType.WebSearch, R.drawable.icon_web, resources.getString(R.string.web_search)))
            buttons.add(ResultButton(ButtonType.Share, R.drawable.icon_share, resources.getString(R.string.share)))
        }
        // The row's timestamp is formatted as a day string for the time label.
        findViewById<AppCompatTextView>(R.id.tv_time).text = DateUtil.formatDay(scanResult?.timestamp!!)

        // Using buttons.size as the span count puts all buttons on one row in equal-width columns;
        // three buttons give three columns.
        findViewById<RecyclerView>(R.id.rv_function)
            .layoutManager = GridLayoutManager(this, buttons.size)
        findViewById<RecyclerView>(R.id.rv_function)
            .adapter = ScanResultButtonAdapter(this, buttons, this)
        findViewById<RecyclerView>(R.id.rv_function)
            .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL))

        // Read before trackShow runs, because the show event carries this value.
        from = intent.getIntExtra(EXTRA_FROM, SOURCE_SCAN)
        trackShow()
        requestAd()
    }

    /**
     * Inflates the shared text stub. A ViewStub can be inflated only once, and each type branch in
     * initData calls this at most once. ScrollingMovementMethod lets a long payload scroll inside
     * the text view.
     */
    private fun showTextResult() {
        val view = findViewById<ViewStub>(R.id.viewstub_text).inflate()
        val tvResult = view.findViewById<TextView>(R.id.tv_result)
        tvResult.text = scanResult?.text
        tvResult.movementMethod = ScrollingMovementMethod.getInstance()
        tvResult.setOnLongClickListener {
            copyResult()
            true
        }
    }

    /**
     * Wraps the stored text in a ZXing Result with no raw bytes, result points or format, so
     * ResultParser classifies it from the text alone. Each call parses the text again.
     */
    private fun parseText() = ResultParser.parseResult(Result(scanResult?.text, null, null, null))

    /**
     * Shows the toast, puts the whole stored text on the clipboard and logs a copy event for the
     * current type.
     */
    private fun copyResult() {
        ToastUtil.showToast(this, getString(R.string.toast_copy_successful))
        ClipboardInterface.setText(scanResult?.text, this)
        trackCopyClick()
    }

    /**
     * Dispatches on the button type; the actions go through EmptyResultHandler, which onResume
     * points at this activity. Event names follow the scan type. A WebSearch on any type other
     * than OneD, URI or TEXT runs the search but logs nothing.
     */
    override fun onButtonClick(button: ResultButton, position: Int) {
        Logger.logDebug(tag, "onItemClick type=${scanResult?.type}  buttonType=${button.type}")
        when(button.type) {
            ButtonType.WebSearch -> {
                AppUtil.webSearch(this, scanResult?.text)
                val scanType = scanResult?.type
                if ("OneD".equals(scanType)) {
                    AnalyticsTracker.getInstance().track("barcodePage_webSearch_click")
                } else if (ParsedResultType.URI.name.equals(scanType)) {
                    AnalyticsTracker.getInstance().track("urlPage_webSearch_click")
                } else if (ParsedResultType.TEXT.name.equals(scanType)) {
                    AnalyticsTracker.getInstance().track("textPage_webSearch_click")
                }
            }
            ButtonType.CommoditySearch -> {
                // The product URL is productSearchLink followed directly by the scanned text, with
                // no separator added.
                AppUtil.openUrl(this, "$productSearchLink${scanResult?.text}")
                val scanType = scanResult?.type
                if ("OneD".equals(scanType)) {
                    AnalyticsTracker.getInstance().track("barcodePage_productSearch_click")
                }
            }
            ButtonType.Share -> {
                EmptyResultHandler.getInstance().shareText(scanResult?.text)
                val scanType = scanResult?.type
                if ("OneD".equals(scanType)) {
                    AnalyticsTracker.getInstance().track("barcodePage_share_click")
                } else if (ParsedResultType.URI.name.equals(scanType)) {
                    AnalyticsTracker.getInstance().track("urlPage_share_click")
                } else if (ParsedResultType.TEL.name.equals(scanType)) {
                    AnalyticsTracker.getInstance().track("telPage_share_click")
                } else if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
                    AnalyticsTracker.getInstance().track("contactPage_share_click")
                } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
                    AnalyticsTracker.getInstance().track("eMailPage_share_click")
                } else {
                    AnalyticsTracker.getInstance().track("textPage_share_click")
                }
            }
            // For contacts, the first parsed phone number is dialled, and a toast appears when
            // there is none. For tel scans, the text is parsed again to get the number. Only these
            // two types offer CallUp, so other types do nothing here.
            ButtonType.CallUp -> {
                val scanType = scanResult?.type
                if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
                    val phones = addressBook?.phoneNumbers
                    if (addressBook == null || phones == null || phones.isEmpty()) {
                        ToastUtil.showToast(this, R.string.empty_phone_number)
                    } else {
                        EmptyResultHandler.getInstance().dialPhone(phones[0])
                        AnalyticsTracker.getInstance().track("contactPage_call_click")
                    }
                } else if (ParsedResultType.TEL.name.equals(scanType)) {
                    EmptyResultHandler.getInstance().dialPhone((parseText() as TelParsedResult).number)
                    AnalyticsTracker.getInstance().track("telPage_call_click")
                }
            }
            // A contact passes its names, phone numbers and emails in the slots used here and
            // leaves every other slot null. Email and tel scans build a contact from the one kind
            // of data they hold.
            ButtonType.AddContact -> {
                val scanType = scanResult?.type
                if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
                    val names = addressBook?.names
                    val telNumbers = addressBook?.phoneNumbers
                    val emails = addressBook?.emails
                    EmptyResultHandler.getInstance().addContact(
                        names, null, null, telNumbers, null, emails, null,
                        null, null, null, null, null, null, null, null, null)
                    AnalyticsTracker.getInstance().track("contactPage_add_click")
                } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
                    // The addresses parsed from the scanned text, without their mailto: scheme.
                    EmptyResultHandler.getInstance().addEmailOnlyContact((parseText() as EmailAddressParsedResult).tos, null)
                    AnalyticsTracker.getInstance().track("eMailPage_add_click")
                } else if (ParsedResultType.TEL.name.equals(scanType)) {
                    // The single parsed number is wrapped in an array, the shape
                    // addPhoneOnlyContact takes.
                    val phoneList = arrayOf((parseText() as TelParsedResult).number)
                    EmptyResultHandler.getInstance().addPhoneOnlyContact(phoneList, null)
                    AnalyticsTracker.getInstance().track("telPage_add_click")
                }
            }
            // For contacts, the event is logged before the empty check, so it counts taps even
            // when only the toast appears. For email scans, it is logged after the mail is sent.
            ButtonType.SendMail -> {
                val scanType = scanResult?.type
                if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
                    AnalyticsTracker.getInstance().track("contactPage_seed-eMail_click")
                    if (addressBook == null || addressBook!!.emails == null || addressBook!!.emails.isEmpty()) {
                        ToastUtil.showToast(this, R.string.empty_email)
                        return
                    }
                    val emails = addressBook?.emails
                    EmptyResultHandler.getInstance().sendEmail(emails, null, null, null, null)
                } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
                    EmptyResultHandler.getInstance().sendEmail((parseText() as EmailAddressParsedResult).tos, null, null, null, null)
                    AnalyticsTracker.getInstance().track("eMailPage_seed-eMail_click")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        retryHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns without counting when offline, which also ends any pending retry chain. Trace: the
     * first request sets retryCount to 1, and a failure posts a retry 30 s later; that retry sets
     * it to 2, and another failure posts a third try; the third request sets it to 3, and a third
     * failure posts nothing. At most three requests are made in all.
     */
    private fun requestAd() {
        if (!NetWorkStateManager.instance.isNetworkConnected) {
            return
        }
        retryCount++
        val placementId = "AD_PLACEMENT_ID"
        AdPresenter.getInstance().requestAd(placementId, placementId, object : AdListener {
            // A loaded ad is not shown here; showExitAd later looks for a cached ad under the same
            // placement id.
            override fun onAdLoaded(adCacheEntry: AdCacheEntry?) {


            }

            override fun onAdFailed(error: String?) {
                // Retry loading up to three times, 30 seconds apart
                if (retryCount < 3) {
                    retryHandler.postDelayed({
                        requestAd()
                    }, 30 * 1000)
                }
            }

            override fun onAdShown() {

            }

            override fun onAdClicked() {
            }

            override fun onAdRewarded() {
            }

            override fun onAdClosed() {
            }
        }, 3)
    }

    /**
     * Returns true only when an ad is cached and handed to showInterstitialAd. The activity then
     * finishes when the ad closes or fails to show, rather than through super.onBackPressed.
     * Returning false lets the caller do a normal back.
     */
    private fun showExitAd(): Boolean {
        val placementId = "AD_PLACEMENT_ID"
        if (AdPresenter.getInstance().hasCachedAd(placementId)) {
            AdPresenter.getInstance().showInterstitialAd(placementId, object : AdListener {
                override fun onAdLoaded(adCacheEntry: AdCacheEntry?) {

                }

                override fun onAdFailed(error: String?) {
                    finish()
                }


                override fun onAdShown() {

                }

                override fun onAdClicked() {
                }

                override fun onAdRewarded() {

                }

                override fun onAdClosed() {
                    finish()
                }
            })
            return true
        } else {
            return false
        }
    }

    /**
     * The first-exit flag is cleared before the rating dialog is shown, so the dialog is offered
     * at most once, even if RateDialog.tryShowRate returns false. In that case this exit falls through
     * to a normal back with no ad, and only later exits try the interstitial.
     */
    override fun onBackPressed() {
        // The first exit offers the rating dialog; later exits show an interstitial ad if one is cached
        if (Prefs.getInstance(this).get("key_first_show_scan_result_exit", true)) {
            Prefs.getInstance(this).put("key_first_show_scan_result_exit", false)
            // A true return defers the back: the screen closes only when the rating dialog calls
            // the second callback, which runs the default back.
            if (RateDialog.RateController.tryShowRate(this, { result: Int ->
                    if (result == 1) {
                        // The guide dialog is dismissed after 3000 ms. onResume clears exitHandler, so
                        // if this activity resumes within those 3 s, the dismissal is dropped.
                        exitHandler.postDelayed({
                            RateDialog.RateController.dismissRateDialog()
                        }, 3000)
                    }
                }, {
                    super.onBackPressed()
                })) {
                return
            }
        } else if (showExitAd()) {
            return
        }
        // Reached when the first exit did not show the rating dialog, or when a later exit found
        // no cached ad.
        super.onBackPressed()
    }

    /**
     * Pairs with onResume: between this call and the next resume, EmptyResultHandler holds no
     * activity.
     */
    override fun onStop() {
        super.onStop()
        EmptyResultHandler.getInstance().releaseActivity()
    }

    /**
     * Each show event carries from, so a single event name separates scan, history and share
     * entries.
     */
    private fun trackShow() {
        val scanType = scanResult?.type
        if ("OneD".equals(scanType)) {
            AnalyticsTracker.getInstance().track("barcodePage_show", AnalyticsEvent("barcodePage_show", from))
        } else if (ParsedResultType.URI.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("urlPage_show", AnalyticsEvent("urlPage_show", from))
        } else if (ParsedResultType.TEL.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("telPage_show", AnalyticsEvent("telPage_show", from))
        } else if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("contactPage_show", AnalyticsEvent("contactPage_show", from))
        } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("eMailPage_show", AnalyticsEvent("eMailPage_show", from))
        } else {
            AnalyticsTracker.getInstance().track("textPage_show", AnalyticsEvent("textPage_show", from))
        }
    }

    /**
     * Uses the same type-to-prefix mapping as trackShow, without the source value.
     */
    private fun trackBackClick() {
        val scanType = scanResult?.type
        if ("OneD".equals(scanType)) {
            AnalyticsTracker.getInstance().track("barcodePage_back_click")
        } else if (ParsedResultType.URI.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("urlPage_back_click")
        } else if (ParsedResultType.TEL.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("telPage_back_click")
        } else if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("contactPage_back_click")
        } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("eMailPage_back_click")
        } else {
            AnalyticsTracker.getInstance().track("textPage_back_click")
        }
    }

    private fun trackRescanClick() {
        val scanType = scanResult?.type
        if ("OneD".equals(scanType)) {
            AnalyticsTracker.getInstance().track("barcodePage_rescan_click")
        } else if (ParsedResultType.URI.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("urlPage_rescan_click")
        } else if (ParsedResultType.TEL.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("telPage_rescan_click")
        } else if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("contactPage_rescan_click")
        } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("eMailPage_rescan_click")
        } else {
            AnalyticsTracker.getInstance().track("textPage_rescan_click")
        }
    }

    /**
     * Called from copyResult, so both the text body and the contact view log through here.
     */
    private fun trackCopyClick() {
        val scanType = scanResult?.type
        if ("OneD".equals(scanType)) {
            AnalyticsTracker.getInstance().track("barcodePage_copy_click")
        } else if (ParsedResultType.URI.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("urlPage_copy_click")
        } else if (ParsedResultType.TEL.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("telPage_copy_click")
        } else if (ParsedResultType.ADDRESSBOOK.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("contactPage_copy_click")
        } else if (ParsedResultType.EMAIL_ADDRESS.name.equals(scanType)) {
            AnalyticsTracker.getInstance().track("eMailPage_copy_click")
        } else {
            AnalyticsTracker.getInstance().track("textPage_copy_click")
        }
    }

    /**
     * Keeps the source codes and extra keys private and exposes them through getters. Both launch
     * helpers put the same two extras.
     */
    companion object LAUNCHER {

        private val SOURCE_SCAN = 1
        private val SOURCE_HISTORY = 2
        private val SOURCE_SHARE = 3

        private val EXTRA_ITEM_ID = "ITEM_NUMBER"
        private val EXTRA_FROM = "from"

        fun getSourceScan(): Int {
            return SOURCE_SCAN
        }

        fun getSourceHistory(): Int {
            return SOURCE_HISTORY
        }

        fun getSourceShare(): Int {
            return SOURCE_SHARE
        }

        fun getExtraItemId(): String {
            return EXTRA_ITEM_ID
        }

        fun getExtraFrom(): String {
            return EXTRA_FROM
        }

        /**
         * This launch uses startActivity, so the RESULT_OK that rescan sets reaches no caller.
         */
        fun start(context: Context, itemId: Long, from: Int) {
            val intent = Intent(context, ScanResultActivity::class.java)
            intent.putExtra(getExtraItemId(), itemId)
            intent.putExtra(getExtraFrom(), from)
            context.startActivity(intent)
        }

        /**
         * The caller receives RESULT_OK under requestCode when the user leaves through the rescan
         * row.
         */
        fun startForResult(activity: Activity, itemId: Long, requestCode: Int, from: Int) {
            val intent = Intent(activity, ScanResultActivity::class.java)
            intent.putExtra(getExtraItemId(), itemId)
            intent.putExtra(getExtraFrom(), from)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
