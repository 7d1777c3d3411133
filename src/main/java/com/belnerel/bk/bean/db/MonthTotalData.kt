package com.belnerel.bk.bean.db

/**
 * One month of an account: the month's first date and the money flowing in and out.
 */
data class MonthTotalData(
    var month: String = "",
    var tradeIn: Double = 0.0,
    var tradeOut: Double = 0.0
)
