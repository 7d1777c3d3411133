/*
 * Wraps a date header or an inventory record as one adapter row; getItemType returns the stored
 * type.
 */
package com.belnerel.bk.bean.db

import com.chad.library.adapter.base.entity.MultiItemEntity

data class InventoryRecordListItem(
    val type: Int = 0,
    val data: InventoryRecordData? = null,
    val date: String? = null
) : MultiItemEntity {
    override fun getItemType(): Int = type

    companion object{
        const val TYPE_DATE = 0
        const val TYPE_DATA = 1
    }
}
