package com.belnerel.bk.adapter

import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Error handler for the month fetch; it logs the throwable.
 */
internal object LogFailureConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        p.k("getAccountMonthDatas failed->", throwable)
    }
}
