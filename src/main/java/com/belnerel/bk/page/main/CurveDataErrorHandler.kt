package com.belnerel.bk.page.main

import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Curve load failures are only logged; the list keeps its earlier rows.
 */
internal object CurveDataErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    p.k("loadCurveViewData failed->", e)
  }
}
