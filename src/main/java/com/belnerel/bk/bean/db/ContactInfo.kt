/*
 * Holds a contact's name, the first letter of that name and a mobile number, and can be passed
 * through a Parcel.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

data class ContactInfo(
        var userName: String = "",
        var firstLetterOfName: String = "",
        var mobilePhone: String = ""
) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them, and turns any null into
     * "".
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(firstLetterOfName)
        parcel.writeString(mobilePhone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactInfo> {
        override fun createFromParcel(parcel: Parcel): ContactInfo {
            return ContactInfo(parcel)
        }

        override fun newArray(size: Int): Array<ContactInfo?> {
            return arrayOfNulls(size)
        }
    }
}
