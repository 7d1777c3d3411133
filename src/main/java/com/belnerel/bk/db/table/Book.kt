/*
 * Maps one row of bk_book and lets a Book travel in an Intent or Bundle as a Parcelable. The
 * Parcel constructor must read the thirteen fields in exactly the order and kinds that
 * writeToParcel writes them; a new column has to be added at the same place in both, or every
 * later field shifts.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "bk_book", indices = [Index(value = ["book_id"], unique = true)])
data class Book(
    @PrimaryKey
    @ColumnInfo(name = "book_id")
    var bookId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "memo")
    var memo: String? = null,
    @ColumnInfo(name = "cover")
    var cover: String = "",
    @ColumnInfo(name = "order_num")
    var orderNum: Int = 0,
    @ColumnInfo(name = "book_type_id")
    var bookTypeId: String = "",
    @ColumnInfo(name = "book_set_id")
    var bookSetId: String = "",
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
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    /**
     * memo is the only field that may be null; the constructor reads it without !!, while a null
     * read back for any other string field throws.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookId)
        parcel.writeString(name)
        parcel.writeString(memo)
        parcel.writeString(cover)
        parcel.writeInt(orderNum)
        parcel.writeString(bookTypeId)
        parcel.writeString(bookSetId)
        parcel.writeString(userId)
        parcel.writeString(groupId)
        parcel.writeString(addTime)
        parcel.writeString(updateTime)
        parcel.writeLong(version)
        parcel.writeInt(operatorType)
    }

    /**
     * Returns 0 since no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin turns a companion object named CREATOR into the static CREATOR field that Android's
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<Book> {
        override fun createFromParcel(parcel: Parcel): Book {
            return Book(parcel)
        }

        /**
         * Returns an array of nulls that the framework fills.
         */
        override fun newArray(size: Int): Array<Book?> {
            return arrayOfNulls(size)
        }
    }
}
