package com.belnerel.bk.page

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

/**
 * Error logger for book loading failures
 */
internal object LoadBooksErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        LogUtils.e("loadBooks failed->", t)
    }
}
