/*
 * Holds one row of bk_trader for Room, a named party with an optional phone, birthday and weiXin,
 * a gender and a trader type, and makes it Parcelable. writeToParcel and the Parcel constructor
 * walk the thirteen fields in one order. The three optional strings are the only string reads
 * without !!, so they come back null when written null.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * trader_id is both the primary key and a unique index, so each trader id can appear in one row
 * only. gender and trader_type are plain ints that default to 0.
 */
@Entity(tableName = "bk_trader", indices = [Index(value = ["trader_id"], unique = true)])
data class Trader(
    @PrimaryKey
    @ColumnInfo(name = "trader_id")
    var traderId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "phone")
    var phone: String? = null,
    @ColumnInfo(name = "gender")
    var gender: Int = 0,
    @ColumnInfo(name = "trader_type")
    var traderType: Int = 0,
    @ColumnInfo(name = "birthday")
    var birthday: String? = null,
    @ColumnInfo(name = "wei_xin")
    var weiXin: String? = null,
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
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(traderId)
        parcel.writeString(name)
        parcel.writeString(phone)
        // gender and traderType are consecutive ints. Swapping them here without swapping the
        // reads exchanges their values silently, because both slots have the same type.
        parcel.writeInt(gender)
        parcel.writeInt(traderType)
        parcel.writeString(birthday)
        parcel.writeString(weiXin)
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

    companion object CREATOR : Parcelable.Creator<Trader> {
        override fun createFromParcel(parcel: Parcel): Trader {
            return Trader(parcel)
        }

        override fun newArray(size: Int): Array<Trader?> {
            return arrayOfNulls(size)
        }
    }
}
