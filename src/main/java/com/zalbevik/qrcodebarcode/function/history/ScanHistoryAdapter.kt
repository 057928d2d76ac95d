/*
 * Binds each ScanResult to a row, showing an icon and label chosen from its type string and a time
 * text from its timestamp, and forwards taps and long presses to one registered
 * OnItemClickListener. The adapter reads the list it was given without copying it, so the owner's
 * changes appear after a notify call. Taps share one throttle held in lastClickTime across all
 * rows, while long presses are not throttled.
 */
package com.zalbevik.qrcodebarcode.function.history

import android.content.Context
import android.support.annotation.NonNull
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.bean.ScanResult
import com.google.zxing.client.result.ParsedResultType
import com.renrazo.global.util.DateUtil
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.abs

class ScanHistoryAdapter(private val mContext: Context, private val mDatas: List<ScanResult>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One timestamp for the whole adapter, so a tap on any row blocks taps on every row for
     * clickInterval.
     */
    private var lastClickTime = 0L
    private val clickInterval = 1000L
    /**
     * Stays null until setOnItemClickListener is called, and clicks before then are ignored.
     */
    private var listener: OnItemClickListener? =null

    fun setOnItemClickListener(@NonNull listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(mContext, R.layout.item_scan_history, null)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val result = mDatas[position]
        if (holder is ItemViewHolder) {
            // The type decides both the icon and the label, and any type outside the five listed
            // branches gets the text icon and label.
            when (result.type) {
                "OneD" -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_history_bar_code)
                    holder.itemView.findViewById<TextView>(R.id.tv_type_name).setText(R.string.bar_code)
                }
                ParsedResultType.URI.name -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_history_link)
                    holder.itemView.findViewById<TextView>(R.id.tv_type_name).setText(R.string.link)
                }
                ParsedResultType.TEL.name -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_history_number)
                    holder.itemView.findViewById<TextView>(R.id.tv_type_name).setText(R.string.tel)
                }
                ParsedResultType.ADDRESSBOOK.name -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_history_contact)
                    holder.itemView.findViewById<TextView>(R.id.tv_type_name).setText(R.string.contacts)
                }
                ParsedResultType.EMAIL_ADDRESS.name -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_history_email)
                    holder.itemView.findViewById<TextView>(R.id.tv_type_name).setText(R.string.email)
                }
                else -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.icon_history_txt)
                    holder.itemView.findViewById<TextView>(R.id.tv_type_name).setText(R.string.txt)
                }
            }
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = DateUtil.formatRelative(result.timestamp)
            // A new listener is set on every bind and captures that bind's result and position.
            holder.itemView.setOnClickListener {
                // Example: if the last accepted tap was at 10000 ms, a tap at 10800 gives 800 and
                // is ignored, while one at 11001 gives 1001 and is accepted. abs also treats a
                // clock that moved backwards by its distance.
                if (abs(System.currentTimeMillis() - lastClickTime) > clickInterval) {
                    lastClickTime = System.currentTimeMillis()
                    listener?.onItemClick(result, position)
                }
            }
            holder.itemView.setOnLongClickListener {
                listener?.onItemLongClick(result, position)
                // Returning true consumes the long press so it is not also handled as a tap.
                true
            }
        }

    }

    /**
     * A plain holder, so the row's views are looked up by id on every bind.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Implemented by ScanHistoryActivity, which opens the record on a tap and asks to delete it on
     * a long press.
     */
    interface OnItemClickListener {
        fun onItemClick(result: ScanResult, position: Int)
        fun onItemLongClick(result: ScanResult, position: Int)
    }
}
