/*
 * Carries one summed money amount and its kind code, read by Room from the total_money and type
 * columns of a statistics query. It crosses Android components as a Parcelable. The parcel must be
 * written and read in the same order, the double before the int.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.IntDef
import androidx.room.ColumnInfo

/**
 * 统计相关的类
 */
class TotalData(totalMoney: Double = 0.0, type: Int = 0) : Parcelable {

    /**
     * 所有的 总额
     */
    @ColumnInfo(name = "total_money")
    var totalMoney: Double = totalMoney
    /**
     * 收入支出类型
     */
    @Type
    @ColumnInfo(name = "type")
    var type: Int = type

    /**
     * Reads the fields in the order writeToParcel wrote them; swapping the two reads would misread
     * the bytes.
     */
    constructor(parcel: Parcel) : this() {
        totalMoney = parcel.readDouble()
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(totalMoney)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TotalData> {

        const val TYPE_INCOME: Int = 0 // 收入
        const val TYPE_EXPENSE: Int = 1 // 支出
        const val TYPE_PURCHASE: Int = 2 // 购入
        const val TYPE_BALANCE: Int = 3 // 结余

        override fun createFromParcel(parcel: Parcel): TotalData {
            return TotalData(parcel)
        }

        override fun newArray(size: Int): Array<TotalData?> {
            return arrayOfNulls(size)
        }
    }

    /** 账单类型 */
    @IntDef(TYPE_INCOME, TYPE_EXPENSE, TYPE_BALANCE, TYPE_PURCHASE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type

}
