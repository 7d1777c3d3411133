/*
 * Holds a money amount and a back-money amount for a type, with type defaulting to -1.
 */
package com.belnerel.bk.bean.db

data class TotalTypeMoney(var money: Double = 0.0, var type: Int = -1, var backMoney: Double = 0.0)
