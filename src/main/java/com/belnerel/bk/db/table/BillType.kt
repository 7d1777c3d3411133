/*
 * Maps one row of bk_bill_type keyed by bill_id. BillTypeDao reads rows by user and book, skips
 * operator_type 2 and sorts by order_num, which saveBtOrder rewrites to each row's position in the
 * list.
 */
package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on bill_id repeats the uniqueness its primary key already gives.
 */
@Entity(tableName = "bk_bill_type", indices = [Index(value = ["bill_id"], unique = true)])
data class BillType(
    @PrimaryKey
    @ColumnInfo(name = "bill_id")
    var billId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "icon")
    var icon: String = "",
    @ColumnInfo(name = "color")
    var color: String = "",
    @ColumnInfo(name = "type")
    var type: Int = 0,
    @ColumnInfo(name = "order_num")
    var orderNum: Int = 0,
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "book_id")
    var bookId: String = "",
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "version")
    var version: Long = 0,
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
)
