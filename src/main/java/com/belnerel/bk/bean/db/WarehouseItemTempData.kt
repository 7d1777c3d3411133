/*
 * Receives per-warehouse rows from Room with a quantity and a purchase price; unlike
 * WarehouseItem, it is not Parcelable.
 */
package com.belnerel.bk.bean.db

import androidx.room.ColumnInfo

data class WarehouseItemTempData(
    @ColumnInfo(name = "warehouse_id")
    var warehouseId: String = "",
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "amount")
    var amount: Double = 0.0,
    @ColumnInfo(name = "price_in")
    var priceIn: Double = 0.0  // 进价
)
