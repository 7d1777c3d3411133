package com.belnerel.bk.page

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p

import io.reactivex.e0.e_2

/**
 * Shared error callback for trade loads. It shows a toast and logs the throwable, and it does not
 * rethrow.
 */
class LoadErrorHandler: e_2<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        a0.n("读取失败")
        p.k("loadTradeData failed->", throwable)
    }

    companion object {
        @JvmStatic
        val instance = LoadErrorHandler()
    }
}
