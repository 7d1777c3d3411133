package com.belnerel.bk.bus

import com.belnerel.bk.db.table.BillType

/**
 * type: 0 添加，1 修改，2 删除
 */
class BillTypeEvent(val billType: BillType, val type: Int)
