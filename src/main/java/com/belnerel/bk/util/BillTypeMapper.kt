/*
 * Translates a bill type id plus an in/out flag into an icon resource and a display label, using
 * the same id keys in both lookups.
 */
package com.belnerel.bk.util

import com.shengyi.bk.R

/**
 * @func bill type mapper
 */
object BillTypeMapper {

    val instance: BillTypeMapper get() = this

    /**
     * Returns -1 for ids 2, 4 and any unknown id, so check the result before loading it; only id 8
     * reads inOutFlag.
     */
    fun getIconRes(btId: String, inOutFlag: Int): Int {
        return when (btId) {
            "1" -> R.drawable.ic_shoukuan
            "2" -> -1
            "3" -> R.drawable.ic_fukuan
            "4" -> -1
            "5" -> R.drawable.ic_zhuanzhang
            "6" -> R.drawable.ic_shouxufei
            "7" -> R.drawable.ic_jiekuan
            "8" -> if (inOutFlag == 0) R.drawable.ic_shoukuan else R.drawable.ic_fukuan
            "9" -> R.drawable.ic_lixi
            "10" -> R.drawable.ic_yuebiangeng
            else -> -1
        }
    }

    /**
     * Unknown ids give an empty string; for ids 5 and 7 to 10, flag 0 picks the first label and
     * any other value the second.
     */
    fun getTypeLabel(btId: String, inOutFlag: Int): String {
        return when (btId) {
            "1" -> "收款"
            "2" -> "发货款"
            "3" -> "付款"
            "4" -> "收货款"
            "5" -> if (inOutFlag == 0) "转入" else "转出"
            "6" -> "转账手续费"
            "7" -> if (inOutFlag == 0) "借入款" else "借出款"
            "8" -> if (inOutFlag == 0) "收款" else "还款"
            "9" -> if (inOutFlag == 0) "利息收入" else "利息支出"
            "10" -> if (inOutFlag == 0) "余额增加" else "余额减少"
            else -> ""
        }
    }
}
