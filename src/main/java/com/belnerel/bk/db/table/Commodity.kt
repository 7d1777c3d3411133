/*
 * Maps one row of bk_commodity, and also serves as a Parcelable and as a Jackson-serialized
 * object. The is_common_use flag has two Kotlin names: isCommonUse carries the column and the JSON
 * key, while commonUse reads and writes the same field and is hidden from JSON. The Parcel
 * constructor must read the seventeen fields in the order and kinds that writeToParcel writes
 * them.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

@Entity(tableName = "bk_commodity")
data class Commodity(
    @PrimaryKey
    @ColumnInfo(name = "commodity_id")
    var commodityId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "price_in")
    var priceIn: Double = 0.0,
    @ColumnInfo(name = "price_out")
    var priceOut: Double? = null,
    @ColumnInfo(name = "commodity_type_id")
    var commodityTypeId: String = "",
    @ColumnInfo(name = "unit_id")
    var unitId: String = "",
    @ColumnInfo(name = "warehouse_id")
    var warehouseId: String = "",
    @ColumnInfo(name = "state")
    var state: Int = 0,
    @ColumnInfo(name = "is_common_use")
    @get:JsonProperty("isCommonUse")
    @set:JvmName("setIsCommonUse")
    var isCommonUse: Int = 0,
    @ColumnInfo(name = "specification")
    var specification: String? = null,
    @ColumnInfo(name = "memo")
    var memo: String? = null,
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
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(commodityId)
        parcel.writeString(name)
        parcel.writeDouble(priceIn)
        // priceOut may be null, so writeValue stores a type tag with it and the constructor's
        // readValue returns either null or the Double; priceIn, never null, uses writeDouble.
        parcel.writeValue(priceOut)
        parcel.writeString(commodityTypeId)
        parcel.writeString(unitId)
        parcel.writeString(warehouseId)
        parcel.writeInt(state)
        parcel.writeInt(isCommonUse)
        parcel.writeString(specification)
        parcel.writeString(memo)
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

    companion object CREATOR : Parcelable.Creator<Commodity> {
        override fun createFromParcel(parcel: Parcel): Commodity {
            return Commodity(parcel)
        }

        override fun newArray(size: Int): Array<Commodity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The is_common_use flag under the name the screens use.
     */
    @get:JsonIgnore
    var commonUse: Int
        get() = isCommonUse
        set(value) {
            // Writes the backing field of isCommonUse, so the two names can never disagree;
            // setting commonUse to 1 makes isCommonUse 1 too.
            isCommonUse = value
        }
}
