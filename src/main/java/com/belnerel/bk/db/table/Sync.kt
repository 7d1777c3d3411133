/*
 * Maps a row of bk_sync for Room, keyed by sync_id, recording a user id, a group id and syncTime
 * as a Long.
 */
package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bk_sync")
data class Sync(
    @PrimaryKey
    @ColumnInfo(name = "sync_id")
    var syncId: String = "",
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "sync_time")
    var syncTime: Long = 0
)
