/*
 * Maps a row of bk_user for Room and carries two non-column companions, userExtra and userVip.
 * Both are marked @Ignore, so Room neither stores nor reads them. They start as default instances,
 * and the caller must fill them before isUserVip can report anything but false.
 */
package com.belnerel.bk.db.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.belnerel.bk.util.DateUtils

@Entity(tableName = "bk_user", indices = [Index(value = ["user_id"], unique = true)])
data class User(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "nickname")
    var nickname: String? = null,
    @ColumnInfo(name = "mobile")
    var mobile: String? = null,
    @ColumnInfo(name = "gender")
    var gender: String = "",
    @ColumnInfo(name = "icon")
    var icon: String? = null,
    @ColumnInfo(name = "location")
    var location: String = "",
    @ColumnInfo(name = "birthday")
    var birthday: String = "",
    @ColumnInfo(name = "register_type")
    var registerType: Int = 0,
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0,
    @ColumnInfo(name = "user_is_visitor")
    var userIsVisitor: Int = 0,
    @Ignore
    var userExtra: UserExtra = UserExtra(),
    @Ignore
    var userVip: UserVip = UserVip()
) {

    /**
     * The seeded guest row carries user_is_visitor 0, the value UserDao.getVisitorUser looks for.
     */
    fun userIsVisitor(): Boolean {
        return userIsVisitor == 0
    }

    /**
     * A VIP row counts while its end time has not passed.
     */
    fun isUserVip(): Boolean {
        // endTime and formatNow() are compared as strings, so the check orders by time only when
        // both share a layout whose text order follows time order. An endTime equal to now still
        // counts. With the default UserVip, vipType is 0 and the result is false.
        return userVip.vipType != 0 && userVip.endTime >= DateUtils.formatNow()
    }
}
