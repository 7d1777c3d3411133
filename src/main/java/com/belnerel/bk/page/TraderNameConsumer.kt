/*
 * Puts a loaded trader's name into the TextView it was given.
 */
package com.belnerel.bk.page

import android.widget.TextView

import com.belnerel.bk.db.table.Trader

import io.reactivex.functions.Consumer

internal class TraderNameConsumer(
    private val target: TextView
) : Consumer<Trader> {
    override fun accept(trader: Trader) {
        target.text = trader.name
    }
}
