package com.belnerel.bk.bean.db

/**
 * The money of one trade type (0 income, 1 expense).
 */
class TotalOutInMoney {
    var money: Double = 0.0

    var tradeType: Int = 0
}
