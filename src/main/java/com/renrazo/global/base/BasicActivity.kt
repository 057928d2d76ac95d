/*
 * Adds a custom title bar and status bar tinting to a presenter-based activity. Each
 * setContentView overload first lets the parent install the layout and then runs initToobar. On
 * Lollipop and later, initToobar resets the window flags. It then searches the content view tree
 * for a LeTitlebar, installs that bar's toolbar as the support action bar, tints the status bar
 * from the bar's background through ImmersionBar, and sends clicks on the title, back and setting
 * views to onToobarClick. The title setters forward to mTitlebar and do nothing while no bar has
 * been found.
 */
package com.renrazo.global.base

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.gyf.immersionbar.ImmersionBar
import com.renrazo.global.R
import com.renrazo.global.view.LeTitlebar
import com.renrazo.mvp.BaseActivity
import com.renrazo.mvp.Presenter
import com.renrazo.mvp.BaseView

import kotlin.jvm.JvmField

/**
1. 增加导航栏  2. 增加状态栏
 */
abstract class BasicActivity<V: BaseView, P: Presenter<*>>: BaseActivity<P, V>() {

    /**
     * Holds the ImmersionBar built by the latest initImmersionBarIfNeeded or
     * initSimplyImmersionBarIfNeeded call; each call replaces it.
     */
    var mImmersionBar: ImmersionBar? = null

    /**
     * First LeTitlebar found under the content view, or null when the layout has none.
     */
    @JvmField
    var mTitlebar: LeTitlebar? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after the parent call so that the new layout is already under android.R.id.content
        // when the title bar search starts.
        initToobar()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        initToobar()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        initToobar()
    }

    /**
     * 设置标题
     */
    override fun setTitle(@StringRes titleId: Int) {
        mTitlebar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        mTitlebar?.setTitle(title)
    }

    fun setTitleSize(size: Float) {
        // The textSize setter takes the value in sp units.
        mTitlebar?.mTextView?.textSize = size
    }

    override fun setTitleColor(@ColorRes color: Int) {
        mTitlebar?.mTextView?.setTextColor(resources.getColor(color))
    }

    fun setTitleBackground(@ColorRes color: Int) {
        mTitlebar?.setBackgroundColor(resources.getColor(color))
        // Re-runs the tinting because the status bar color is read from the title bar background,
        // which has just changed.
        initImmersionBarIfNeeded();
    }

    fun setBackDrable(@DrawableRes drawable: Int) {
        mTitlebar?.setBackDrawble(drawable)
    }

    fun showBack(show: Boolean) {
        mTitlebar?.showBack(show)
    }

    fun showSetting(show: Boolean) {
        mTitlebar?.showSetting(show)
    }

    fun setSettingDrable(@DrawableRes drawable: Int) {
        mTitlebar?.setSettingDrawble(drawable)
    }

    private fun initToobar() {
        // 5.0版本以上: 清除半透明标志, 由窗口绘制系统栏背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // This assignment replaces every earlier systemUiVisibility flag instead of adding to
            // them.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        // The search must come first, because each of the three following steps returns early
        // while mTitlebar is null.
        findTitlebar(findViewById<View>(android.R.id.content))
        initToolbarIfNeeded()
        initImmersionBarIfNeeded()
        initToobarListener()
    }

    private fun initToolbarIfNeeded() {
        if (mTitlebar == null) return
        // A bar without a toolbar skips the action bar setup, but it still gets tinting and click
        // listeners.
        val toolbar = mTitlebar?.toolbar ?: return
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            // 设置默认标题和home
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            // 自定义标题
            supportActionBar!!.setDisplayShowCustomEnabled(true)
        }
    }

    private fun initToobarListener() {
        if (mTitlebar == null) return
        // One listener is shared by all three views, so onToobarClick must tell them apart by view
        // id.
        val listener: View.OnClickListener = object: View.OnClickListener {
            override fun onClick(view: View) {
                this@BasicActivity.onToobarClick(view)
            }
        }
        mTitlebar?.mTextView?.setOnClickListener(listener)
        mTitlebar?.mBackView?.setOnClickListener(listener)
        mTitlebar?.mSettingView?.setOnClickListener(listener)
    }

    /**
     * The listener ignores the result; by default only the back view acts.
     */
    open fun onToobarClick(view: View): Boolean {
        val id = view.id
        if (id == R.id.iv_back) {
            onBackPressed()
        }
        return true
    }

    /** 可在子类覆盖此方法来禁用ImmersionBar, 默认启用 **/
    open fun isImmersionBarEnabled(): Boolean {
        return true
    }

    /**
     * 在初始化标题栏时初始化沉浸式
     */
    private fun initImmersionBarIfNeeded() {
        if (!isImmersionBarEnabled() || mTitlebar == null) return
        // Settings chained on the builder take effect only when init() is called below.
        mImmersionBar = ImmersionBar.with(this)
        if (!isBadDeviceAboutStatusBar()) {
            val background = mTitlebar?.background
            // Only a ColorDrawable background gives a color; other backgrounds leave the status
            // bar at ImmersionBar defaults. The 0.5f is passed as the alpha argument.
            if (background is ColorDrawable) {
                mImmersionBar?.statusBarColorInt(background.getColor())?.statusBarDarkFont(true, 0.5f)
            }
        }

        mImmersionBar?.init()
    }

    /**
     * Applies ImmersionBar defaults with no title bar check and no color, so it also works in
     * layouts without a LeTitlebar.
     */
    fun initSimplyImmersionBarIfNeeded() {
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar?.init()
    }

    /**
     * 排除在外的设备: 品牌 lge, 型号 LGM-G600K
     */
    private fun isBadDeviceAboutStatusBar(): Boolean {
        // Both values must match, ignoring case: brand "LGE" with model "lgm-g600k" matches, but
        // brand "lge" with any other model does not.
        return "lge".equals(Build.BRAND,ignoreCase = true) && "LGM-G600K".equals(
            Build.MODEL,
            ignoreCase = true
        )
    }

    /**
     * 找到自定义标题栏, 在setContentView后调用, 递归查找子View
     */
    private fun findTitlebar(v: View) {
        // Depth-first search where the first match wins; once the field is set, every pending
        // recursive call returns at once.
        if (mTitlebar != null) return
        if (v is LeTitlebar) {
            mTitlebar = v
            return
        }
        if (v is ViewGroup) {
            for(i in 0 until v.childCount) {
                findTitlebar(v.getChildAt(i))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        //app icon in action bar clicked; finish activity.
        if (item != null && item.itemId == android.R.id.home) {
            // Finishes the activity directly instead of going through onBackPressed as the title
            // bar back view does.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
