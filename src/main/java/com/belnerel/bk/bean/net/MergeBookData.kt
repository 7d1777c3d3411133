/*
 * Bundles book, trade and bill type lists with a user extra record; each field defaults to null
 * when absent.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.UserExtra

data class MergeBookData(
    val bookList: List<Book>? = null,
    val tradeList: List<Trade>? = null,
    val billTypeList: List<BillType>? = null,
    val userExtra: UserExtra? = null
)
