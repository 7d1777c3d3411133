/*
 * Flattens a list of trades into a Flowable that emits each item in list order, for use with
 * flatMap; an empty list completes at once.
 */
package com.belnerel.bk.page

import com.belnerel.bk.bean.db.TradeItemData

import io.reactivex.functions.Function
import io.reactivex.Flowable

class ListToObservable: Function<List<TradeItemData>, Flowable<TradeItemData>> {

    @Throws(Exception::class)
    override fun apply(list: List<TradeItemData>): Flowable<TradeItemData> {
        return Flowable.fromIterable(list)
    }

    companion object {
        @JvmStatic
        val instance = ListToObservable()
    }
}
