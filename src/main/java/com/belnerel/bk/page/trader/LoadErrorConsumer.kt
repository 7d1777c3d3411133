/*
 * Handles a failed trade-list load by showing a short toast and logging the throwable as an error.
 */
package com.belnerel.bk.page.trader

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils

import io.reactivex.functions.Consumer

object LoadErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        ToastUtils.showShort("读取失败")
        LogUtils.e("loadTradeData failed->", t)
    }

}
