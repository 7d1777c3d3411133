/*
 * Records sync runs in bk_sync and reads back the greatest sync_time over every row a user stored
 * for a group, whatever the other columns hold.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.Sync

@Dao
abstract class SyncDao {

    @Insert
    abstract fun insert(sync: Sync)

    @Update
    abstract fun update(sync: Sync)

    /**
     * Null when the user has never synced in this group.
     */
    @Query("select max(sync_time) from bk_sync where user_id = :user_id and group_id = :group_id")
    abstract fun getLastSyncSucTime(user_id: String, group_id: String): Long?
}
