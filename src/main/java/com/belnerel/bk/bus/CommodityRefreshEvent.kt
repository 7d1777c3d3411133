/*
 * Has no fields; receivers get no detail beyond its arrival.
 */
package com.belnerel.bk.bus

class CommodityRefreshEvent
