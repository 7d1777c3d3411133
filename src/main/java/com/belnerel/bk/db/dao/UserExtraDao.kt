package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.UserExtra
import io.reactivex.Single

@Dao
abstract class UserExtraDao {

    @Insert
    abstract fun insert(userExtra: UserExtra)

    @Update
    abstract fun update(userExtra: UserExtra)

    @Query("select * from bk_user_extra where user_id = :userId")
    abstract fun getUserExtra(userId: String): UserExtra?

    /**
     * Writes the row when subscribed and emits true; an error goes to onError.
     */
    fun updateUserExtra(userExtra: UserExtra): Single<Boolean> = Single.create<Boolean> {
        update(userExtra)
        it.onSuccess(true)
    }
}
