package com.belnerel.bk.bean.db

/**
 * One day of an account: the net money and the number of trades.
 */
data class DayTotalData(
    var date: String = "",
    var dayMoney: Double = 0.0,
    var tradeCount: Int = 0
)
