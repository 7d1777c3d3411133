/*
 * Error callback for loading images that only logs the throwable and shows the user nothing.
 */
package com.belnerel.bk.page.commodity

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

object InitImagesErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogUtils.e("initImages failed->", throwable)
    }
}
