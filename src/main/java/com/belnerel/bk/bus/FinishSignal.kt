package com.belnerel.bk.bus

/**
 * 关闭结算相关页面的信号
 */
class FinishSignal(val EventType: Int)
