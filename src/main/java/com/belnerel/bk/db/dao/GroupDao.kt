/*
 * Room DAO for bk_group: writes whole Group rows and reads them back, treating any row with
 * operator_type 2 as absent in its lookups.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.Group
import io.reactivex.Single

@Dao
abstract class GroupDao {

    @Insert
    abstract fun insert(group:Group)

    @Update
    abstract fun update(group:Group)

    @Query("select * from bk_group where group_id = :groupId and operator_type != 2")
    abstract fun getGroupById(groupId: String): Group

    /**
     * The groups in which the user has a live member row.
     */
    @Query("select g.* from bk_group g inner join bk_group_member_new m on g.group_id = m.group_id where m.member_id = :userId and m.operator_type != 2 and g.operator_type != 2 order by g.add_time")
    abstract fun getCurrUserGroups(userId: String): Single<List<Group>>
}
