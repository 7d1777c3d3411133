/*
 * Reports a failed bill type list read by showing a short toast and logging the throwable, which
 * may be null.
 */
package com.belnerel.bk.page

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

/**
 * Error handler for book bill type list
 */
internal object BookBtListErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        ToastUtils.showShort("读取失败")
        LogUtils.e("getBookBtList failed->", t)
    }
}
