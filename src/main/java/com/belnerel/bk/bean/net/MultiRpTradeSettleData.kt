/*
 * Holds two lists of Trade rows, tradeList and settleTradeList, each empty by default.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Trade

data class MultiRpTradeSettleData(
    val tradeList: List<Trade> = ArrayList(),
    val settleTradeList: List<Trade> = ArrayList()
)
