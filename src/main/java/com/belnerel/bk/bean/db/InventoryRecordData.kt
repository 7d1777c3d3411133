/*
 * Holds one inventory record whose properties map to Room columns by name, and lets it pass
 * between Android components as a Parcelable. The secondary constructor rebuilds an instance by
 * reading values in exactly the order writeToParcel writes them, so both sides must change
 * together. The companion CREATOR links the two directions for single parcels and for typed lists
 * of records.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo

data class InventoryRecordData(
    @ColumnInfo(name = "inventory_record_id") val inventoryRecordId: String = "",
    @ColumnInfo(name = "commodity_id") val commodityId: String = "",
    @ColumnInfo(name = "commodity_name") val commodityName: String = "",
    @ColumnInfo(name = "cover") val cover: String? = null,
    @ColumnInfo(name = "specification") val specification: String? = null,
    @ColumnInfo(name = "unit_id") val commodityUnitId: String = "",
    @ColumnInfo(name = "unit_name") val commodityUnitName: String = "",
    @ColumnInfo(name = "amount") val amount: Double = 0.0,
    @ColumnInfo(name = "date") val date: String = "",
    @ColumnInfo(name = "trade_id") val tradeId: String? = null,
    @ColumnInfo(name = "type") val type: Int = 0,
    @ColumnInfo(name = "type_id") val typeId: String? = null,
    @ColumnInfo(name = "memo") val memo: String? = null,
    @ColumnInfo(name = "same_group_id") val sameGroupId: String? = null,
    @ColumnInfo(name = "warehouse_id") var warehouseId: String = "",//仓库ID
    @ColumnInfo(name = "warehouse_name") var warehouseName: String = ""//仓库名称
) : Parcelable {

    /**
     * Reads 16 values by position: amount is the eighth, read as a double, and type is the
     * eleventh, read as an int. Each !! read throws if a null reached a non-null String slot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(inventoryRecordId)
        parcel.writeString(commodityId)
        parcel.writeString(commodityName)
        parcel.writeString(cover)
        parcel.writeString(specification)
        parcel.writeString(commodityUnitId)
        parcel.writeString(commodityUnitName)
        parcel.writeDouble(amount)
        parcel.writeString(date)
        parcel.writeString(tradeId)
        parcel.writeInt(type)
        parcel.writeString(typeId)
        parcel.writeString(memo)
        parcel.writeString(sameGroupId)
        parcel.writeString(warehouseId)
        parcel.writeString(warehouseName)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up. It also lets
     * other parcels rebuild lists of records through InventoryRecordData.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<InventoryRecordData> {
        override fun createFromParcel(parcel: Parcel): InventoryRecordData {
            return InventoryRecordData(parcel)
        }

        override fun newArray(size: Int): Array<InventoryRecordData?> {
            return arrayOfNulls(size)
        }
    }
}
