/*
 * Carries no fields; RefreshBookEvent in this package is another name for it.
 */
package com.belnerel.bk.bus

class BookRestoreEvent
