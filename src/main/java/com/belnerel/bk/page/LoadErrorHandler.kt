/*
 * Error consumer for the trade load: shows a short toast and logs the throwable under a
 * loadTradeData tag, using one shared stateless instance.
 */
package com.belnerel.bk.page

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

internal class LoadErrorHandler : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(t: Throwable?) {
        ToastUtils.showShort("读取失败")
        LogUtils.e("loadTradeData failed->", t)
    }

    companion object {
        @JvmStatic
        val instance = LoadErrorHandler()
    }



}
