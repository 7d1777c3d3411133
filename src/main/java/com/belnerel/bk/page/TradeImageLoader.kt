/*
 * Per-item step of the trade load that sets imageList from the images stored under the item's
 * tradeId. It blocks on that query on the calling thread and returns the same object it was given.
 */
package com.belnerel.bk.page

import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.BkDb
import io.reactivex.functions.Function

internal class TradeImageLoader : Function<TradeItemData, TradeItemData> {
    override fun apply(t: TradeItemData): TradeItemData {
        return attachImages(t)
    }

    private fun attachImages(tid: TradeItemData): TradeItemData {
        tid.imageList = BkDb.getInstance().imageDao().getImageByForeignId(tid.tradeId).blockingGet()
        return tid
    }

    companion object {
        val instance = TradeImageLoader()
    }

}
