/*
 * Error consumer for loadTotalData: shows the same short read-failure toast as the pie handler,
 * then logs the throwable.
 */
package com.belnerel.bk.page.main

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

internal object PieTotalErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    ToastUtils.showShort("读取失败")
    LogUtils.e("loadPieViewTotalData failed->", e)
  }
}
