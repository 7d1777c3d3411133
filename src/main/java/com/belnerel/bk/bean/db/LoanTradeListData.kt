package com.belnerel.bk.bean.db

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A loan's trade list row: a date header (type 1, date set) or a trade (type 2, data set).
 */
class LoanTradeListData(
    val data: TradeItemData?,
    val date: String?,
    private val type: Int
) : MultiItemEntity {

    override fun getItemType(): Int = type
}
