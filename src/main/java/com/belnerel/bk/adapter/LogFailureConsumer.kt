/*
 * Shared Rx error callback for the adapter's loads, logging each failure with one message.
 */
package com.belnerel.bk.adapter

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

internal object LogFailureConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogUtils.e("getAccountMonthDatas failed->", throwable)
    }
}
