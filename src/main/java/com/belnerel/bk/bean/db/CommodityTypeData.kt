package com.belnerel.bk.bean.db

/**
 * desc: 用来统计商品类型的总数目和总金额
 */
data class CommodityTypeData(
        var commodityTypeId: String = "",
        var commodityTypeName: String = "",
        var commodityCount: Int = 0,// 商品类型总数目
        var commodityTotalAmount: Double = 0.0// 商品类型总金额
)
