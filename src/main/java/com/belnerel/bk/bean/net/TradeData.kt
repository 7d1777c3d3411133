/*
 * Fills the trade, settlement trade and image fields inherited from TradeAddModifyResult.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Trade

/**
 * 向外返回的单笔账单
 */
class TradeData : TradeAddModifyResult {
    /**
     * Sets only the trade; other fields keep their inherited defaults.
     */
    constructor(trade: Trade) {
        this.trade = trade
    }

    constructor(trade: Trade, imageList: List<Image>?) {
        this.trade = trade
        this.imageList = imageList
    }

    /**
     * Only constructor that accepts a null trade.
     */
    constructor(trade: Trade?, settlementTrade: Trade?, imageList: List<Image>?) {
        this.trade = trade
        this.settlementTrade = settlementTrade
        this.imageList = imageList
    }
}
