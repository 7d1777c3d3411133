package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Book

/**
 * type: 0 添加，1 修改，2 删除
 */
class BookEvent(val book: Book, val type: Int)
