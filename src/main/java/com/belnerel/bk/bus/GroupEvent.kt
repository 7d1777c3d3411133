package com.belnerel.bk.bus

/**
 * type: 0 创建或加入，1 修改
 */
class GroupEvent(val groupId: String, val type: Int)
