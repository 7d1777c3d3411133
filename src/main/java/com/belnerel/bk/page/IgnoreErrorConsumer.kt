/*
 * Rx error consumer that drops every throwable it receives.
 */
package com.belnerel.bk.page

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
