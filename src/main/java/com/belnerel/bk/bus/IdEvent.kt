/*
 * Event carrying one Int, exposed as value and read directly by receivers.
 */
package com.belnerel.bk.bus

class IdEvent(val value: Int)
