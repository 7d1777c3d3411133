/*
 * Data-class event with an optional InventoryRecord that defaults to null when omitted.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.InventoryRecord

data class InventoryRecordEvent(
    val inventoryRecord: InventoryRecord? = null
)
