package com.belnerel.bk.bean.db

import com.belnerel.bk.db.table.Trader
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A trader list row: a pinyin letter header (type 0) or a trader (type 1).
 */
class TraderData(
    val trader: Trader?,
    val pinyin: String?,
    private val type: Int
) : MultiItemEntity {

    override fun getItemType(): Int = type
}
