package com.belnerel.bk.bean.db

import androidx.room.ColumnInfo

/**
 * A project's net money in the books of one book type.
 */
class ProjectTotalData {
    @ColumnInfo(name = "total_money")
    var totalMoney: Double = 0.0

    @ColumnInfo(name = "book_type_id")
    var bookTypeId: String = ""
}
