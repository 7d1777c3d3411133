package com.belnerel.bk.bean.db

/**
 * A trade list filter: typeId -1 shows all, 0 income or expense by name, other values the trade
 * type of that number.
 */
data class MoneyType(
    var typeId: Int,
    var typeName: String
)
