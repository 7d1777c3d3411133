/*
 * Defines a Room entity for the bk_inventory_record table that can also be sent through an Android
 * Parcel. The Parcel constructor and writeToParcel handle the same sixteen fields in the same
 * order. The companion object supplies the Parcelable creator together with the allowed values for
 * type and typeId.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import androidx.annotation.StringDef
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each row is keyed by the string inventoryRecordId, which defaults to empty.
 */
@Entity(tableName = "bk_inventory_record")
data class InventoryRecord(
  @ColumnInfo(name = "inventory_record_id")
  @PrimaryKey
  var inventoryRecordId: String = "",

  @ColumnInfo(name = "warehouse_id")
  var warehouseId: String = "",

  /**
   * 物品ID
   */
  @ColumnInfo(name = "commodity_id")
  var commodityId: String = "",

  /**
   * 数量金额
   */
  @ColumnInfo(name = "amount")
  var amount: Double = 0.0,

  /**
   * 交易ID
   */
  @ColumnInfo(name = "trade_id")
  var tradeId: String? = null,

  //同组ID
  @ColumnInfo(name = "same_group_id")
  var sameGroupId: String? = null,

  /**
   * 日期
   */
  @ColumnInfo(name = "date")
  var date: String? = null,

  /**
   * 类型
   */
  @ColumnInfo(name = "type")
  @InventoryRecord.Type
  var type: Int = 0,

  /**
   * 类型id
   */
  @ColumnInfo(name = "type_id")
  @TypeId
  var typeId: String? = null,

  /**
   * 备注
   */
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
   * Lint checks at source level that an annotated type parameter is TYPE_OUT (0) or TYPE_IN (1).
   */
  @Target(AnnotationTarget.VALUE_PARAMETER)
  @IntDef(TYPE_OUT, TYPE_IN)
  @Retention(AnnotationRetention.SOURCE)
  annotation class Type

  /**
   * Lint checks at source level that an annotated typeId parameter is TYPE_TRANSFER_ID or
   * TYPE_ADJUSTED_BALANCE_ID.
   */
  @Target(AnnotationTarget.VALUE_PARAMETER)
  @StringDef(TYPE_TRANSFER_ID, TYPE_ADJUSTED_BALANCE_ID)
  @Retention(AnnotationRetention.SOURCE)
  annotation class TypeId;

  /**
   * Reads fields in the exact order writeToParcel writes them. If a non-null String field was
   * written as null, the !! throws NullPointerException.
   */
  constructor(inn: Parcel) : this(
    inn.readString()!!,
    inn.readString()!!,
    inn.readString()!!,
    inn.readDouble(),
    inn.readString(),
    inn.readString(),
    inn.readString(),
    inn.readInt(),
    inn.readString(),
    inn.readString(),
    inn.readString()!!,
    inn.readString()!!,
    inn.readString()!!,
    inn.readString()!!,
    inn.readLong(),
    inn.readInt()
  )

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order must match the Parcel constructor's read order. Reordering or inserting one
   * side only would shift every later field.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(inventoryRecordId)
    dest.writeString(warehouseId)
    dest.writeString(commodityId)
    dest.writeDouble(amount)
    dest.writeString(tradeId)
    dest.writeString(sameGroupId)
    dest.writeString(date)
    dest.writeInt(type)
    dest.writeString(typeId)
    dest.writeString(memo)
    dest.writeString(userId)
    dest.writeString((groupId))
    dest.writeString(addTime)
    dest.writeString(updateTime)
    dest.writeLong(version)
    dest.writeInt(operatorType)
  }

  /**
   * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up to
   * unparcel it.
   */
  companion object CREATOR : Parcelable.Creator<InventoryRecord> {
    override fun createFromParcel(parcel: Parcel): InventoryRecord {
      return InventoryRecord(parcel)
    }

    /**
     * Returns an array of the requested size with every slot null.
     */
    override fun newArray(size: Int): Array<InventoryRecord?> {
      return arrayOfNulls(size)
    }

    /**
     * 转出业务类型id
     */
    const val TYPE_TRANSFER_ID = "2"

    /**
     * 调整余额
     */
    const val TYPE_ADJUSTED_BALANCE_ID = "1"

    /**
     * 支出
     */
    const val TYPE_OUT = 0
    /**
     * 收入
     */
    const val TYPE_IN = 1

    const val STATE_FINISH_NOT = 0

    const val STATE_FINISH_YES = 1


  }
}
