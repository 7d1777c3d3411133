/*
 * Turns a list of trade items into a Flowable that emits each item in list order.
 */
package com.belnerel.bk.page.trader

import com.belnerel.bk.bean.db.TradeItemData

import io.reactivex.functions.Function
import io.reactivex.Flowable

object TradeItemListFlattener : Function<List<TradeItemData>, Flowable<TradeItemData>> {

    override fun apply(t: List<TradeItemData>): Flowable<TradeItemData> {
        return Flowable.fromIterable(t)
    }
}
