package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Update
import com.belnerel.bk.db.table.Group

/**
 * Both writes use Room's default conflict handling, so duplicate keys fail.
 */
@Dao
abstract class GroupDao {

    @Insert
    abstract fun insert(group:Group)

    @Update
    abstract fun update(group:Group)
}
