/*
 * Data-class event holding one BuyVipResultType, so two instances are equal when that value
 * matches.
 */
package com.belnerel.bk.bus

data class BuyVipEvent(val type: BuyVipResultType)
