/*
 * Error consumer for loadPieData: shows a short read-failure toast, then logs the throwable with
 * its tag.
 */
package com.belnerel.bk.page.main

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

internal object FormPieErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    ToastUtils.showShort("读取失败")
    LogUtils.e("getFormPieData failed->", e)
  }
}
