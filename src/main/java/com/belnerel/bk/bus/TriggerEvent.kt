/*
 * Event class with no data at all, so only its type matters.
 */
package com.belnerel.bk.bus

class TriggerEvent
