/*
 * Declares no properties, so an instance conveys nothing beyond its own type.
 */
package com.belnerel.bk.bus

class EmptyEvent
