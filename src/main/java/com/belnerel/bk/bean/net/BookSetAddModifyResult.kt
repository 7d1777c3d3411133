/*
 * A book set with the books, bill types and default project created with it, plus a same-name
 * flag; each object field defaults to null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Project

class BookSetAddModifyResult {
    //账套
    var bookSet: BookSet? = null

    //新账套的账本
    var bookList: List<Book>? = null

    //新账本的流水分类
    var billTypeList: List<BillType>? = null

    //新账套的默认项目
    var project: Project? = null

    //同名账套已存在
    var hasSameNameBookSet: Boolean = false
}
