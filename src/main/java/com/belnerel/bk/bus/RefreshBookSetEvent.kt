package com.belnerel.bk.bus

/** What RecyclerBinActivity posts as BookSetRestoreEvent: one event under two names. */
typealias RefreshBookSetEvent = BookSetRestoreEvent
