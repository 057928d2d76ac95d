/*
 * Lists stored scan results newest first, opens a tapped record in ScanResultActivity, deletes a
 * record after a confirmed long press, and reports page events to AnalyticsTracker. The results
 * list is handed to ScanHistoryAdapter by reference, so this activity changes it in place and then
 * calls notifyDataSetChanged to redraw the rows. initData relies on the adapter that initView
 * installs to show the loaded rows. When the result screen returns RESULT_OK for request code 3,
 * this activity returns RESULT_OK to its own caller and closes.
 */
package com.zalbevik.qrcodebarcode.function.history

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalbevik.qrcodebarcode.LeApplication
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.analytics.AnalyticsEvent
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker
import com.zalbevik.qrcodebarcode.bean.ScanResult
import com.zalbevik.qrcodebarcode.db.ScanResultDao
import com.zalbevik.qrcodebarcode.function.result.ScanResultActivity
import com.zalbevik.qrcodebarcode.view.NormalDialog
import com.google.zxing.client.result.ParsedResultType
import com.renrazo.global.base.BasicActivity

class ScanHistoryActivity : BasicActivity<ScanHistoryContract.ScanHistoryView, ScanHistoryContract.ScanHistoryPresenter>(), ScanHistoryAdapter.OnItemClickListener, ScanHistoryContract.ScanHistoryView {

    /**
     * Backing list that the adapter also holds; additions and removals become visible only after
     * notifyDataSetChanged.
     */
    private val results = mutableListOf<ScanResult>()

    /**
     * No presenter is created, so the DAO and analytics calls are made straight from this view.
     */
    override fun initPresenter(): ScanHistoryContract.ScanHistoryPresenter? {
        return null
    }

    override fun initPresentView(): ScanHistoryContract.ScanHistoryView {
        return this
    }

    override fun getLayoutId(): Int = R.layout.activity_scan_history

    override fun initView() {
        setTitle(R.string.scan_history_title)
        findViewById<RecyclerView>(R.id.rv_history).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_history).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The adapter receives this same list object, not a snapshot, which lets initData and the
        // delete path update it.
        val adapter = ScanHistoryAdapter(this, results)
        adapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rv_history).adapter = adapter
    }

    override fun initData() {
        // records sorted by timestamp
        val storedResults = LeApplication.getDaoSession().scanResultDao.queryBuilder()
                .orderDesc(ScanResultDao.Properties.Timestamp)
                .list()

        // An empty query adds nothing and skips the refresh, leaving the list empty.
        if (storedResults.isNotEmpty()) {
            results.addAll(storedResults)
            findViewById<RecyclerView>(R.id.rv_history).adapter?.notifyDataSetChanged()
        }
        // The page-show event is sent whether or not any records were found.
        AnalyticsTracker.getInstance().track("historyPage_show")
    }

    override fun onItemClick(result: ScanResult, position: Int) {
        // The record id is passed so the result screen can load it, and request code 3 must match
        // the check in onActivityResult.
        ScanResultActivity.LAUNCHER.startForResult(this, result.id, 3, ScanResultActivity.LAUNCHER.getSourceShare())
        // The type string is matched against "OneD" and ParsedResultType enum names, the same
        // branches the adapter uses for icons; for example "TEL" takes the TEL branch, and any
        // unlisted type falls to the else value.
        when (result.type) {
            "OneD" -> AnalyticsTracker.getInstance().track("historyPage_click", AnalyticsEvent("historyPage_click", 6))
            ParsedResultType.URI.name -> AnalyticsTracker.getInstance().track("historyPage_click", AnalyticsEvent("historyPage_click", 1))
            ParsedResultType.TEL.name -> AnalyticsTracker.getInstance().track("historyPage_click", AnalyticsEvent("historyPage_click", 2))
            ParsedResultType.ADDRESSBOOK.name -> AnalyticsTracker.getInstance().track("historyPage_click", AnalyticsEvent("historyPage_click", 3))
            ParsedResultType.EMAIL_ADDRESS.name -> AnalyticsTracker.getInstance().track("historyPage_click", AnalyticsEvent("historyPage_click", 5))
            else -> AnalyticsTracker.getInstance().track("historyPage_click", AnalyticsEvent("historyPage_click", 4))
        }
    }

    /**
     * The long press only opens a confirmation dialog, and nothing is removed unless the positive
     * button is pressed.
     */
    override fun onItemLongClick(result: ScanResult, position: Int) {
        AnalyticsTracker.getInstance().track("historyPage_delete_click")
        val dialog = NormalDialog(this)
        dialog.setNegativeText(R.string.cancel)
        dialog.setPositiveText(R.string.confirm)
        dialog.setMessage(R.string.confirm_to_delete_record)
        dialog.setOnDialogListener(object : NormalDialog.OnDialogClickListener {
            override fun onNegativeClick() {
                dialog.dismiss()
                AnalyticsTracker.getInstance().track("historyPage_delete_cancel")
            }

            // The row is deleted from the database first, then from the in-memory list, and then
            // the adapter is redrawn so both stay in step.
            override fun onPositiveClick() {
                dialog.dismiss()
                LeApplication.getDaoSession().scanResultDao.delete(result)
                results.remove(result)
                findViewById<RecyclerView>(R.id.rv_history).adapter?.notifyDataSetChanged()
                AnalyticsTracker.getInstance().track("historyPage_delete_confirm")
            }
        })
        dialog.show()
        AnalyticsTracker.getInstance().track("historyPage_delete_show")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a success from the result screen opened with request code 3 closes the history
        // page; other results keep it open.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * reqCodeHis is the caller's own request code, and the caller receives RESULT_OK when a
         * viewed result finished with success.
         */
        fun start(context: Activity, reqCodeHis: Int) {
            val intent = Intent(context, ScanHistoryActivity::class.java)
            context.startActivityForResult(intent, reqCodeHis)
        }
    }
}
