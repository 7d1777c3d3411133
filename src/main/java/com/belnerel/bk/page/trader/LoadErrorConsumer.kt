package com.belnerel.bk.page.trader

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p

import io.reactivex.e0.e_2

object LoadErrorConsumer : e_2<Throwable> {

    /**
     * On failure the list keeps its previous rows, because clearing happens only on success.
     */
    override fun accept(t: Throwable) {
        a0.n("读取失败")
        p.k("loadTradeData failed->", t)
    }

}
