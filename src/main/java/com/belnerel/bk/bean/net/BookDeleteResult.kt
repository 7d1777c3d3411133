/*
 * A deleted book with its trades and recycle bin entry; every field defaults to null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade

class BookDeleteResult {
    //账本
    var book: Book? = null

    //账本中的账单
    var tradeList: List<Trade>? = null

    //回收站记录
    var recycleBin: RecycleBin? = null
}
