/*
 * Holds a trader's name, amount, colour, trade type and two percentages. It sorts by the size of
 * its amount and is passed through a Parcel.
 */
package com.belnerel.bk.bean.db

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

data class BarViewListData(
        var traderId: String = "",
        var name: String = "",
        var money: Double = 0.0,
        var colorInt: Int = Color.WHITE,
        var tradeType: Int = 0,
        var percent: Float = 0f,
        var barPercent: Float = 0f
) : Comparable<BarViewListData>, Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; a null string read back becomes
     * "".
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readFloat()
    )

    /**
     * Sorts in descending order of absolute money. Example: this = -50, other = 30 gives
     * 30.compareTo(50) = -1, so this sorts first.
     */
    override fun compareTo(other: BarViewListData): Int {
        return with(Math.abs(other.money)) {
            compareTo(Math.abs(this@BarViewListData.money))
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(traderId)
        parcel.writeString(name)
        parcel.writeDouble(money)
        parcel.writeInt(colorInt)
        parcel.writeInt(tradeType)
        parcel.writeFloat(percent)
        parcel.writeFloat(barPercent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BarViewListData> {
        override fun createFromParcel(parcel: Parcel): BarViewListData {
            return BarViewListData(parcel)
        }

        override fun newArray(size: Int): Array<BarViewListData?> {
            return arrayOfNulls(size)
        }
    }
}
