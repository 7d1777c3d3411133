/*
 * Shows text entries in a recycler view, one inflated row each, styled by the entry's type;
 * replaceData swaps the whole list and redraws every row.
 */
package com.belnerel.bk.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.belnerel.bk.bean.db.TextData
import com.shengyi.bk.R

class TextItemAdapter(private val context: Context) :
    RecyclerView.Adapter<TextItemAdapter.TextViewHolder>() {

    /**
     * Kept as an own copy of the list, so later edits to the caller's list show only after
     * replaceData runs again.
     */
    private val items = ArrayList<TextData>()

    fun replaceData(dataList: ArrayList<TextData>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the text type gives each type its own view pool, although all types inflate
        // the same layout.
        return items[position].textType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.view_text_item,
            parent,
            false
        )
        return TextViewHolder(v)
    }

    /**
     * Style is set again on every bind; a type outside 0 to 3 only gets its text and keeps the
     * layout's own styling.
     */
    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.textView.text = items[position].textContent
        // the view type is the item's text type
        when (getItemViewType(position)) {
            // Type 0 is a bold heading at 26 sp; types 1, 2 and 3 are monospace at 13, 18 and 15
            // sp.
            0 -> {
                holder.textView.typeface = Typeface.DEFAULT_BOLD
                holder.textView.textSize = 26f
                holder.textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
            }
            1 -> {
                holder.textView.typeface = Typeface.MONOSPACE
                holder.textView.textSize = 13f
                holder.textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
            }
            2 -> {
                holder.textView.typeface = Typeface.MONOSPACE
                holder.textView.textSize = 18f
                holder.textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
            }
            3 -> {
                holder.textView.typeface = Typeface.MONOSPACE
                holder.textView.textSize = 15f
                holder.textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
            }
        }
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text)
    }
}
