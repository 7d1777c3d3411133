package com.belnerel.bk.page

import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Error logger for book loading failures
 */
internal object LoadBooksErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        p.k("loadBooks failed->", t)
    }
}
