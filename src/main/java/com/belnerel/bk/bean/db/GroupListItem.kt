/*
 * Bundles a Group with its member list so that both can be passed through a Parcel together.
 * writeToParcel writes the group first and then the members, and the Parcel constructor reads them
 * back in that same order.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable
import com.belnerel.bk.db.table.Group

data class GroupListItem(
    var group: Group = Group(),
    var groupMembers: ArrayList<GroupMemberItem> = arrayListOf()
) : Parcelable {
    /**
     * If the group read from the parcel is null, a fresh Group() is used instead.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Group::class.java.classLoader) ?: Group(),
        parcel.createTypedArrayList(GroupMemberItem.CREATOR)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(group, flags)
        parcel.writeTypedList(groupMembers)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupListItem> {
        override fun createFromParcel(parcel: Parcel): GroupListItem {
            return GroupListItem(parcel)
        }

        override fun newArray(size: Int): Array<GroupListItem?> {
            return arrayOfNulls(size)
        }
    }
}
