/*
 * A commodity row read from the database and carried between screens as a Parcelable; ColumnInfo
 * maps the snake_case columns, and selAmount lives only on the object. The parcel constructor
 * reads each field in exactly the order writeToParcel writes it.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * A commodity with its stock amount, unit and warehouse names, as the commodity queries read it.
 * selAmount is the amount picked on a screen.
 */
class CommodityData() : Parcelable {
    @ColumnInfo(name = "commodity_id")
    var commodityId: String = ""
    var name: String = ""
    var amount: Double = 0.0
    var cover: String? = null
    var specification: String? = null
    var memo: String? = null
    @ColumnInfo(name = "price_in")
    var priceIn: Double = 0.0
    @ColumnInfo(name = "price_out")
    var priceOut: Double? = null
    var state: Int = 0
    @ColumnInfo(name = "unit_id")
    var unitId: String = ""
    @ColumnInfo(name = "unit_name")
    var unitName: String = ""
    @ColumnInfo(name = "warehouse_id")
    var warehouseId: String = ""
    @ColumnInfo(name = "warehouse_name")
    var warehouseName: String = ""

    /**
     * The query mapping ignores this field, so it starts at 0.0 after a read but survives a trip
     * through a Parcel.
     */
    @Ignore
    var selAmount: Double = 0.0

    constructor(parcel: Parcel) : this() {
        // These non-null assertions hold because writeToParcel writes these strings from non-null
        // fields.
        commodityId = parcel.readString()!!
        name = parcel.readString()!!
        amount = parcel.readDouble()
        cover = parcel.readString()
        specification = parcel.readString()
        memo = parcel.readString()
        priceIn = parcel.readDouble()
        // priceOut can be null, so it goes through writeValue and readValue, which keep null;
        // readDouble could not.
        priceOut = parcel.readValue(Double::class.java.classLoader) as Double?
        state = parcel.readInt()
        unitId = parcel.readString()!!
        unitName = parcel.readString()!!
        warehouseId = parcel.readString()!!
        warehouseName = parcel.readString()!!
        selAmount = parcel.readDouble()
    }

    /**
     * Any field added here must be read at the same place in the parcel constructor, or every
     * later field reads the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(commodityId)
        parcel.writeString(name)
        parcel.writeDouble(amount)
        parcel.writeString(cover)
        parcel.writeString(specification)
        parcel.writeString(memo)
        parcel.writeDouble(priceIn)
        parcel.writeValue(priceOut)
        parcel.writeInt(state)
        parcel.writeString(unitId)
        parcel.writeString(unitName)
        parcel.writeString(warehouseId)
        parcel.writeString(warehouseName)
        parcel.writeDouble(selAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the class gets the static CREATOR field that Parcelable
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<CommodityData> {
        override fun createFromParcel(parcel: Parcel): CommodityData {
            return CommodityData(parcel)
        }

        override fun newArray(size: Int): Array<CommodityData?> {
            return arrayOfNulls(size)
        }
    }
}
