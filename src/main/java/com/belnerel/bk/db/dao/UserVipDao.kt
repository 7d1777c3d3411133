/*
 * Looks up, inserts and updates a user's VIP row by user id; getUserVip returns null when the user
 * has none.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.UserVip

@Dao
abstract class UserVipDao {
    @Query("select * from bk_user_vip where user_id = :userId")
    abstract fun getUserVip(userId: String): UserVip?

    @Insert
    abstract fun insert(userVip: UserVip)

    @Update
    abstract fun update(userVip: UserVip)
}
