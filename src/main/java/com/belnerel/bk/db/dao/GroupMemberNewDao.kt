/*
 * Stores group members with their bookkeeping right in bk_group_member_new; both single-member
 * lookups return null when the member is absent or has operator_type 2.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.GroupMemberItem
import com.belnerel.bk.db.table.GroupMemberNew

/**
 * Members of a group with their bookkeeping right, in bk_group_member_new. BkDb hands out
 * GroupMemberNewDao_Impl itself, since the table lies outside the Room schema.
 */
@Dao
abstract class GroupMemberNewDao {

    /**
     * Throws on a second row with the same group_member_id, since that column is the primary key.
     */
    @Insert
    abstract fun insert(groupMemberNew: GroupMemberNew)

    @Update
    abstract fun update(groupMemberNew: GroupMemberNew)

    @Query("select * from bk_group_member_new where group_id = :groupId and member_id = :memberId and operator_type !=  2 ")
    abstract fun getGroupMember(groupId: String, memberId: String): GroupMemberNew?

    @Query("select * from bk_group_member_new where group_id = :groupId ")
    abstract fun getCurrGroupMembersIgnoreDelete(groupId: String): List<GroupMemberNew>

    /**
     * Runs the same query as getGroupMember.
     */
    @Query("select * from bk_group_member_new where group_id = :groupId and member_id = :memberId and operator_type !=  2 ")
    abstract fun getCurrGroupMember(groupId: String, memberId: String): GroupMemberNew?

    @Query("""select group_id,member_id,member_name,member_icon,has_bk_authority from bk_group_member_new 
        where group_id = :groupId and operator_type != 2
        order by add_time
        """)
    /**
     * Lists live members oldest first by add_time, compared as text.
     */
    abstract fun getGroupMemberList(groupId: String): List<GroupMemberItem>
}
