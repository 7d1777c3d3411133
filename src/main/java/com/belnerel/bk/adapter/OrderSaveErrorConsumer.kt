/*
 * Logs a failure of the bill type order save and does nothing else.
 */
package com.belnerel.bk.adapter

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

object OrderSaveErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LogUtils.e("saveBillTypeOrder failed->", e)
    }
}
