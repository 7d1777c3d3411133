/*
 * Holds one row of bk_transfer for Room, with an amount between accountOutId and accountInId, an
 * optional fee and fee type, and makes it Parcelable. fee and feeType are nullable boxed numbers,
 * so they travel through writeValue/readValue rather than writeDouble/writeInt, which cannot carry
 * null. FeeType wraps the two codes as enum constants with their int values.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bk_transfer")
data class Transfer(
    @PrimaryKey
    @ColumnInfo(name = "transfer_id")
    var transferId: String = "",
    @ColumnInfo(name = "account_out_id")
    var accountOutId: String = "",
    @ColumnInfo(name = "account_in_id")
    var accountInId: String = "",
    @ColumnInfo(name = "money")
    var money: Double = 0.0,
    @ColumnInfo(name = "fee")
    var fee: Double? = null,
    @ColumnInfo(name = "fee_type")
    var feeType: Int? = null,
    @ColumnInfo(name = "date")
    var date: String = "",
    @ColumnInfo(name = "memo")
    var memo: String? = null,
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
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(transferId)
        parcel.writeString(accountOutId)
        parcel.writeString(accountInId)
        parcel.writeDouble(money)
        // writeValue writes a type tag before the value, and readValue with the class loader
        // returns a boxed Double or null. The constructor casts that result with as Double?, so a
        // non-Double value in this slot would throw ClassCastException.
        parcel.writeValue(fee)
        // feeType uses the same scheme. Nothing here ties it to fee, so either one can be null
        // while the other is set.
        parcel.writeValue(feeType)
        parcel.writeString(date)
        parcel.writeString(memo)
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

    companion object CREATOR : Parcelable.Creator<Transfer> {
        override fun createFromParcel(parcel: Parcel): Transfer {
            return Transfer(parcel)
        }

        override fun newArray(size: Int): Array<Transfer?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * How the fee is charged: 0 takes it from the transferred amount, 1 adds it on top.
     */
    enum class FeeType(val type: Int) {
        /**
         * The stored code is the type property. Here it equals each constant's ordinal, but
         * inserting a constant above these would shift the ordinals while type stays fixed.
         */
        TypeInMoney(0),
        TypeOutMoney(1)
    }
}
