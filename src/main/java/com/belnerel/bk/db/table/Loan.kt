/*
 * Holds one row of bk_loan for Room, an amount with a trader, an account, a start time and
 * optional term, end time, memo and rate fields, and makes it Parcelable. Nullable Int fields go
 * through writeValue/readValue so null survives the round trip, while nullable strings use
 * writeString/readString, which already carry null. copyFromLoanData turns a LoanData row back
 * into this entity by passing its fields positionally.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.belnerel.bk.bean.db.LoanData

@Entity(tableName = "bk_loan")
data class Loan(
    @PrimaryKey
    @ColumnInfo(name = "loan_id")
    var loanId: String = "",
    @ColumnInfo(name = "trader_id")
    var traderId: String = "",
    @ColumnInfo(name = "money")
    var money: Double = 0.0,
    @ColumnInfo(name = "account_id")
    var accountId: String = "",
    @ColumnInfo(name = "type")
    var type: Int = 0,
    @ColumnInfo(name = "start_time")
    var startTime: String = "",
    @ColumnInfo(name = "time")
    var time: Int? = null,
    @ColumnInfo(name = "time_type")
    var timeType: Int? = null,
    @ColumnInfo(name = "end_time")
    var endTime: String? = null,
    @ColumnInfo(name = "state")
    var state: Int = 0,
    @ColumnInfo(name = "memo")
    var memo: String? = null,
    @ColumnInfo(name = "rate")
    var rate: String? = null,
    @ColumnInfo(name = "rate_type")
    var rateType: Int? = null,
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
        parcel.readInt()
    )

    /**
     * Writes all nineteen fields in declaration order, which is also the order in which the Parcel
     * constructor passes them to the primary constructor. Any new column needs a write here and a
     * read at the same position there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loanId)
        parcel.writeString(traderId)
        parcel.writeDouble(money)
        parcel.writeString(accountId)
        parcel.writeInt(type)
        parcel.writeString(startTime)
        // writeValue tags the value with its type, so a null time is written as a null marker and
        // readValue returns null rather than 0. writeInt could not represent the null.
        parcel.writeValue(time)
        parcel.writeValue(timeType)
        // writeString accepts null, and the matching readString in the constructor is one of those
        // without !!, so endTime, memo and rate may be null after unmarshalling.
        parcel.writeString(endTime)
        parcel.writeInt(state)
        parcel.writeString(memo)
        parcel.writeString(rate)
        parcel.writeValue(rateType)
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

    companion object CREATOR : Parcelable.Creator<Loan> {
        override fun createFromParcel(parcel: Parcel): Loan {
            return Loan(parcel)
        }

        override fun newArray(size: Int): Array<Loan?> {
            return arrayOfNulls(size)
        }

        /**
         * The loan columns of a list row, without its account and trader names.
         */
        fun copyFromLoanData(loanData: LoanData): Loan {
            // Arguments are positional and follow the primary constructor's order exactly, from
            // loanId to operatorType. A LoanData field of a different type fails to compile, but
            // two swapped fields of the same type compile silently.
            return Loan(loanData.loanId, loanData.traderId, loanData.money, loanData.accountId, loanData.type,
                loanData.startTime, loanData.time, loanData.timeType, loanData.endTime, loanData.state,
                loanData.memo, loanData.rate, loanData.rateType, loanData.userId, loanData.groupId,
                loanData.addTime, loanData.updateTime, loanData.version, loanData.operatorType)
        }
    }
}
