package com.belnerel.bk.bus

class RefreshBookSetEvent
