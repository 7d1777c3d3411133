/*
 * Bundles a Transfer with the name-and-icon data of the outgoing and incoming accounts, so all
 * three travel together as one Parcelable.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

import com.belnerel.bk.db.table.Transfer

data class TransferItem(
    val transfer: Transfer,
    val accountOutNameIcon: AccountNameIcon, // 转帐出去的帐户信息
    val accountInNameIcon: AccountNameIcon  // 转帐进帐的 账户信息
) : Parcelable {
    /**
     * Each nested object is rebuilt with its own class loader, in the written order with the out
     * account before the in account. The non-null assertions throw if a null is read;
     * writeToParcel writes these non-null properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Transfer::class.java.classLoader)!!,
        parcel.readParcelable(AccountNameIcon::class.java.classLoader)!!,
        parcel.readParcelable(AccountNameIcon::class.java.classLoader)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(transfer, flags)
        parcel.writeParcelable(accountOutNameIcon, flags)
        parcel.writeParcelable(accountInNameIcon, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransferItem> {
        override fun createFromParcel(parcel: Parcel): TransferItem {
            return TransferItem(parcel)
        }

        override fun newArray(size: Int): Array<TransferItem?> {
            return arrayOfNulls(size)
        }
    }
}
