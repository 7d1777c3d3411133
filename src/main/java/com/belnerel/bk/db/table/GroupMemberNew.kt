package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A group member with its bookkeeping right. The table is not part of BkDb's schema version 7:
 * BkDb creates it beside the Room tables when the database opens.
 */
@Entity(tableName = "bk_group_member_new")
data class GroupMemberNew(
    @PrimaryKey
    @ColumnInfo(name = "group_member_id")
    var groupMemberId: String = "",
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "member_id")
    var memberId: String = "",
    @ColumnInfo(name = "member_icon")
    var memberIcon: String? = null,
    @ColumnInfo(name = "member_name")
    var memberName: String? = null,
    @ColumnInfo(name = "has_bk_authority")
    var hasBkAuthority: Int = 0,
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "version")
    var version: Long = 0,
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
)
