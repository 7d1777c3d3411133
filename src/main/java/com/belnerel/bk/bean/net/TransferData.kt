package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Transfer

/**
 * 转账返回的信息
 */
data class TransferData(
    var transfer: Transfer = Transfer(),//转账记录
    var tradeOut: Trade = Trade(),//转出账单
    var tradeIn: Trade = Trade(),//转入账单
    var tradeFee: Trade? = null,//转账手续费账单
    var feeOpType: Int = -1//手续费账单的操作类型
)
