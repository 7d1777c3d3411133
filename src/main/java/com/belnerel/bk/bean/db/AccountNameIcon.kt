/*
 * Holds an account's name and icon as read from the name and account_type_icon columns, and can be
 * passed in a Parcel between Android components.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo

data class AccountNameIcon(
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "account_type_icon")
    var icon: String = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountNameIcon> {
        override fun createFromParcel(parcel: Parcel): AccountNameIcon {
            return AccountNameIcon(parcel)
        }

        override fun newArray(size: Int): Array<AccountNameIcon?> {
            return arrayOfNulls(size)
        }
    }
}
