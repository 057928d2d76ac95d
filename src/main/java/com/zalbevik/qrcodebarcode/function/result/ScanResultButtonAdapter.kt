/*
 * Feeds a list of ResultButton entries to a RecyclerView, one inflated item per button showing its
 * icon and name. Binding wires each item's clickable layout to the optional listener, which gets
 * the button and its list position. With a null listener, taps do nothing. The item count always
 * follows the size of the given list.
 */
package com.zalbevik.qrcodebarcode.function.result

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.zalbevik.qrcodebarcode.R

class ScanResultButtonAdapter(private val context: Context, private val buttons: List<ResultButton>, val listener: OnButtonClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with no parent, so the RecyclerView's layout params are not applied to the
        // item's root from the XML.
        val view = View.inflate(context, R.layout.item_scan_result_button, null)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return buttons.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resultButton = buttons[position]

        // Only ItemViewHolder is ever created here, so this branch handles every bind.
        when(holder){
            is ItemViewHolder ->{
                holder.itemView.findViewById<AppCompatImageView>(R.id.iv_button_icon).setImageResource(resultButton.icon)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_button_text).text = resultButton.name

                holder.itemView.findViewById<RelativeLayout>(R.id.ll_button).setOnClickListener {
                    // Reports the position captured when this item was bound, together with that
                    // position's button.
                    listener?.onButtonClick(resultButton, position)
                }
            }
        }
    }

    interface OnButtonClickListener {
        fun onButtonClick(button: ResultButton, position: Int)
    }

    /**
     * Plain holder; views are looked up by id on each bind rather than cached.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
