package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Account

/**
 * type: 0 添加，1 修改，2 删除
 */
class AccountChangeEvent(val account: Account, val type: Int)
