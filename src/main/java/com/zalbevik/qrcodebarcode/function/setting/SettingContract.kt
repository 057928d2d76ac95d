/*
 * Names the settings screen's presenter and view types, adding nothing to Presenter and BaseView.
 */
package com.zalbevik.qrcodebarcode.function.setting

import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter

interface SettingContract {
    interface SettingPresenter : Presenter<SettingView>
    interface SettingView : BaseView
}
