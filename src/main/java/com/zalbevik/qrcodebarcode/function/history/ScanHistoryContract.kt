/*
 * Declares the view and presenter types that ScanHistoryActivity passes to BasicActivity; neither
 * adds members.
 */
package com.zalbevik.qrcodebarcode.function.history

import com.renrazo.mvp.BaseView
import com.renrazo.mvp.Presenter

interface ScanHistoryContract {
    interface ScanHistoryView : BaseView

    interface ScanHistoryPresenter : Presenter<ScanHistoryView>
}
