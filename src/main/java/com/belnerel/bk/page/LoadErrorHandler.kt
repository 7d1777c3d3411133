package com.belnerel.bk.page

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

internal class LoadErrorHandler : Consumer<Throwable> {
    /**
     * t may be null; it is passed on unchanged.
     */
    override fun accept(t: Throwable?) {
        a0.n("读取失败")
        p.k("loadTradeData failed->", t)
    }

    companion object {
        val instance = LoadErrorHandler()
    }



}
