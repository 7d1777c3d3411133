/*
 * Turns the merged trade list into a Flowable that emits each item in list order for the per-item
 * steps that follow.
 */
package com.belnerel.bk.page

import com.belnerel.bk.bean.db.TradeItemData
import io.reactivex.functions.Function
import io.reactivex.Flowable

internal class ItemListFlattener : Function<List<TradeItemData>, Flowable<TradeItemData>> {
    override fun apply(t: List<TradeItemData>): Flowable<TradeItemData> = Flowable.fromIterable(t)


    companion object {
        val instance = ItemListFlattener()
    }

}
