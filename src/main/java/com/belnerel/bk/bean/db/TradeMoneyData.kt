/*
 * Mutable holder for a trade id, amount, type code, optional type id and back money, all
 * defaulted.
 */
package com.belnerel.bk.bean.db

data class TradeMoneyData(
    var tradeId: String = "",
    var money: Double = 0.0,
    var type: Int = 0,
    var typeId: String? = null,
    var backMoney: Double = 0.0
)
