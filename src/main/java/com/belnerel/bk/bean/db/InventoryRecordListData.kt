/*
 * Groups a type, date and memo with a list of InventoryRecordData and makes the whole group
 * Parcelable. The list is written with writeTypedList and read back with createTypedArrayList
 * through the record's CREATOR, so field order must match on both sides.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

data class InventoryRecordListData(
    var type: Int = 0,
    var date: String = "",
    var memo: String? = null,
    var inventoryRecordDatas: List<InventoryRecordData> = ArrayList()
) : Parcelable {

    /**
     * An empty record list comes back as an empty list, not null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.createTypedArrayList(InventoryRecordData.CREATOR)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(date)
        parcel.writeString(memo)
        parcel.writeTypedList(inventoryRecordDatas)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InventoryRecordListData> {
        override fun createFromParcel(parcel: Parcel): InventoryRecordListData {
            return InventoryRecordListData(parcel)
        }

        override fun newArray(size: Int): Array<InventoryRecordListData?> {
            return arrayOfNulls(size)
        }
    }
}
