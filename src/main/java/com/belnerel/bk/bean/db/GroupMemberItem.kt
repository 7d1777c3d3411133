/*
 * Describes one member of a group in a form that can be passed through a Parcel, writing and
 * reading its seven fields in one fixed order.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

data class GroupMemberItem(
    var groupId: String = "",
    var memberId: String = "",
    var memberName: String = "",
    var memberIcon: String? = "",
    var hasBkAuthority: Int = 0,
    var isGroupAdmin: Boolean = false,
    var groupAdminId: String = ""
) : Parcelable {
    /**
     * The reads must follow writeToParcel's order exactly; any null string, including a null
     * memberIcon, comes back as an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(memberId)
        parcel.writeString(memberName)
        parcel.writeString(memberIcon)
        parcel.writeInt(hasBkAuthority)
        // The Boolean is stored as a byte, 1 for true and 0 for false, and on reading any nonzero
        // byte becomes true.
        parcel.writeByte(if (isGroupAdmin) 1 else 0)
        parcel.writeString(groupAdminId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupMemberItem> {
        override fun createFromParcel(parcel: Parcel): GroupMemberItem {
            return GroupMemberItem(parcel)
        }

        override fun newArray(size: Int): Array<GroupMemberItem?> {
            return arrayOfNulls(size)
        }
    }
}
