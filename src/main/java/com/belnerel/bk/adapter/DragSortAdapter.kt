/*
 * Base adapter that keeps its entries in items and lets an ItemTouchHelper, built around this
 * adapter as an ItemDragListener, drive reordering and removal through move and removeItem. Each
 * change to items is followed by the matching RecyclerView notification. Subclasses bind the items
 * and may show extra cells beyond them.
 */
package com.belnerel.bk.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.view.drag.ChangeableViewHolder
import com.belnerel.bk.view.drag.ItemDragListener
import com.belnerel.bk.view.drag.ItemTouchCallback
import java.util.LinkedList

abstract class DragSortAdapter<T, VH : DragSortAdapter.DragSortViewHolder> : ItemDragListener, RecyclerView.Adapter<VH> {

    /**
     * Attached in the constructor to the RecyclerView passed in, so drag gestures on that list
     * reach move and removeItem.
     */
    private val touchHelper: ItemTouchHelper = ItemTouchHelper(ItemTouchCallback(this))
    protected val items: MutableList<T> = LinkedList()
    protected val context: Context

    constructor(recyclerView: RecyclerView) : super() {
        touchHelper.attachToRecyclerView(recyclerView)
        this.context = recyclerView.context
    }

    override fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Both positions are clamped to 0..size-1, so a drag onto a cell past the last item lands on
     * the last item. For example, with 5 items, move(1, 7) moves item 1 to index 4. The method
     * always returns true.
     */
    override fun move(fromPosition: Int, toPosition: Int): Boolean {
        val maxPos = items.size - 1
        var from = Math.max(0, Math.min(maxPos, fromPosition))
        var to = Math.max(0, Math.min(maxPos, toPosition))
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
        return true
    }

    open class DragSortViewHolder : RecyclerView.ViewHolder, ChangeableViewHolder {

        private val adapter: DragSortAdapter<*, *>

        constructor(adapter: DragSortAdapter<*, *>, itemView: View) : super(itemView) {
            this.adapter = adapter
        }

        /**
         * Redraws this holder's cell only while it is bound to a position. Any exception thrown by
         * notifyItemChanged is swallowed.
         */
        override fun notifyChanged() {
            if (adapterPosition >= 0) {
                try {
                    adapter.notifyItemChanged(adapterPosition)
                } catch (e: Exception) {
                }
            }
        }

    }

}
