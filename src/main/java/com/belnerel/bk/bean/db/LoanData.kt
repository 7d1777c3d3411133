/*
 * A loan row joined with the names of its account and trader, passed between screens as a
 * Parcelable. It is rebuilt through its Parcel constructor, which fills all 21 constructor
 * parameters by position, so that constructor and writeToParcel must always change together.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

/**
 * A loan row with the names of its account and trader.
 */
data class LoanData(
    var loanId: String = "",
    var traderId: String = "",
    var money: Double = 0.0,
    var accountId: String = "",
    var type: Int = 0,
    var startTime: String = "",
    var time: Int? = null,
    var timeType: Int? = null,
    var endTime: String? = null,
    var state: Int = 0,
    var memo: String? = null,
    var rate: String? = null,
    var rateType: Int? = null,
    var userId: String = "",
    var groupId: String = "",
    var addTime: String = "",
    var updateTime: String = "",
    var version: Long = 0,
    var operatorType: Int = 0,
    var accountName: String? = null,
    var traderName: String? = null
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Non-null strings are written with writeString and read back with !!, which would throw on a
     * null; nullable strings are read without it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loanId)
        parcel.writeString(traderId)
        parcel.writeDouble(money)
        parcel.writeString(accountId)
        parcel.writeInt(type)
        parcel.writeString(startTime)
        // time, timeType and rateType are nullable Ints, so writeValue is used to keep null, which
        // writeInt cannot do.
        parcel.writeValue(time)
        parcel.writeValue(timeType)
        parcel.writeString(endTime)
        parcel.writeInt(state)
        parcel.writeString(memo)
        parcel.writeString(rate)
        parcel.writeValue(rateType)
        parcel.writeString(userId)
        parcel.writeString(groupId)
        parcel.writeString(addTime)
        parcel.writeString(updateTime)
        // version is a Long and must be read with readLong, not readInt, to keep the same byte
        // layout.
        parcel.writeLong(version)
        parcel.writeInt(operatorType)
        parcel.writeString(accountName)
        parcel.writeString(traderName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, which gives the class the static field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<LoanData> {
        override fun createFromParcel(parcel: Parcel): LoanData {
            return LoanData(parcel)
        }

        override fun newArray(size: Int): Array<LoanData?> {
            return arrayOfNulls(size)
        }
    }
}
