/*
 * Pairs the result screen's presenter and view types, adding nothing to Presenter and BaseView.
 */
package com.zalbevik.qrcodebarcode.function.result

import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter

interface ResultContract {
    interface ResultPresenter : Presenter<ResultView>
    interface ResultView : BaseView
}
