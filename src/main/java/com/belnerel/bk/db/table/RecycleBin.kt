/*
 * Maps a row of bk_recycle_bin for Room, pairing an int type with a type_id string alongside the
 * user and group ids. recycle_bin_id is the primary key and also has a unique index, so each id
 * appears once.
 */
package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "bk_recycle_bin", indices = [Index(value = ["recycle_bin_id"], unique = true)])
data class RecycleBin(
    @PrimaryKey
    @ColumnInfo(name = "recycle_bin_id")
    var recycleBinId: String = "",
    @ColumnInfo(name = "type")
    var type: Int = 0,
    @ColumnInfo(name = "type_id")
    var typeId: String = "",
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "version")
    var version: Long = 0,
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
)
