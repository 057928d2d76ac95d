/*
 * Gives a presenter-based fragment an optional LeTitlebar. Unlike in the activity, the bar is not
 * found automatically: a subclass calls one of the setTitleBar overloads, which also sends clicks
 * on the title, back and setting views to onToobarClick. The title setters forward to the bar and
 * do nothing until one is set. getAvailableActivity and requireView give checked access to the
 * host activity and the root view.
 */
package com.renrazo.global.base

import android.app.Activity
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.view.View

import com.renrazo.global.util.ActivityUtils
import com.renrazo.global.view.LeTitlebar
import com.renrazo.mvp.BaseFragment
import com.renrazo.mvp.Presenter
import com.renrazo.mvp.BaseView

import kotlin.jvm.JvmField

abstract class BasicFragment<P: Presenter<V>, V: BaseView>: BaseFragment<P, V>() {
    /** 标题栏, 可以为空 */
    @JvmField
    var mTitlebar: LeTitlebar? = null

    fun getAvailableActivity(): Activity? {
        // Gives null instead of any activity that ActivityUtils.isActivityValid rejects, so
        // callers must check for null.
        return if (ActivityUtils.isActivityValid(activity)) activity else null
    }

    fun setTitleBar(@IdRes titleId: Int) {
        // Searches inside mRootView, so this needs the root view to exist; if no view has that id,
        // mTitlebar becomes null and the listener step returns early.
        mTitlebar = mRootView.findViewById(titleId)
        initToobarListener()
    }

    fun setTitleBar(titlebar: LeTitlebar) {
        mTitlebar = titlebar
        initToobarListener()
    }

    fun setTitle(@StringRes titleId: Int) {
        mTitlebar?.setTitle(titleId)
    }

    fun setTitle(title: CharSequence?) {
        mTitlebar?.setTitle(title)
    }

    fun setTitleSize(size: Float) {
        // setTextSize(float) treats the value as sp.
        mTitlebar?.mTextView?.setTextSize(size)
    }

    fun setTitleColor(@ColorRes color: Int) {
        mTitlebar?.mTextView?.setTextColor(resources.getColor(color))
    }

    fun setTitleBackground(@ColorRes color: Int) {
        mTitlebar?.setBackgroundColor(resources.getColor(color))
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

    private fun initToobarListener() {
        if (mTitlebar == null) return
        val listener = object: View.OnClickListener {
            override fun onClick(view: View) {
                this@BasicFragment.onToobarClick(view)
            }

        }
        mTitlebar?.mTextView?.setOnClickListener(listener)
        mTitlebar?.mBackView?.setOnClickListener(listener)
        mTitlebar?.mSettingView?.setOnClickListener(listener)
    }

    /**
     * 子类覆盖以处理标题栏点击, 默认返回true
     */
    open fun onToobarClick(view: View): Boolean {
        return true
    }

    /**
     * The fragment's root view; throws while there is none (before onCreateView or after
     * onDestroyView).
     */
    fun requireView(): View {
        // The elvis operator turns a missing view into an exception, so callers never get null.
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
