/*
 * Event class without properties, so its type alone is the whole message.
 */
package com.belnerel.bk.bus

class MarkerEvent
