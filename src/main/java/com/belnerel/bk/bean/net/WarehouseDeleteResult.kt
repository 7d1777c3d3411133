package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.db.table.InventoryRecord
import com.belnerel.bk.db.table.Warehouse
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 获取删除仓库时关联的数据
 */
class WarehouseDeleteResult {
    //仓库
    @JsonProperty("bk_warehouse")
    var warehouse: Warehouse? = null

    //商品分类
    @JsonProperty("bk_commodity_type")
    var commodityTypeList: List<CommodityType>? = null

    //商品
    @JsonProperty("bk_commodity")
    var commodityList: List<Commodity>? = null

    //库存记录
    @JsonProperty("bk_inventory_record")
    var inventoryRecordList: List<InventoryRecord>? = null
}
