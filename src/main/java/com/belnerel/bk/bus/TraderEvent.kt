/*
 * Event exposing trader; the Int event argument is taken but not kept as a property.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Trader

class TraderEvent(val trader: Trader, event: Int)
