/*
 * Error consumer that only logs a failed load of the stored images for a loan.
 */
package com.belnerel.bk.page.loan

import com.blankj.utilcode.util.LogUtils

import io.reactivex.functions.Consumer

object InitImagesErrorHandler : Consumer<Throwable> {

    override fun accept(err: Throwable) {
        LogUtils.e("initImages failed->", err)
    }
}
