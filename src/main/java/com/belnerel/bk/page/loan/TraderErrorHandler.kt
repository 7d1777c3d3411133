/*
 * Error consumer that only logs a failed trader lookup and leaves the screen unchanged.
 */
package com.belnerel.bk.page.loan

import com.blankj.utilcode.util.LogUtils

import io.reactivex.functions.Consumer

object TraderErrorHandler : Consumer<Throwable> {

    override fun accept(err: Throwable) {
        LogUtils.e("getTraderByTraderId failed->", err)
    }
}
