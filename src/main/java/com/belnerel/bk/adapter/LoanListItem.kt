/*
 * Wraps one loan's data together with its trade list so the pair can travel through a Parcel.
 * writeToParcel writes the loan first and the trades second, and the Parcel constructor must read
 * them back in exactly that order.
 */
package com.belnerel.bk.adapter

import android.os.Parcel
import android.os.Parcelable
import com.belnerel.bk.bean.db.LoanData
import com.belnerel.bk.db.table.Trade

data class LoanListItem(val loanData: LoanData, val tradeList: List<Trade>) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<LoanListItem> {

        override fun createFromParcel(`in`: Parcel): LoanListItem {
            return LoanListItem(`in`)
        }

        override fun newArray(size: Int): Array<LoanListItem?> {
            return arrayOfNulls(size)
        }

    }


    /**
     * Both reads are non-null asserted, so a parcel missing either the loan or the trade list
     * throws here instead of yielding a partial item.
     */
    constructor(`in`: Parcel) : this(`in`.readParcelable(LoanData::class.java.classLoader)!!, `in`.createTypedArrayList(Trade.CREATOR)!!)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(loanData, flags)
        dest.writeTypedList(tradeList)
    }

}
