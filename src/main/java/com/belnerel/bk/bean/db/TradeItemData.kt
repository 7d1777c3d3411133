/*
 * Carries one trade row built from Room query columns, plus three fields Room leaves alone, and
 * passes it between screens as a Parcelable. The parcel constructor reads every value in the exact
 * order writeToParcel writes it, so a field added to one must be added at the same position in the
 * other. memberName is not parceled, so a copy rebuilt from a parcel always has it null.
 */
package com.belnerel.bk.bean.db

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Ignore

import com.belnerel.bk.db.table.Image

/**
 * The empty constructor lets Room create the object and then set each var from its column.
 */
class TradeItemData() : Parcelable {

    @ColumnInfo(name = "trade_id")
    var tradeId: String = ""

    @ColumnInfo(name = "date")
    var date: String = ""

    @ColumnInfo(name = "book_id")
    var bookId: String = ""

    @ColumnInfo(name = "user_id")
    var userId: String = ""

    @ColumnInfo(name = "group_id")
    var groupId: String = ""

    /**
     * The property name differs from the column bill_type_id; Room maps by the annotation, so the
     * property can be renamed while the column name must still match the query.
     */
    @ColumnInfo(name = "bill_type_id")
    var billId: String = ""

    @ColumnInfo(name = "update_time")
    var updateTime: String = ""

    @ColumnInfo(name = "money")
    var money: Double = 0.0

    @ColumnInfo(name = "trade_type")
    var tradeType: Int = 0

    @ColumnInfo(name = "type")
    var type: Int = 0

    @ColumnInfo(name = "type_id")
    var typeId: String? = null

    @ColumnInfo(name = "trader_id")
    var traderId: String? = null

    @ColumnInfo(name = "pay_type_id")
    var payTypeId: String? = null

    @ColumnInfo(name = "name")
    var name: String? = null

    @ColumnInfo(name = "icon")
    var icon: String? = null

    @ColumnInfo(name = "color")
    var color: String? = null

    @ColumnInfo(name = "memo")
    var memo: String? = null

    @ColumnInfo(name = "state")
    var state: Int = 0

    @ColumnInfo(name = "project_id")
    var projectId: String? = null

    @ColumnInfo(name = "project_name")
    var projectName: String? = null

    @ColumnInfo(name = "project_state")
    var projectState: Int = 0

    @ColumnInfo(name = "add_time")
    var addTime: String? = null

    @ColumnInfo(name = "account_name")
    var accountName: String? = null

    /**
     * Room does not fill this, so it stays null unless other code sets it; a null list comes back
     * as null after the parcel round trip.
     */
    @Ignore
    var imageList: List<Image>? = null

    /**
     * What has been settled on a receivable or payable so far; filled by the screens, not by Room.
     */
    @Ignore
    var backMoney: Double = 0.0

    /**
     * Name of the group member who recorded the trade; Room leaves it null.
     */
    @Ignore
    var memberName: String? = null

    /**
     * Order is coupled to writeToParcel: money is the third value written, so it must be the third
     * value read. Reading it after tradeType would take the int's bytes as part of the double.
     */
    constructor(parcel: Parcel) : this() {
        tradeId = parcel.readString()
        date = parcel.readString()
        money = parcel.readDouble()
        tradeType = parcel.readInt()
        bookId = parcel.readString()
        type = parcel.readInt()
        typeId = parcel.readString()
        userId = parcel.readString()
        groupId = parcel.readString()
        traderId = parcel.readString()
        payTypeId = parcel.readString()
        billId = parcel.readString()
        updateTime = parcel.readString()
        name = parcel.readString()
        icon = parcel.readString()
        color = parcel.readString()
        memo = parcel.readString()
        state = parcel.readInt()
        projectId = parcel.readString()
        projectName = parcel.readString()
        projectState = parcel.readInt()
        addTime = parcel.readString()
        accountName = parcel.readString()
        // Image.CREATOR rebuilds each element; writeTypedList marks a null list, so this returns
        // null for it rather than an empty list.
        imageList = parcel.createTypedArrayList(Image.CREATOR)
        backMoney = parcel.readDouble()
    }

    /**
     * Writes 25 values in a fixed order; memberName is skipped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tradeId)
        parcel.writeString(date)
        parcel.writeDouble(money)
        parcel.writeInt(tradeType)
        parcel.writeString(bookId)
        parcel.writeInt(type)
        parcel.writeString(typeId)
        parcel.writeString(userId)
        parcel.writeString(groupId)
        parcel.writeString(traderId)
        parcel.writeString(payTypeId)
        parcel.writeString(billId)
        parcel.writeString(updateTime)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(color)
        parcel.writeString(memo)
        parcel.writeInt(state)
        parcel.writeString(projectId)
        parcel.writeString(projectName)
        parcel.writeInt(projectState)
        parcel.writeString(addTime)
        parcel.writeString(accountName)
        parcel.writeTypedList(imageList)
        parcel.writeDouble(backMoney)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TradeItemData> {
        override fun createFromParcel(parcel: Parcel): TradeItemData {
            return TradeItemData(parcel)
        }

        override fun newArray(size: Int): Array<TradeItemData?> {
            return arrayOfNulls(size)
        }
    }

}
