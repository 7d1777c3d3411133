package com.belnerel.bk.dialog

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Shows a message and logs the throwable. The list keeps its prior contents.
 */
object LoadErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        a0.n("\u8bfb\u53d6\u5931\u8d25")
        p.k("getAllAccount failed->", throwable)
    }
}
