/*
 * Holds one row of the bk_commodity_unit table for Room and lets it be passed between Android
 * components as a Parcelable. writeToParcel flattens the eight fields into a Parcel, and CREATOR
 * rebuilds an instance through the Parcel constructor, which reads the fields back in the same
 * sequence.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bk_commodity_unit")
data class CommodityUnit(
    @PrimaryKey
    @ColumnInfo(name = "commodity_unit_id")
    var commodityUnitId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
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
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    /**
     * Six strings come first, then version as a long and operatorType as an int. All six strings
     * are non-null properties, so the constructor's readString()!! never gets null from this
     * writer. Moving or retyping a field here without the same change there shifts every later
     * read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(commodityUnitId)
        parcel.writeString(name)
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

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to unmarshal it.
     */
    companion object CREATOR : Parcelable.Creator<CommodityUnit> {
        override fun createFromParcel(parcel: Parcel): CommodityUnit {
            return CommodityUnit(parcel)
        }

        override fun newArray(size: Int): Array<CommodityUnit?> {
            return arrayOfNulls(size)
        }
    }
}
