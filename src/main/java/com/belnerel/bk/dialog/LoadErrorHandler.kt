package com.belnerel.bk.dialog

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

/**
 * Error consumer shared by the dialog loads: shows a short toast and logs the throwable, with no
 * retry.
 */
object LoadErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ToastUtils.showShort("\u8bfb\u53d6\u5931\u8d25")
        LogUtils.e("getAllAccount failed->", throwable)
    }
}
