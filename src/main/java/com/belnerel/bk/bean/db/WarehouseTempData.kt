/*
 * Holds one row of a Room query result, mapping the warehouse_id, amount and price_in columns,
 * which default to empty or zero.
 */
package com.belnerel.bk.bean.db

import androidx.room.ColumnInfo

data class WarehouseTempData(
    @ColumnInfo(name = "warehouse_id")
    var warehouseId: String = "",
    @ColumnInfo(name = "amount")
    var amount: Double = 0.0,
    @ColumnInfo(name = "price_in")
    var priceIn: Double = 0.0,
)
