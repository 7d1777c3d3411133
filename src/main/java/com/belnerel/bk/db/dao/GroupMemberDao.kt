/*
 * Room DAO for bk_group_member: inserts and updates GroupMember rows and lists a user's
 * memberships, either as full rows through an RxJava Single or as bare group ids read
 * synchronously.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.GroupMember
import io.reactivex.Single

@Dao
abstract class GroupMemberDao {

    @Insert
    abstract fun insert(groupMember: GroupMember)

    @Query("select * from bk_group_member where member_id = :userId and operator_type != 2 ")
    abstract fun getUserGroups(userId:String):Single<List<GroupMember>>

    @Query("select group_id from bk_group_member where member_id = :userId and operator_type != 2 ")
    abstract fun getUserGroupIds(userId: String):List<String>

    @Update
    abstract fun update(groupMember: GroupMember)
}
