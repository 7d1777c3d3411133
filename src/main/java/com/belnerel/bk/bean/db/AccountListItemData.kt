/*
 * Wraps a month total, day total or trade as one row of a grouped account list, month rows being
 * groups and all others children.
 */
package com.belnerel.bk.bean.db

import com.belnerel.bk.util.UuidGenerator

data class AccountListItemData(
    var id: String = UuidGenerator.newId(),
    var mtd: MonthTotalData? = null,
    var dtd: DayTotalData? = null,
    var tid: TradeItemData? = null,
    var month: String = "",
    var dataType: Int = -1
) {
    fun isGroupItem(): Boolean {
        return dataType == TYPE_MONTH
    }

    fun isChildItem(): Boolean {
        return dataType != TYPE_MONTH
    }

    companion object {
        const val TYPE_MONTH = 0
        const val TYPE_DATE = 1
        const val TYPE_TRADE = 2

        fun newMtd(mtd: MonthTotalData): AccountListItemData {
            return AccountListItemData(
                mtd = mtd,
                month = mtd.month!!.substring(0, 7),
                dataType = TYPE_MONTH
            )
        }

        fun newDtd(dtd: DayTotalData, month: String): AccountListItemData {
            return AccountListItemData(
                dtd = dtd,
                month = month.substring(0, 7),
                dataType = TYPE_DATE
            )
        }

        fun newTrade(tid: TradeItemData, month: String): AccountListItemData {
            return AccountListItemData(
                tid = tid,
                month = month.substring(0, 7),
                dataType = TYPE_TRADE
            )
        }
    }
}
