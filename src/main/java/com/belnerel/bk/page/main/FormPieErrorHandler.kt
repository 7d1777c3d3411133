package com.belnerel.bk.page.main

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Pie load failure: logged, and the pie and list stay unchanged.
 */
internal object FormPieErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    a0.n("读取失败")
    p.k("getFormPieData failed->", e)
  }
}
