/*
 * Maps a row of bk_user_vip for Room, keyed by user_id so each user has at most one VIP row. It
 * holds vipType, start and end times as strings, and a hasReceive int. User.isUserVip reads
 * vipType and endTime from it.
 */
package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bk_user_vip")
data class UserVip(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "vip_type")
    var vipType: Int = 0,
    @ColumnInfo(name = "start_time")
    var startTime: String = "",
    @ColumnInfo(name = "end_time")
    var endTime: String = "",
    @ColumnInfo(name = "has_receive")
    var hasReceive: Int = 0,
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
)
