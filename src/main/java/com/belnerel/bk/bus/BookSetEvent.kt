package com.belnerel.bk.bus

import com.belnerel.bk.db.table.BookSet

/**
 * type: 0 添加，1 修改，2 删除
 */
class BookSetEvent(val bookSet: BookSet?, val type: Int)
