/*
 * Carries one CommodityType and, unlike BookEvent, no add, modify or delete code.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.CommodityType

class CommodityTypeEvent(val commodityType: CommodityType)
