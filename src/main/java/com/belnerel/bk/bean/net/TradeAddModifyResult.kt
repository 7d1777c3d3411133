/*
 * Holds a saved trade, its settlement trade and its images; any of them may be null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Trade

open class TradeAddModifyResult {
    //账单
    var trade: Trade? = null

    //结清账单
    var settlementTrade: Trade? = null

    //账单图片
    var imageList: List<Image>? = null
}
