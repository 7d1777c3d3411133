package com.belnerel.bk.page

import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Error logger for loading trader information
 */
internal object TraderLoadErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        p.k("getTraderByTraderId failed->", t)
    }
}
