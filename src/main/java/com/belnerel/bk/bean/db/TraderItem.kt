/*
 * Immutable pair of a trader id and name, both required.
 */
package com.belnerel.bk.bean.db

data class TraderItem(
    val traderId: String,
    val traderName: String
)
