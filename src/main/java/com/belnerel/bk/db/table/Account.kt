/*
 * Maps one row of bk_account, keyed by id; account_id is a separate column with no unique index,
 * so two rows may share it. Every column but memo is non-null in Kotlin, so Room declares it NOT
 * NULL, and the empty-string and zero defaults let a row be built with no arguments.
 */
package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bk_account")
data class Account(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = "",
    @ColumnInfo(name = "account_id")
    var accountId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "memo")
    var memo: String? = null,
    @ColumnInfo(name = "account_type_id")
    var accountTypeId: String = "",
    @ColumnInfo(name = "account_type_icon")
    var accountTypeIcon: String = "",
    @ColumnInfo(name = "account_type_name")
    var accountTypeName: String = "",
    @ColumnInfo(name = "order_num")
    var orderNum: Int = 0,
    @ColumnInfo(name = "type")
    var type: Int = 0,
    @ColumnInfo(name = "bill_day")
    var billDay: Int = 0,
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "version")
    var version: Long = 0,
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
)
