package com.belnerel.bk.page.main

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

/**
 * On failure, passes "读取失败" to ToastUtils.showShort and logs; firstTradeDate keeps its previous value.
 */
internal object TradeMinDateErrorHandler : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    ToastUtils.showShort("读取失败")
    LogUtils.e("getTradeMinDate failed->", e)
  }
}
