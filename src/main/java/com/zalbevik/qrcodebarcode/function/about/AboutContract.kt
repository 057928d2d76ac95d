/*
 * Declares the about screen's view and presenter roles for the MVP base classes.
 */
package com.zalbevik.qrcodebarcode.function.about

import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter

interface AboutContract {
    interface AboutView: BaseView
    interface AboutPresenter: Presenter<AboutView>
}
