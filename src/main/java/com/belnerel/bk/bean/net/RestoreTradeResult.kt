/*
 * A restored trade, the related trades restored with it and the recycle bin entry; all three are
 * nullable.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade

class RestoreTradeResult {
    //恢复的账单
    var trade: Trade? = null

    //恢复的关联账单
    var relatedTradeList: List<Trade>? = null

    //回收站记录
    var recycleBin: RecycleBin? = null
}
