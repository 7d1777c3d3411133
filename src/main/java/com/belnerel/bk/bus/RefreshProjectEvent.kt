package com.belnerel.bk.bus

/** What RecyclerBinActivity posts as ProjectRestoreEvent: one event under two names. */
typealias RefreshProjectEvent = ProjectRestoreEvent
