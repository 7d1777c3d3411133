/*
 * Attaches each trade's images, read from the image table by its tradeId, as an RxJava map step.
 */
package com.belnerel.bk.page

import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.BkDb

import io.reactivex.functions.Function

class ImageAttacher: Function<TradeItemData, TradeItemData> {

    private fun attachImages(tid: TradeItemData): TradeItemData {
        // blockingGet waits for the query, and the same object is changed in place and returned.
        tid.imageList = BkDb.instance.imageDao().getImageByForeignId(tid.tradeId).blockingGet()
        return tid
    }

    @Throws(Exception::class)
    override fun apply(tid: TradeItemData): TradeItemData {
        attachImages(tid)
        return tid
    }

    companion object {
        @JvmStatic
        val instance = ImageAttacher()
    }
}
