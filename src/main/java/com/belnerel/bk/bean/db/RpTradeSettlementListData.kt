/*
 * Pairs a generic payload with a date and optional account details.
 */
package com.belnerel.bk.bean.db

data class RpTradeSettlementListData<T>(
    val data: T? = null,
    var date: String = "",
    var accountId: String? = null,
    var accountName: String? = null
)
