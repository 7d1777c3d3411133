/*
 * Logs loadCurveData failures under its own tag and shows nothing to the user.
 */
package com.belnerel.bk.page.main

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

internal object CurveDataErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    LogUtils.e("loadCurveViewData failed->", e)
  }
}
