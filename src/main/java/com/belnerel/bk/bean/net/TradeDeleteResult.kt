package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade

/**
 * 获取删除时关联的账单数据
 */
class TradeDeleteResult {
    //账单
    var trade: Trade? = null

    //回收站记录
    var recycleBin: RecycleBin? = null

    //关联的账单
    var relatedTradeList: List<Trade>? = null
}
