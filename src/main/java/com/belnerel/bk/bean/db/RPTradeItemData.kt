package com.belnerel.bk.bean.db

/**
 * A receivable or payable with what has been settled on it.
 */
class RPTradeItemData(
    val tid: TradeItemData,
    val backMoney: Double
)
