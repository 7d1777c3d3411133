package com.belnerel.bk.bus

/** What RecyclerBinActivity posts as BookRestoreEvent: one event under two names. */
typealias RefreshBookEvent = BookRestoreEvent
