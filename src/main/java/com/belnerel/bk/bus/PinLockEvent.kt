package com.belnerel.bk.bus

class PinLockEvent
