package com.belnerel.bk.page

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Error handler for book bill type list
 */
internal object BookBtListErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        a0.n("读取失败")
        p.k("getBookBtList failed->", t)
    }
}
