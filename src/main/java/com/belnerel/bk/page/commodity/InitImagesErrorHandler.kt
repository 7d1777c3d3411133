package com.belnerel.bk.page.commodity

import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Only logs. A failed image load leaves the grid empty and shows no prompt.
 */
object InitImagesErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        p.k("initImages failed->", throwable)
    }
}
