package com.belnerel.bk.bus

/**
 * type: 0 同步该群组的数据，1 只重新读取列表
 */
class SyncRequestEvent(val type: Int, val groupId: String)
