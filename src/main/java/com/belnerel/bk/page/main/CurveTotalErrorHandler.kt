/*
 * Logs loadCurveDataForAll failures under its own tag; no toast is shown, unlike the pie handlers.
 */
package com.belnerel.bk.page.main

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

internal object CurveTotalErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    LogUtils.e("loadCurveViewTotalData failed->", e)
  }
}
