package com.belnerel.bk.adapter

import com.belnerel.bk.bean.db.BarViewListData
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Row of BarViewListAdapter: type 0 is a title row, type 1 a bar with its data.
 */
data class BarViewListItem(
    private val type: Int,
    val title: String? = null,
    val data: BarViewListData? = null
) : MultiItemEntity {

    override fun getItemType(): Int = type
}
