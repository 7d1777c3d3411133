/*
 * Maps a row of bk_group_member for Room, one member id in a group with an optional icon and name.
 * The primary key is group_id alone, so Room treats two rows with the same group_id as the same
 * entity.
 */
package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bk_group_member")
data class GroupMember(
    @PrimaryKey
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "member_id")
    var memberId: String = "",
    @ColumnInfo(name = "member_icon")
    var memberIcon: String? = null,
    @ColumnInfo(name = "member_name")
    var memberName: String? = null,
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "version")
    var version: Long = 0,
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
)
