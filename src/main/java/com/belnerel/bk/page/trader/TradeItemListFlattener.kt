package com.belnerel.bk.page.trader

import com.belnerel.bk.bean.db.TradeItemData

import io.reactivex.e0.f
import io.reactivex.h

/**
 * Used by loadTradeData between the trade query and the image step.
 */
object TradeItemListFlattener : f<List<TradeItemData>, h<TradeItemData>> {

    override fun apply(t: List<TradeItemData>): h<TradeItemData> {
        return h.m(t)
    }
}
