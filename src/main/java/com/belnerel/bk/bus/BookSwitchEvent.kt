package com.belnerel.bk.bus

class BookSwitchEvent
