/*
 * Data-class event with a nullable Warehouse that has no default, so callers must pass null
 * explicitly.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Warehouse

data class WarehouseEvent(
    val warehouse: Warehouse?
)
