package com.belnerel.bk.page.main

import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * On failure, passes "读取失败" to a0.n and logs; firstTradeDate keeps its previous value.
 */
internal object TradeMinDateErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    a0.n("读取失败")
    p.k("getTradeMinDate failed->", e)
  }
}
