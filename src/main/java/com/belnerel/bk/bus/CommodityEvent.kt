/*
 * Event with an optional Commodity that defaults to null, so it can be built with no arguments.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Commodity

data class CommodityEvent(
    val commodity: Commodity? = null
)
