/*
 * Holds one row of bk_image for Room, keyed by image_name, with an upload state and user and group
 * ids, and lets it cross component boundaries as a Parcelable. The Parcel constructor must read
 * the nine fields in exactly the order writeToParcel writes them, with uploadState as the third
 * value.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both the primary key and the unique index keep image_name distinct, so inserting a second row
 * with an existing name conflicts; how that resolves depends on the DAO's conflict strategy.
 */
@Entity(tableName = "bk_image", indices = [Index(value = ["image_name"], unique = true)])
data class Image(
    @PrimaryKey
    @ColumnInfo(name = "image_name")
    var imageName: String = "",
    @ColumnInfo(name = "foreign_id")
    var foreignId: String = "",
    @ColumnInfo(name = "upload_state")
    var uploadState: Int = 0,
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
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
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageName)
        parcel.writeString(foreignId)
        // uploadState is an int between two strings; swapping it with a neighbouring string here
        // breaks every later read.
        parcel.writeInt(uploadState)
        parcel.writeString(userId)
        parcel.writeString(groupId)
        parcel.writeString(addTime)
        parcel.writeString(updateTime)
        parcel.writeLong(version)
        parcel.writeInt(operatorType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
