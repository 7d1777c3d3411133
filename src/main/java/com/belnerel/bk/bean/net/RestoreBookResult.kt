/*
 * A book brought back from the recycle bin, with its restored trades and the bin entry; all three
 * are nullable.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade

class RestoreBookResult {
    //恢复的账本
    var book: Book? = null

    //恢复的账单
    var tradeList: List<Trade>? = null

    //回收站记录
    var recycleBin: RecycleBin? = null
}
