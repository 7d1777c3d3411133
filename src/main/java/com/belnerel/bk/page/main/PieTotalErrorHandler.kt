package com.belnerel.bk.page.main

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Totals load failure: logged, and the header totals keep their previous text.
 */
internal object PieTotalErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    a0.n("读取失败")
    p.k("loadPieViewTotalData failed->", e)
  }
}
