/*
 * A deleted book set with everything removed along with it: its books, their trades, its projects
 * and the recycle bin entry; each field defaults to null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade

class BookSetDeleteResult {
    //账套
    var bookSet: BookSet? = null

    //账套中的账本
    var bookList: List<Book>? = null

    //账本中的账单
    var tradeList: List<Trade>? = null

    //账套中的项目
    var projectList: List<Project>? = null

    //回收站记录
    var recycleBin: RecycleBin? = null
}
