/*
 * Lists the QR-code content types in a RecyclerView with one selected row. selectedPosition
 * decides which row binds its selected icon and isSelected state. A click moves the selection,
 * rebinds the rows, then reports the tapped type to typeSelectedListener.
 */
package com.zalbevik.qrcodebarcode.function.generate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.function.generate.model.GenerateType

class GenerateTypeAdapter(private val context: Context, private var types: List<GenerateType>, var selectedPosition: Int = 0): RecyclerView.Adapter<GenerateTypeAdapter.ViewHolder>() {

    /**
     * Set by the host screen; while it is null, a click still moves the highlight but reports
     * nothing.
     */
    var typeSelectedListener: ((GenerateType.Type) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            ViewHolder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_generate_type, parent, false))

    override fun getItemCount(): Int = types.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val generateType = types[position]
        viewHolder.itemView.findViewById<TextView>(R.id.typeName).text = generateType.name
        if (position == selectedPosition) {
            viewHolder.itemView.findViewById<ImageView>(R.id.typeIcon).setImageResource(generateType.selectedIconId)
            viewHolder.itemView.findViewById<ImageView>(R.id.typeIcon).isSelected = true

        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.typeIcon).setImageResource(generateType.unselectedIconId)
            viewHolder.itemView.findViewById<ImageView>(R.id.typeIcon).isSelected = false
        }
        viewHolder.itemView.setOnClickListener {
            // The lambda captures the bound position. notifyDataSetChanged rebinds every row so
            // the old selection loses its highlight: tapping row 2 while row 0 is selected redraws
            // both rows.
            selectedPosition = position
            notifyDataSetChanged()
            typeSelectedListener?.invoke(generateType.type)
        }
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
}
