package com.belnerel.bk.page

import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Error logger for image initialization failures
 */
internal object InitImagesErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        p.k("initImages failed->", t)
    }
}
