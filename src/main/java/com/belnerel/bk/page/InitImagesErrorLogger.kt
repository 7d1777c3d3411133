package com.belnerel.bk.page

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

/**
 * Error logger for image initialization failures
 */
internal object InitImagesErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        LogUtils.e("initImages failed->", t)
    }
}
