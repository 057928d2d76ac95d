/*
 * Shows the about screen. initView sets the title, fills the version label from AppUtil and routes
 * three clickable rows to this activity's onClick. That handler opens the privacy document or the
 * app's market page. The activity acts as its own view and supplies no presenter, so all of its
 * behaviour lives here. Other screens open it through the companion start method.
 */
package com.zalbevik.qrcodebarcode.function.about

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbevik.qrcodebarcode.R
import com.renrazo.global.base.BasicActivity
import com.renrazo.global.util.AppUtil
import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter

class AboutUsActivity: BasicActivity<BaseView, Presenter<AboutContract.AboutView>>(),
        View.OnClickListener, AboutContract.AboutView {

    override fun initPresentView(): BaseView {
        return getView()
    }

    override fun initPresenter(): Presenter<AboutContract.AboutView>? {
        return getPresenter()
    }

    fun getView(): AboutContract.AboutView {
        return this
    }

    /**
     * Returns null, so initPresenter leaves the base activity without a presenter.
     */
    fun getPresenter(): AboutContract.AboutPresenter? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
    }

    override fun initView() {
        setTitle(R.string.aboutus_title)

        val versionTv = findViewById<TextView>(R.id.tv_version)
        versionTv.text = AppUtil.getVersionName(this)

        val followUs = findViewById<LinearLayout>(R.id.ll_followus)
        followUs.setOnClickListener(this)
        val aboutUs = findViewById<LinearLayout>(R.id.ll_aboutus)
        aboutUs.setOnClickListener(this)
        val privacy = findViewById<TextView>(R.id.tv_privacy)
        privacy.setOnClickListener(this)
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_privacy -> AppUtil.openUrl("https://docs.google.com/document/d/example-privacy-policy/edit")
            R.id.ll_aboutus -> {
            }
            R.id.ll_followus -> {
                // Appending this app's package name to the string resource makes the market link
                // point at the app's own listing.
                val url = resources.getString(R.string.google_market_app_link) + packageName
                AppUtil.openMarket(this, url, true)
            }
        }
    }

}
