/*
 * Holds one row of bk_group for Room, a group name with an admin id, and makes it a Parcelable.
 * writeToParcel and the Parcel constructor must walk the seven fields in the same order: five
 * strings, then version as a long and operatorType as an int.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bk_group")
data class Group(
    @PrimaryKey
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "group_name")
    var groupName: String = "",
    @ColumnInfo(name = "admin_id")
    var adminId: String = "",
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "version")
    var version: Long = 0,
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    /**
     * Each readString()!! on the reading side throws if the matching string here is null, and
     * these non-null properties rule that out.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(groupName)
        parcel.writeString(adminId)
        parcel.writeString(addTime)
        parcel.writeString(updateTime)
        parcel.writeLong(version)
        parcel.writeInt(operatorType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel): Group {
            return Group(parcel)
        }

        /**
         * Used when a Parcel holds an array of groups: the slots start null and createFromParcel
         * fills them one by one.
         */
        override fun newArray(size: Int): Array<Group?> {
            return arrayOfNulls(size)
        }
    }
}
