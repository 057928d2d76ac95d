/*
 * Hosts the two main screens, a scan fragment and a QR-code generation fragment, inside a drawer
 * layout whose header items switch between them or open history and settings. onCreate builds the
 * navigation first, then adds or reuses the fragments, then shows the scan tab. That order matters
 * because the tab switchers dereference the nav items and fragments with !!. initData records the
 * install time and, one second later, loads a remote JSON config that drives the interstitial ad
 * and the rating dialog. Back needs two presses within 1.5 s, and may show a rating dialog or a
 * cached interstitial before the activity closes.
 */
package com.zalbevik.qrcodebarcode.function.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker
import com.zalbevik.qrcodebarcode.function.generate.view.QRCodeGenerationFragment
import com.zalbevik.qrcodebarcode.function.history.ScanHistoryActivity
import com.zalbevik.qrcodebarcode.function.scan.ScanFragment
import com.zalbevik.qrcodebarcode.function.setting.SettingActivity
import com.zalbevik.qrcodebarcode.util.network.NetWorkStateManager
import com.zalbevik.qrcodebarcode.view.LeaveDialog
import com.zalbevik.qrcodebarcode.view.NavItemView
import com.zalbevik.rate.RateDialog
import com.happylife.base.prefs.Prefs
import com.renrazo.thread.ThreadUtils
import com.renrazo.global.util.Logger
import com.renrazo.ad.RequestPolicy
import com.renrazo.ad.listener.AdListener
import com.renrazo.ad.model.AdCacheEntry
import com.renrazo.ad.presenter.AdPresenter
import com.renrazo.global.base.BasicActivity
import remote.config.loader.JsonLoader
import org.json.JSONObject

class MainActivity : BasicActivity<MainView, MainPresenter>(), MainView, MainPageListener {

    /**
     * Filled by initFragments, either with a fragment the FragmentManager restored under the tag
     * or with a new instance; non-null after onCreate.
     */
    private var scanFragment: ScanFragment? = null
    private var generateFragment: QRCodeGenerationFragment? = null

    private var leaveDialog: LeaveDialog? = null
    // 是否正在显示广告
    private var adShowing: Boolean = false

    /**
     * Time of the last single back press; a second press less than 1500 ms later takes the exit
     * path.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Holds delayed ad-request retries; onDestroy clears it so no retry runs after the activity is
     * gone.
     */
    private var handler: Handler = Handler()
    /**
     * Holds delayed rating-dialog dismissals only; onResume clears it, so a dismissal fires only
     * if the user stays away for the full delay.
     */
    private val mainHandler: Handler = Handler()
    private var scanNavItem: NavItemView? = null
    private var generateNavItem: NavItemView? = null
    /**
     * -1 until the first tab is shown, then 0 for scan and 1 for generate.
     */
    private var currentTab: Int = -1

    /**
     * Counts requests made while connected; onAdFailed retries only while it is below 3, which
     * caps the chain at three requests.
     */
    private var adRequestCount: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initPresentView(): MainView? {
        return view
    }

    override fun initPresenter(): MainPresenter? {
        return createPresenter()
    }

    override fun initView() {
    }

    override fun initData() {
        NetWorkStateManager.instance.register(this)
        // The first start stores the install time that showRatingDialogIfNeeded reads.
        if (Prefs.getInstance(this).get(INSTALL_APP_TIME, 0L) == 0L) {
            Prefs.getInstance(this).put(INSTALL_APP_TIME, System.currentTimeMillis())
        }
        loadAppConfig()
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initSimplyImmersionBarIfNeeded()
        initNavigation()
        initFragments()
        showScanTab()
    }

