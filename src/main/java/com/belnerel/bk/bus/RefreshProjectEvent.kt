package com.belnerel.bk.bus

class RefreshProjectEvent
