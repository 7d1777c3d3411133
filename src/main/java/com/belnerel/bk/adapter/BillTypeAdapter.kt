/*
 * Shows the bill types followed by one trailing manage cell, tracks which type is highlighted, and
 * stores the user's drag order. A click on a type reports it to the listener and highlights it,
 * and a click on the trailing cell reports onAddClicked. The holder's onAddClick callback switches
 * into edit mode. Switching back to normal mode writes the current item order on a worker thread
 * and redraws. setData rebuilds items from headItems followed by the given list, so every stored
 * position indexes that combined list.
 */
package com.belnerel.bk.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.view.BkImageView
import com.shengyi.bk.R

class BillTypeAdapter(recyclerView: RecyclerView) : DragSortAdapter<BillType, BillTypeAdapter.BillTypeViewHolder>(recyclerView) {

    private val headItems = ArrayList<BillType>(1)
    private var listener: BillTypeListener<BillType>? = null
    var mode: Int = MODE_NOR
        private set
    /**
     * Index into items of the highlighted type; -1 means no type is highlighted.
     */
    private var selectedPosition = -1

    @SuppressLint("CheckResult")
    private fun saveOrder() {
        // Writes the current order of items through the bill type DAO. The Int result is dropped
        // by OrderSavedConsumer, and any error is only logged by OrderSaveErrorConsumer.
        RxSchedulers.applyWorkerThreadSingle(
            BkDb.getInstance()
                .billTypeDao()
                .saveBtOrder(items))
            .subscribe(OrderSavedConsumer, OrderSaveErrorConsumer)
    }

    /**
     * Adds one cell after the items for the manage entry. For example, 5 types give 6 cells, and
     * position 5 is the manage cell.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int =
        if (position == items.size) TYPE_ITEM_ADD else TYPE_ITEM_NOR

    override fun onBindViewHolder(holder: BillTypeViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ITEM_NOR) {
            val item = items[position]

            holder.nameView.text = item.name
            // The selected cell shows its icon in white on the selected background. Other cells
            // reset the image state so that a recycled holder drops the selected look.
            if (selectedPosition == position) {
                holder.iconView.setImageState(BkImageView.ImageState().apply {
                    setIconName(item.icon)
                    setColor("#ffffff")
                })
                holder.iconView.setBackgroundResource(R.drawable.bg_bt_sel)
            } else {
                holder.iconView.resetImageState()
                holder.iconView.setImageName(item.icon)
                holder.iconView.setBackgroundResource(R.drawable.bg_bt_nor)
            }
        } else {
            // The trailing cell always shows this fixed label and settings icon, whatever the
            // mode.
            holder.nameView.text = "管理"
            holder.iconView.setImageName("bt_shezhi")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_bt_list_item, parent, false)
        val viewHolder = BillTypeViewHolder(this, view)
        viewHolder.itemView.setOnClickListener {
            // adapterPosition is NO_POSITION while the holder is being removed or waits for a
            // layout, so such clicks are dropped.
            val pos = viewHolder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            if (listener == null) {
                return@setOnClickListener
            }
            // A position equal to items.size is the trailing manage cell.
            if (pos == items.size) {
                listener?.onAddClicked()
            } else {
                listener?.also {
                    it.onSelected(items[pos])
                    // The position is stored after the listener has run. The full redraw clears
                    // the highlight from the previously selected cell.
                    selectedPosition = pos
                    notifyDataSetChanged()
                }
            }
        }
        return viewHolder
    }

    /**
     * Only resets the field and does not redraw, so the old highlight stays until the cells are
     * bound again.
     */
    fun clearSelection() {
        selectedPosition = -1
    }

    fun setMode(mode: Int) {
        if (this.mode == mode) {
            return
        }
        setModeAndRefresh(mode, -1)
    }

    /**
     * pos is the cell that started edit mode, and it is left out of the redraw. For example, pos 2
     * with 5 items refreshes 0..1 and then 3 cells from 3, which reaches the manage cell at 5. An
     * out-of-range pos redraws everything. Returning to MODE_NOR saves the order before redrawing.
     */
    fun setModeAndRefresh(mode: Int, pos: Int) {
        this.mode = mode
        if (mode == MODE_NOR) {
            saveOrder()
            notifyDataSetChanged()
        } else {
            if (pos in 0 until items.size) {
                notifyItemRangeChanged(0, pos)
                notifyItemRangeChanged(pos + 1, items.size - pos)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun setListener(listener: BillTypeListener<BillType>) {
        this.listener = listener
    }

    /**
     * A null or empty id clears the selection without redrawing. The first matching bill id wins.
     * If no id matches, the previous selection is kept, but the cells are still redrawn.
     */
    fun selectByBillId(billId: String?) {
        if (TextUtils.isEmpty(billId)) {
            selectedPosition = -1
            return
        }

        for (i in 0 until items.size) {
            if (items[i].billId == billId) {
                selectedPosition = i
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * A null list is ignored and the current items stay. selectedPosition is not reset here.
     */
    fun setData(list: List<BillType>?) {
        list ?: return
        items.clear()
        items.addAll(headItems)
        items.addAll(list)
        notifyDataSetChanged()
    }

    interface BillTypeListener<T> {
        fun onAddClicked()
        fun onSelected(item: T)
    }

    class BillTypeViewHolder(private val adapter: BillTypeAdapter, itemView: View) : DragSortAdapter.DragSortViewHolder(adapter, itemView) {
        val nameView: TextView = itemView.findViewById(R.id.bill_type_name)
        val iconView: BkImageView = itemView.findViewById(R.id.bt_icon)
        private val deleteView: ImageView = itemView.findViewById(R.id.bill_type_delete)

        /**
         * Passes its own position so that setModeAndRefresh leaves this cell out of the redraw.
         * Calls made while already in edit mode return early.
         */
        override fun onAddClick() {
            // 进入编辑模式
            if (adapter.mode == MODE_EDIT) {
                return
            }
            adapter.setModeAndRefresh(MODE_EDIT, adapterPosition)
        }
    }

    companion object {
        /**
         * View types: TYPE_ITEM_ADD marks the trailing manage cell.
         */
        const val TYPE_ITEM_NOR = 0
        const val TYPE_ITEM_ADD = 1

        /**
         * MODE_EDIT is entered through a holder's onAddClick. Leaving it through setMode or
         * setModeAndRefresh saves the order.
         */
        const val MODE_NOR = 0
        const val MODE_EDIT = 1
    }

}
