/*
 * Lists warehouses for multiple selection, with a head row that selects or clears all of them and
 * data rows that each toggle one warehouse. The chosen warehouses are kept in selectedWarehouses,
 * and every click calls notifyDataSetChanged, so the head and each row rebind their tick icons
 * from that list.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.ImageView
import com.belnerel.bk.bean.db.ItemType
import com.belnerel.bk.db.table.Warehouse
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class WarehouseSelListAdapter
    : BaseMultiItemQuickAdapter<WarehouseSelItem, BaseViewHolder>(null) {

    private val allWarehouses = mutableListOf<Warehouse>()
    private val selectedWarehouses = mutableListOf<Warehouse>()

    init {
        addItemType(ItemType.TYPE_HEAD.type, R.layout.view_pop_sel_warehouse_list_head)
        addItemType(ItemType.TYPE_DATA.type, R.layout.view_pop_sel_warehouse_list_item)
    }

    private fun convertHead(holder: BaseViewHolder) {
        // All-selected is judged by count alone, by comparing the sizes of the two lists.
        val selectAll = selectedWarehouses.size == allWarehouses.size
        holder.getView<ImageView>(R.id.ic_sel)
            .setImageResource(
                if (selectAll) R.drawable.ic_mutil_sel_yes
                else R.drawable.ic_mutil_sel_not
            )
        // selectAll is captured at bind time; this holds because each click rebinds every row with
        // a fresh value.
        holder.itemView.setOnClickListener {
            if (selectAll) {
                selectedWarehouses.clear()
                notifyDataSetChanged()
            } else {
                selectedWarehouses.clear()
                selectedWarehouses.addAll(allWarehouses)
                notifyDataSetChanged()
            }
        }
    }

    private fun convertData(holder: BaseViewHolder, item: WarehouseSelItem) {
        holder.setText(R.id.name, item.warehouse!!.name)
        // Membership uses Warehouse equality, so contains and remove match by equals rather than
        // by position.
        val selectItem = selectedWarehouses.contains(item.warehouse)
        holder.getView<ImageView>(R.id.ic_sel)
            .setImageResource(
                if (selectItem) R.drawable.ic_mutil_sel_yes
                else R.drawable.ic_mutil_sel_not
            )
        holder.itemView.setOnClickListener {
            if (selectItem) {
                selectedWarehouses.remove(item.warehouse)
                notifyDataSetChanged()
            } else {
                selectedWarehouses.add(item.warehouse!!)
                notifyDataSetChanged()
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: WarehouseSelItem) {
        // Rows of any other ItemType bind nothing.
        when(item.type) {
            ItemType.TYPE_HEAD -> convertHead(holder)
            ItemType.TYPE_DATA -> convertData(holder, item)
            else -> {}
        }
    }

}
