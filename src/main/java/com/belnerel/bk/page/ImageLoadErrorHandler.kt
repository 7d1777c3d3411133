/*
 * Logs any error from loading a trade's images instead of letting it go unhandled.
 */
package com.belnerel.bk.page

import com.blankj.utilcode.util.LogUtils

import io.reactivex.functions.Consumer

internal object ImageLoadErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogUtils.e("initImages failed->", throwable)
    }
}
