/*
 * Loads the current user by reading the user id stored under SP_KEY_USER_ID through SPUtils and
 * looking that id up through the database's user DAO. Rows with operator_type 2 are skipped.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.blankj.utilcode.util.SPUtils
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.User

@Dao
abstract class UserDao {
    @Insert
    abstract fun insert(user: User)

    @Update
    abstract fun update(user: User)

    fun getCurrUser(): User {
        val userId = SPUtils.getInstance().getString("SP_KEY_USER_ID")
        val dao = BkDb.getInstance().userDao()
        return dao.getUserById(userId)
    }

    @Query("select * from bk_user where user_id = :userId and operator_type != 2")
    abstract fun getUserById(userId: String): User

    /**
     * Filters on user_is_visitor = 0 and returns null when no such row exists.
     */
    @Query("select * from bk_user where user_is_visitor = 0 and operator_type != 2")
    abstract fun getVisitorUser(): User?
}
