package com.belnerel.bk.page.loan

import com.blankj.utilcode.util.p

import io.reactivex.functions.Consumer

/**
 * Only logs the failure; the person label stays as it was.
 */
object TraderErrorHandler : Consumer<Throwable> {

    override fun accept(err: Throwable) {
        p.k("getTraderByTraderId failed->", err)
    }
}
