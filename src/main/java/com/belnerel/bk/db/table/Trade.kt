/*
 * Holds one row of bk_trade for Room and makes it Parcelable. Besides money, date and the book,
 * group and user ids, a trade carries optional links (payTypeId, typeId, traderId and projectId)
 * plus memo. These are all nullable strings, which writeString and a plain readString carry
 * through the Parcel as null. The Parcel constructor mirrors writeToParcel's nineteen writes slot
 * for slot.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The single-column indexes on money and date can serve filters and sorts on those columns. The
 * composite index on (type, type_id) can serve queries that filter on type alone or on type and
 * type_id together, but not on type_id alone, since SQLite uses a composite index from its
 * leftmost column.
 */
@Entity(tableName = "bk_trade", indices = [Index(value = ["trade_id"], unique = true), Index(value = ["money"]), Index(value = ["date"]), Index(value = ["type", "type_id"])])
data class Trade(
    @PrimaryKey
    @ColumnInfo(name = "trade_id")
    var tradeId: String = "",
    @ColumnInfo(name = "money")
    var money: Double = 0.0,
    @ColumnInfo(name = "trade_type")
    var tradeType: Int = 0,
    @ColumnInfo(name = "pay_type_id")
    var payTypeId: String? = null,
    @ColumnInfo(name = "date")
    var date: String = "",
    @ColumnInfo(name = "memo")
    var memo: String? = null,
    @ColumnInfo(name = "book_id")
    var bookId: String = "",
    @ColumnInfo(name = "group_id")
    var groupId: String = "",
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "type")
    var type: Int = 0,
    @ColumnInfo(name = "type_id")
    var typeId: String? = null,
    @ColumnInfo(name = "bill_type_id")
    var billTypeId: String = "",
    @ColumnInfo(name = "trader_id")
    var traderId: String? = null,
    @ColumnInfo(name = "state")
    var state: Int = 0,
    @ColumnInfo(name = "project_id")
    var projectId: String? = null,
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
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    /**
     * The nullable strings (payTypeId, memo, typeId, traderId, projectId) are written with
     * writeString like the rest. The constructor must read exactly those five slots without !!, or
     * a null one throws on unmarshalling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tradeId)
        parcel.writeDouble(money)
        parcel.writeInt(tradeType)
        parcel.writeString(payTypeId)
        parcel.writeString(date)
        parcel.writeString(memo)
        parcel.writeString(bookId)
        parcel.writeString(groupId)
        parcel.writeString(userId)
        // type is written as an int just before its typeId string, the same pair that the
        // composite index covers.
        parcel.writeInt(type)
        parcel.writeString(typeId)
        parcel.writeString(billTypeId)
        parcel.writeString(traderId)
        parcel.writeInt(state)
        parcel.writeString(projectId)
        parcel.writeString(addTime)
        parcel.writeString(updateTime)
        parcel.writeLong(version)
        parcel.writeInt(operatorType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Trade> {
        override fun createFromParcel(parcel: Parcel): Trade {
            return Trade(parcel)
        }

        override fun newArray(size: Int): Array<Trade?> {
            return arrayOfNulls(size)
        }
    }
}
