/*
 * One pie chart slice read from the database, a money total per bill type name, parcelled between
 * screens. colorInt and percent are filled in on the object after the query, and sorting a list of
 * slices puts the largest amounts first.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * One pie slice: the money of a bill type name, with the colour and share the chart draws.
 */
class PieViewListData() : Parcelable, Comparable<PieViewListData> {

    var money: Double = 0.0

    @ColumnInfo(name = "trade_type")
    var tradeType: Int = 0

    var name: String = ""

    var icon: String = ""

    var color: String = ""

    @ColumnInfo(name = "bill_id")
    var billId: String = ""

    /**
     * The query mapping ignores this field, so it stays 0 until set, yet it still travels through
     * the parcel.
     */
    @Ignore
    var colorInt: Int = 0

    @Ignore
    var percent: Float = 0f

    constructor(parcel: Parcel) : this() {
        money = parcel.readDouble()
        tradeType = parcel.readInt()
        name = parcel.readString()!!
        icon = parcel.readString()!!
        color = parcel.readString()!!
        billId = parcel.readString()!!
        colorInt = parcel.readInt()
        percent = parcel.readFloat()
    }

    /**
     * Larger amounts first, whatever their sign.
     */
    override fun compareTo(other: PieViewListData): Int {
        // Absolute values are compared with the arguments swapped, e.g. -300 sorts before 200, and
        // 200 before 50.
        return Math.abs(other.money).compareTo(Math.abs(money))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(money)
        parcel.writeInt(tradeType)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(color)
        parcel.writeString(billId)
        // These are written in the same order the parcel constructor reads them.
        parcel.writeInt(colorInt)
        parcel.writeFloat(percent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PieViewListData> {
        override fun createFromParcel(parcel: Parcel): PieViewListData {
            return PieViewListData(parcel)
        }

        override fun newArray(size: Int): Array<PieViewListData?> {
            return arrayOfNulls(size)
        }
    }
}
