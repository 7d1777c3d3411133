/*
 * Holds one row of bk_project for Room, with a name, a state, a cover, an optional memo, an order
 * number and a book set id, and makes it Parcelable. writeToParcel and the Parcel constructor must
 * agree on all thirteen slots: readString()!! for non-null string properties, a plain readString()
 * for memo, and readInt for projectState and orderNum.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * project_id is both the primary key and a unique index, so a second row with the same id
 * conflicts on insert.
 */
@Entity(tableName = "bk_project", indices = [Index(value = ["project_id"], unique = true)])
data class Project(
    @PrimaryKey
    @ColumnInfo(name = "project_id")
    var projectId: String = "",
    @ColumnInfo(name = "project_name")
    var projectName: String = "",
    @ColumnInfo(name = "project_state")
    var projectState: Int = 0,
    @ColumnInfo(name = "cover")
    var cover: String = "",
    @ColumnInfo(name = "memo")
    var memo: String? = null,
    @ColumnInfo(name = "order_num")
    var orderNum: Int = 0,
    @ColumnInfo(name = "book_set_id")
    var bookSetId: String = "",
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "user_id")
    var userId: String = "",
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
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(projectName)
        parcel.writeInt(projectState)
        parcel.writeString(cover)
        // memo may be null. writeString records that, and the constructor reads this slot without
        // !!, so null comes back as null instead of throwing.
        parcel.writeString(memo)
        parcel.writeInt(orderNum)
        parcel.writeString(bookSetId)
        parcel.writeString(groupId)
        parcel.writeString(userId)
        parcel.writeString(addTime)
        parcel.writeString(updateTime)
        parcel.writeLong(version)
        parcel.writeInt(operatorType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Project> {
        override fun createFromParcel(parcel: Parcel): Project {
            return Project(parcel)
        }

        /**
         * Called when unmarshalling an array of projects; every slot starts null until
         * createFromParcel fills it.
         */
        override fun newArray(size: Int): Array<Project?> {
            return arrayOfNulls(size)
        }
    }
}
