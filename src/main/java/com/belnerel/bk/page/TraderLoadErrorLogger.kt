package com.belnerel.bk.page

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

/**
 * Error logger for loading trader information
 */
internal object TraderLoadErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        LogUtils.e("getTraderByTraderId failed->", t)
    }
}
