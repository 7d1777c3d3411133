package com.belnerel.bk.page

import com.belnerel.bk.bean.db.TradeItemData

/**
 * Newest first, as the ledgers list trades: by date, then by add time.
 */
internal class TradeItemComparator : Comparator<TradeItemData> {
    override fun compare(o1: TradeItemData, o2: TradeItemData): Int {
        val byDate = compareValues(o2.date, o1.date)
        return if (byDate != 0) byDate else compareValues(o2.addTime, o1.addTime)
    }
}
