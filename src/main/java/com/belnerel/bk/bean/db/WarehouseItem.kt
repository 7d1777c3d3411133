/*
 * Holds a warehouse's id, name and money amount as Room query columns and makes them Parcelable
 * for passing between screens.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo

data class WarehouseItem(
    @ColumnInfo(name = "warehouse_id")
    var warehouseId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "money")
    var money: Double = 0.0 // 金额
) : Parcelable {
    /**
     * Reads id, then name, then money, matching writeToParcel; the strings go straight into
     * non-null parameters because they were written from non-null properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(warehouseId)
        parcel.writeString(name)
        parcel.writeDouble(money)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WarehouseItem> {
        override fun createFromParcel(parcel: Parcel): WarehouseItem {
            return WarehouseItem(parcel)
        }

        override fun newArray(size: Int): Array<WarehouseItem?> {
            return arrayOfNulls(size)
        }
    }
}
