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
    abstract fun updateRow(userExtra: UserExtra)

    /**
     * Writes a copy from the server (a switch, the legacy-book merge, a sync). The PIN and the
     * fingerprint switch are local only and never come back from the server, so the stored row's
     * stay.
     */
    fun update(userExtra: UserExtra) {
        getUserExtra(userExtra.userId)?.let {
            userExtra.digitalPwd = it.digitalPwd
            userExtra.openFingerprintPwd = it.openFingerprintPwd
        }
        updateRow(userExtra)
    }

    @Query("select * from bk_user_extra where user_id = :userId")
    abstract fun getUserExtra(userId: String): UserExtra?

    /**
     * Writes the row when subscribed and emits true; an error goes to onError.
     */
    fun updateUserExtra(userExtra: UserExtra): Single<Boolean> = Single.create<Boolean> {
        updateRow(userExtra)
        it.onSuccess(true)
    }
}