    fun initNavigation() {
        val onClickListener = MenuClickListener()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val headerView = navigationView.getHeaderView(0)
        val closeView = headerView.findViewById<View>(R.id.nav_back)
        closeView.setOnClickListener(onClickListener)
        scanNavItem = headerView.findViewById<NavItemView>(R.id.nav_scan)
        scanNavItem?.setOnClickListener(onClickListener)
        generateNavItem = headerView.findViewById<NavItemView>(R.id.nav_create)
        generateNavItem?.setOnClickListener(onClickListener)
        val historyView = headerView.findViewById<View>(R.id.nav_history)
        historyView.setOnClickListener(onClickListener)
        val settingView = headerView.findViewById<View>(R.id.nav_setting)
        settingView.setOnClickListener(onClickListener)

        // A click listener makes the loading overlay clickable, so taps on it are consumed instead
        // of reaching the views behind it.
        findViewById<LottieAnimationView>(R.id.lav_loading).setOnClickListener(NoOpClickListener)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            // Hides the generator's keyboard so it does not stay up over the open drawer.
            override fun onDrawerOpened(drawerView: View) {
                generateFragment?.hideSoftInput()
            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })
    }

    /**
     * The drawer close does not return, so one press both closes an open drawer and counts toward
     * the double-press exit.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        // 正在显示广告，则没反应
        if (adShowing) {
            return
        }

        val current = System.currentTimeMillis()
        // Example: first press at 10000 ms stores the time and shows a toast; a press at 11200 ms
        // gives 1200 < 1500 and tries to leave; a press at 11600 ms instead restarts the window.
        if (current - lastBackPressTime < 1500) {
            // Dialog消失以后，关闭我们的Activity
            val onGotoGp: (Int) -> Unit = { option ->
                if (option == 1) {
                    // onResume clears mainHandler, so the guide is only dismissed if the activity is
                    // not resumed within 3 s.
                    mainHandler.postDelayed({ RateDialog.dismissRateDialog() }, 3000)
                }
            }
            // When the rating dialog is shown, the activity finishes only when that dialog is
            // dismissed.
            val onDialogDismiss: (Unit) -> Unit = { super.onBackPressed() }
            if (RateDialog.tryShowRate(this, onGotoGp, onDialogDismiss)) {
                // 弹出应用内评分，消费当前事件
                return
            }

            // The adShowing field is set only once the ad actually appears.
            if (showAdIfReady()) {
                return
            }

            super.onBackPressed()
        } else {
            lastBackPressTime = current
            Toast.makeText(this, getString(R.string.another_click_leave),
                    Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancels any pending dismissRateDialog posted before the user left the app.
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun initFragments() {
        val manager = supportFragmentManager
        // The tag lookup lets a recreated activity reuse the fragment the FragmentManager restored
        // instead of adding a duplicate to main_content.
        val fragmentScan = manager.findFragmentByTag("android:switcher:2131296458:0")
        if (fragmentScan is ScanFragment) {
            scanFragment = fragmentScan
        } else {
            scanFragment = ScanFragment()
            manager.beginTransaction().add(R.id.main_content, scanFragment as ScanFragment, "android:switcher:2131296458:0").commit()
        }

        val fragmentGenerate = manager.findFragmentByTag("android:switcher:2131296458:1")
        if (fragmentGenerate is QRCodeGenerationFragment) {
            generateFragment = fragmentGenerate
        } else {
            generateFragment = QRCodeGenerationFragment()
            manager.beginTransaction().add(R.id.main_content, generateFragment as QRCodeGenerationFragment, "android:switcher:2131296458:1").commit()
        }
    }

    /**
     * Runs the show/hide transaction only when the scan item is not already selected; the
     * listener, the analytics event and currentTab are set on every call.
     */
    fun showScanTab() {
        if (!scanNavItem!!.isSelected) {
            scanNavItem?.isSelected = true
            generateNavItem?.isSelected = false
            supportFragmentManager.beginTransaction().show(scanFragment!!).hide(generateFragment!!).commit()
        }

        scanFragment?.setOnMainListener(this)
        AnalyticsTracker.getInstance().track("mainPage_show")  // 主页面显示

        currentTab = 0
    }

    /**
     * Mirror of showScanTab for the generator, without an analytics event; both rely on
     * initNavigation and initFragments having run.
     */
    fun showGenerateTab() {
        if (!generateNavItem!!.isSelected) {
            scanNavItem?.isSelected = false
            generateNavItem?.isSelected = true
            supportFragmentManager.beginTransaction().show(generateFragment!!).hide(scanFragment!!).commit()
        }
        generateFragment?.setOnMainListener(this)
        currentTab = 1
    }

    fun getCurrentTab(): Int {
        return currentTab
    }

    override fun onBackClick() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    /**
     * Shows and loops the overlay animation while active; otherwise hides it and pauses it, so it
     * resumes from the same frame next time.
     */
    override fun setLoading(active: Boolean) {
        if (active) {
            findViewById<LottieAnimationView>(R.id.lav_loading).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_loading).loop(true)
            findViewById<LottieAnimationView>(R.id.lav_loading).playAnimation()
        } else {
            findViewById<LottieAnimationView>(R.id.lav_loading).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_loading).pauseAnimation()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is the one used when opening scan history from the drawer; an OK result
        // returns the user to the scan tab.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            showScanTab()
        }
    }

    protected fun createPresenter(): MainPresenterImpl {
        return MainPresenterImpl()
    }

    protected val view: MainActivity
        get() = this

   override fun onDestroy()  {
        if (findViewById<LottieAnimationView>(R.id.lav_loading) != null &&
                findViewById<LottieAnimationView>(R.id.lav_loading).isAnimating()) {
            findViewById<LottieAnimationView>(R.id.lav_loading).cancelAnimation()
        }
        // Drops pending ad retries; mainHandler is not cleared here.
        handler.removeCallbacksAndMessages(null)
        NetWorkStateManager.instance.unregister()
        super.onDestroy()
    }

    /**
     * Every click closes the drawer if it is open; nav_back has no branch, so its click only
     * closes the drawer.
     */
    inner class MenuClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.nav_scan -> showScanTab()
                R.id.nav_create -> showGenerateTab()
                R.id.nav_history -> {
                    ScanHistoryActivity.start(this@MainActivity, 2)
                }
                R.id.nav_setting -> SettingActivity.start(this@MainActivity)
            }
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START)
            }
        }
    }

    private fun showLeaveDialog() {
        // The ad-closed callback can arrive after the activity began finishing, and a dialog must
        // not be shown then.
        if (isFinishing || isDestroyed) {
            return
        }
        // Confirming the dialog finishes the activity.
        leaveDialog = LeaveDialog(this) { finish() }
        leaveDialog?.show()
    }

    /**
     * 加载应用内广告、应用内评分策略
     */
    private fun loadAppConfig() {
        val loadTask = Runnable {
            val configCallback = object : JsonLoader.JsonCallback {

                override fun onSuccess(jsonObject: JSONObject) {
                    Logger.logDebug("MainActivity", "加载应用内广告策略：$jsonObject")
                    RequestPolicy.applyConfig(jsonObject)
                    // The ad policy is applied before the first request so that request uses the
                    // loaded config.
                    loadInterstitialAd()

                    // The rating config is parsed before showRatingDialogIfNeeded calls
                    // tryShowRate.
                    RateDialog.parseConfig(jsonObject)
                    showRatingDialogIfNeeded()
                }

                // On failure nothing is requested or shown for this activity instance; the config
                // is not loaded again.
                override fun onFailure(errorMessage: String) {
                    Logger.logDebug("MainActivity", "加载策略失败 ：$errorMessage")
                }
            }
            JsonLoader.load(configCallback, true, 119, 227)
        }
        // 延迟1秒加载广告策略
        ThreadUtils.executeDelayed(loadTask, 1000)
    }

    /**
     * 加载应用内广告
     */
    private fun loadInterstitialAd(): Unit {
        // Without a network no request is made and adRequestCount is not incremented.
        if (!NetWorkStateManager.instance.isNetworkConnected) {
            return
        }

        // Example: the first request makes the count 1; failures retry at counts 1 and 2, and a
        // third failure at count 3 stops the chain.
        adRequestCount++

        val adListener = object : AdListener {

            override fun onAdShown() {
            }

            override fun onAdLoaded(cacheEntry: AdCacheEntry?) {
            }

            override fun onAdFailed(message: String?) {
                if (adRequestCount < 3) {
                    handler.postDelayed({ loadInterstitialAd() }, 30 * 1000)
                }
            }

            override fun onAdClicked() {

            }

            override fun onAdClosed() {

            }

            override fun onAdDismissed() {

            }
        }
        AdPresenter.getInstance().requestAd("17053_88028", "17053_88028", adListener, 3)
    }

    // 有缓存广告时展示插屏广告，返回是否展示
    private fun showAdIfReady(): Boolean {
        // Only a cached ad is shown; nothing is requested here, so the result is false when
        // loadInterstitialAd has not yet filled the cache.
        val hasAd = AdPresenter.getInstance().hasCachedAd("17053_88028")
        if (hasAd) {
            val adListener = object : AdListener {

                override fun onAdLoaded(cacheEntry: AdCacheEntry?) {
                }

                // Set here, not when the ad is requested, so back presses are blocked only while
                // the ad is on screen.
                override fun onAdShown() {
                    adShowing = true
                }

                override fun onAdFailed(message: String?) {

                }

                override fun onAdClicked() {

                }

                // The leave dialog replaces the normal exit after an ad, and adShowing is cleared
                // so back presses work again.
                override fun onAdClosed() {
                    showLeaveDialog()
                    adShowing = false
                }

                override fun onAdDismissed() {

                }
            }
            AdPresenter.getInstance().showInterstitialAd("17053_88028", adListener)
        }
        return hasAd
    }

    /**
     * 显示应用内评分
     *
     * @return 始终为 false
     */
    fun showRatingDialogIfNeeded(): Boolean {
        val timeInstall: Long = Prefs.getInstance(this).get(INSTALL_APP_TIME, 0L)
        val hasInstalled = timeInstall != 0L
        if (hasInstalled) {
            val timeElapsed = System.currentTimeMillis() - timeInstall
            val moreThanOneDay = timeElapsed > 24 * 60 * 60 * 1000

            if (moreThanOneDay) {
                val onGotoGp: (Int) -> Unit = { option ->
                    if (option == 1) {
                        mainHandler.postDelayed({ RateDialog.dismissRateDialog() }, 3000)
                    }
                }
                RateDialog.tryShowRate(this, onGotoGp, null)
            }
        }

        // The caller does not learn whether tryShowRate showed anything.
        return false
    }

    companion object {
        private const val INSTALL_APP_TIME = "install_app_time"
    }
}
