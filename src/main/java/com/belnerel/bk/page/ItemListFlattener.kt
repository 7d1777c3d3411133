package com.belnerel.bk.page

import com.belnerel.bk.bean.db.TradeItemData
import io.reactivex.functions.Function
import io.reactivex.h

/**
 * Holds no state, so the one shared instance serves every caller.
 */
internal class ItemListFlattener : Function<List<TradeItemData>, h<TradeItemData>> {
    override fun apply(t: List<TradeItemData>): h<TradeItemData> = h.m(t)


    companion object {
        val instance = ItemListFlattener()
    }

}
