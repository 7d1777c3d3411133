package com.belnerel.bk.bean.db

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A trade list row: a date header (type 0, date set) or a trade (type 1, or 2 for a day's last
 * trade; data set).
 */
class TradeListData<T>(
    val data: T?,
    val date: String?,
    private val type: Int
) : MultiItemEntity {

    override fun getItemType(): Int = type
}
