/*
 * Groups inventory records, empty by default, with an image list that may be null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.InventoryRecord

data class InventoryRecordResult(
    val inventoryRecords: MutableList<InventoryRecord> = mutableListOf(),
    val images: MutableList<Image>? = null
)
