/*
 * Fetches a trade item's images from the database by its trade id, blocking until done, and stores
 * them on that same item.
 */
package com.belnerel.bk.page.trader

import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.BkDb

import io.reactivex.functions.Function

object TradeImageAttacher : Function<TradeItemData, TradeItemData> {

    override fun apply(t: TradeItemData): TradeItemData {
        t.imageList = BkDb.instance.imageDao().getImageByForeignId(t.tradeId).blockingGet()
        return t
    }
}
