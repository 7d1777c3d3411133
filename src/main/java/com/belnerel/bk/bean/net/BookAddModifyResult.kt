/*
 * A book, its bill types and a same-name flag; book and billTypeList stay null unless set.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book

class BookAddModifyResult {
    //账本
    var book: Book? = null

    //新账本的流水分类
    var billTypeList: List<BillType>? = null

    //同名账本已存在
    var hasSameNameBook: Boolean = false
}
