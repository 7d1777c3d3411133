/*
 * Event class without fields, so an instance signals only by its type.
 */
package com.belnerel.bk.bus

class SignalEvent
