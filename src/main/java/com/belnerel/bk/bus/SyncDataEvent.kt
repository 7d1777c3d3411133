/*
 * Data-class event whose only field is the Int syncState, compared by value.
 */
package com.belnerel.bk.bus

data class SyncDataEvent(
    val syncState: Int
)
