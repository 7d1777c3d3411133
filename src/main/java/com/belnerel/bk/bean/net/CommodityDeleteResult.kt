/*
 * Carries a commodity and its inventory records as parsed by Jackson.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.InventoryRecord
import com.fasterxml.jackson.annotation.JsonProperty

data class CommodityDeleteResult(
    @JsonProperty("bk_commodity") val commodity: Commodity = Commodity(),
    @JsonProperty("bk_inventory_record") val inventoryRecords: MutableList<InventoryRecord> = mutableListOf()
)
