/*
 * Shows a non-cancellable leave-confirmation dialog whose button counts down from 3 and calls
 * leaveCallback either when tapped or when the countdown runs out. CountdownHandler ticks once a
 * second, rewriting the button text and rescheduling itself until it fires the callback. Tapping
 * the button or dismissing the dialog removes the pending tick, so the callback is not also fired
 * by the timer.
 */
package com.zalbevik.qrcodebarcode.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.zalbevik.qrcodebarcode.R
import java.lang.ref.SoftReference

/**
 * 离开确认框
 */
class LeaveDialog(private val context: Context, private val leaveCallback: (Unit) -> Unit)
    : Dialog(context, R.style.CommonDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_leave, null)
        // Outside touches and back presses cannot close it, so the dialog only goes away through
        // the button or a dismiss call from outside.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val tvBtn = view.findViewById<TextView>(R.id.tvBtn)
        tvBtn.text = String.format(context.getString(R.string.leave), "3")

        val handler = CountdownHandler(context, tvBtn, leaveCallback)
        // The text reads 3, then 2, 1 and 0 at one-second ticks, and the callback fires on the
        // following tick, about four seconds after onCreate.
        handler.sendEmptyMessageDelayed(0, 1000)

        tvBtn.setOnClickListener {
            // The countdown stops, so it doesn't call back a second time.
            handler.removeMessages(0)
            leaveCallback(Unit)
        }
        // Without this, a tick still queued after dismissal would keep updating the text and later
        // call leaveCallback.
        setOnDismissListener { handler.removeMessages(0) }

        setContentView(view)
    }

    /**
     * Each tick uses what == 0; message 0 is both the one scheduled and the one removed by the
     * dialog.
     */
    class CountdownHandler(context: Context, textView: TextView, private val callback: (Unit) -> Unit): Handler() {
        private var textViewRef = SoftReference(textView)
        private var contextRef = SoftReference(context)
        private var remaining = 3

        override fun handleMessage(msg: Message?) {
            if (msg?.what == 0) {
                // If the context has been collected, the tick returns without rescheduling, so the
                // countdown stops without calling back.
                val context = contextRef.get() ?: return
                if (remaining > 0) {
                    remaining --
                    val textView = textViewRef.get()
                    textView?.text = String.format(context.getString(R.string.leave), remaining.toString())
                    sendEmptyMessageDelayed(0, 1000)
                } else {
                    callback(Unit)
                }
            }
        }

    }
}
