/*
 * Settings screen that shows five scanner toggles and a product-search country from default
 * SharedPreferences, writes every change back under the same keys and logs each change to
 * analytics. initView has to run before initData, since it loads the preferences object that
 * savedCountry reads. initData marks the saved country in the shared QrCodeLanguageList entries
 * and gathers them into countries, which BottomDialog shows. Picking a country stores it, updates
 * the label and moves the selected flag. No presenter is created; the activity acts as its own
 * view.
 */
package com.zalbevik.qrcodebarcode.function.setting

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.widget.CompoundButton
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.analytics.AnalyticsEvent
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker
import com.zalbevik.qrcodebarcode.config.QrCodeLanguageList
import com.zalbevik.qrcodebarcode.bean.QrCodeLanguage
import com.zalbevik.qrcodebarcode.function.about.AboutUsActivity
import com.renrazo.global.base.BasicActivity
import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter
import android.widget.TextView

class SettingActivity : BasicActivity<BaseView, Presenter<*>>(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, BottomDialog.OnLanguageSelectListener, SettingContract.SettingView {

    /**
     * Set in initView; before that, the null-safe reads and writes below do nothing.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Holds the same QrCodeLanguage objects as QrCodeLanguageList.languages, not copies, so
     * selected flags changed here show in both.
     */
    private var countries: ArrayList<QrCodeLanguage>? = null
    private var selectedCountry: String? = null
    /**
     * Stays 0 if no language name matches the saved country.
     */
    private var selectedIndex = 0

    override fun initPresentView(): BaseView? {
        return view
    }

    override fun initPresenter(): Presenter<*>? {
        return createPresenter()
    }


    /**
     * Returns null, so initPresenter supplies no presenter.
     */
    protected fun createPresenter(): SettingContract.SettingPresenter? {
        return null
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Exposes this activity as the SettingView handed back by initPresentView.
     */
    protected val view: SettingContract.SettingView
        protected get() = this

    override fun initView() {
        setTitle(R.string.setting_title)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Each box shows its stored value, or the default given here when the key is unset: sound
        // and web search off, copy and both focus modes on.
        findViewById<CompoundButton>(R.id.cb_sound).isChecked = preferences!!.getBoolean("preferences_play_beep", false)
        findViewById<CompoundButton>(R.id.cb_copy).isChecked = preferences!!.getBoolean("preferences_copy_to_clipboard", true)
        findViewById<CompoundButton>(R.id.cb_autofocus).isChecked = preferences!!.getBoolean("preferences_auto_focus", true)
        findViewById<CompoundButton>(R.id.cb_touchfocus).isChecked = preferences!!.getBoolean("preferences_touch_focus", true)
        findViewById<CompoundButton>(R.id.cb_auto_websearch).isChecked = preferences!!.getBoolean("preferences_auto_open_web", false)
        // Listeners are attached only after the checked states are set, so restoring the saved
        // values does not trigger writes or analytics events.
        findViewById<CompoundButton>(R.id.cb_sound).setOnCheckedChangeListener(this)
        findViewById<CompoundButton>(R.id.cb_copy).setOnCheckedChangeListener(this)
        findViewById<CompoundButton>(R.id.cb_autofocus).setOnCheckedChangeListener(this)
        findViewById<CompoundButton>(R.id.cb_touchfocus).setOnCheckedChangeListener(this)
        findViewById<CompoundButton>(R.id.cb_auto_websearch).setOnCheckedChangeListener(this)
        findViewById<View>(R.id.cl_choose_country).setOnClickListener(this)
        findViewById<View>(R.id.cl_about_us).setOnClickListener(this)
    }

    override fun initData() {
        selectedCountry = savedCountry
        findViewById<TextView>(R.id.tv_choose_country).text = selectedCountry
        countries = ArrayList<QrCodeLanguage>()
        // Example: if the saved name is "USA" and it sits at index 3, that entry gets isSelected
        // true, selectedIndex becomes 3 and every other entry is cleared; the match is exact and
        // case-sensitive.
        for (i in 0 until QrCodeLanguageList.languages.size) {
            val language = QrCodeLanguageList.languages[i]
            if (selectedCountry == language.name) {
                language.isSelected = true
                selectedIndex = i
            } else {
                language.isSelected = false
            }
            countries?.add(language)
        }
        AnalyticsTracker.getInstance().logEvent("settingsPage_show")
    }


    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Each box writes its own key and logs an event with 1 for checked and 0 for unchecked. A
        // null view or an unknown id changes nothing.
        when (buttonView?.id) {
            R.id.cb_sound -> {
                preferences?.edit()?.putBoolean("preferences_play_beep", isChecked)?.apply()
                AnalyticsTracker.getInstance().logEventData("settingsPage_sound_click", AnalyticsEvent("settingsPage_sound_click", if (isChecked) 1 else 0))
            }
            R.id.cb_copy -> {
                preferences?.edit()?.putBoolean("preferences_copy_to_clipboard", isChecked)?.apply()
                AnalyticsTracker.getInstance().logEventData("settingsPage_autocopy_click", AnalyticsEvent("settingsPage_autocopy_click", if (isChecked) 1 else 0))
            }
            R.id.cb_autofocus -> {
                preferences?.edit()?.putBoolean("preferences_auto_focus", isChecked)?.apply()
                AnalyticsTracker.getInstance().logEventData("settingsPage_autofocus_click", AnalyticsEvent("settingsPage_autofocus_click", if (isChecked) 1 else 0))
            }
            R.id.cb_touchfocus -> {
                preferences?.edit()?.putBoolean("preferences_touch_focus", isChecked)?.apply()
                AnalyticsTracker.getInstance().logEventData("settingsPage_touchFocus_click", AnalyticsEvent("settingsPage_touchFocus_click", if (isChecked) 1 else 0))
            }
            R.id.cb_auto_websearch -> {
                preferences?.edit()?.putBoolean("preferences_auto_open_web", isChecked)?.apply()
                AnalyticsTracker.getInstance().logEventData("settingsPage_webSearch_click", AnalyticsEvent("settingsPage_webSearch_click", if (isChecked) 1 else 0))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_choose_country -> {
                // A new dialog is built on each tap and given the shared countries list, so it
                // reflects the current selected flags.
                val dialog = BottomDialog(this)
                dialog.setListener(this)
                dialog.setLanguages(countries)
                dialog.show()
                AnalyticsTracker.getInstance().logEvent("settingsPage_searchCountry_click")
            }
            R.id.cl_about_us -> {
                AboutUsActivity.start(this)
            }
        }
    }


    /**
     * Called back by BottomDialog. If language is null, the stored country and the label become
     * null.
     */
    override fun onLanguageSelected(position: Int, language: QrCodeLanguage?) {
        selectedIndex = position
        selectedCountry = language?.name
        findViewById<TextView>(R.id.tv_choose_country).text = selectedCountry
        saveCountry(selectedCountry)
        // Requires countries from initData; if it is still null, the !! throws.
        for (i in countries?.indices!!) {
            // The name is compared case-sensitively, so only entries whose name is exactly the
            // chosen one stay selected. If language is null, every entry with a non-null name is
            // cleared.
            countries?.get(i)?.isSelected = language?.name.equals(countries?.get(i)?.name, ignoreCase = false)
        }
        AnalyticsTracker.getInstance().logEventData("settingsPage_countryResults_click", AnalyticsEvent("settingsPage_countryResults_click", selectedCountry))
    }

    /**
     * Falls back to "USA" when the key is absent, and is null if preferences has not been loaded
     * yet.
     */
    private val savedCountry: String?
        private get() = preferences?.getString("preferences_custom_product_search", "USA")

    private fun saveCountry(country: String?) {
        // Putting null removes the key, so the next savedCountry read falls back to "USA". apply()
        // commits in memory at once and writes to disk in the background.
        preferences?.edit()?.putString("preferences_custom_product_search", country)?.apply()
    }


    companion object {
        /**
         * Launches the screen with an explicit intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
