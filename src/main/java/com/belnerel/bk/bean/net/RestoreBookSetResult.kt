/*
 * A book set brought back from the recycle bin together with its books, trades and projects, and
 * the bin entry; every field defaults to null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade

class RestoreBookSetResult {
    //恢复的账套
    var bookSet: BookSet? = null

    //恢复的账本
    var bookList: List<Book>? = null

    //恢复的账单
    var tradeList: List<Trade>? = null

    //恢复的项目
    var projectList: List<Project>? = null

    //回收站记录
    var recycleBin: RecycleBin? = null
}
