/*
 * Event pairing an optional Trade with an Int quantity; the trade may be null.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Trade

class TradeEvent(val trade: Trade?, val quantity: Int)
