package com.belnerel.bk.page

import com.belnerel.bk.bean.db.TradeItemData

import io.reactivex.e0.f
import io.reactivex.h

/**
 * Turns a query result into a stream of its elements. An empty list emits nothing. It is
 * stateless, so one instance is shared.
 */
class ListToObservable: f<List<TradeItemData>, h<TradeItemData>> {

    @Throws(Exception::class)
    override fun apply(list: List<TradeItemData>): h<TradeItemData> {
        return h.m(list)
    }

    companion object {
        @JvmStatic
        val instance = ListToObservable()
    }
}
