/*
 * Pairs an optional warehouse with a row kind for a multi-type list; getItemType throws if the
 * kind is null.
 */
package com.belnerel.bk.adapter

import com.belnerel.bk.bean.db.ItemType
import com.belnerel.bk.db.table.Warehouse
import com.chad.library.adapter.base.entity.MultiItemEntity

data class WarehouseSelItem(val warehouse: Warehouse?, val type: ItemType?) : MultiItemEntity {

    override fun getItemType(): Int {
        return type!!.type
    }
}
