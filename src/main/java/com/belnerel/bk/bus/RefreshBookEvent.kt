package com.belnerel.bk.bus

class RefreshBookEvent
