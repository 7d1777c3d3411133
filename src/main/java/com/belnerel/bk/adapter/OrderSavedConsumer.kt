/*
 * Success handler for the bill type order save; the returned Int is ignored.
 */
package com.belnerel.bk.adapter

import io.reactivex.functions.Consumer

object OrderSavedConsumer : Consumer<Int> {
    override fun accept(ret: Int) {
    }
}
