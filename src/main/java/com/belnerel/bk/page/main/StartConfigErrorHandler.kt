/*
 * Error consumer for the start-config request that only logs the throwable. The private
 * constructor leaves the companion instance as its only instance.
 */
package com.belnerel.bk.page.main

import com.blankj.utilcode.util.LogUtils

import io.reactivex.functions.Consumer

class StartConfigErrorHandler private constructor() : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        LogUtils.e("getStartConfig failed->", e)
    }

    companion object {
        val instance: StartConfigErrorHandler = StartConfigErrorHandler()
    }
}
