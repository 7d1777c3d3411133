/*
 * Turns a flat list of loan trades into a sectioned list and binds it. groupByDate inserts a date
 * header (type 1) before the first trade of each date and a row (type 2) for every trade, then
 * hands the list to the adapter. convert binds headers with their date and rows with the amount,
 * account and memo. The icon and label of each row come from bindTradeItem, which chooses them by
 * billId.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.belnerel.bk.bean.db.LoanTradeListData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.util.MoneyFormatter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class LoanTradeListAdapter : BaseMultiItemQuickAdapter<LoanTradeListData, BaseViewHolder>(null) {
    init {
        // item type 1 is a date header, 2 a trade row
        addItemType(1, R.layout.view_loan_trade_list_item_date)
        addItemType(2, R.layout.view_loan_trade_list_item_data)
    }

    override fun convert(helper: BaseViewHolder, item: LoanTradeListData) {
        if (item.itemType == 2) {
            // A trade row without data is left unbound rather than throwing.
            val tid = item.data ?: return
            bindTradeItem(helper, tid)
            val moneyValueView = helper.getView<TextView>(R.id.money)
            val money = tid.money
            // Any nonzero tradeType negates the shown amount, e.g. money 100 with tradeType 1 is
            // formatted as -100, while tradeType 0 keeps it positive.
            val isBill = tid.tradeType != 0
            moneyValueView.text = MoneyFormatter.formatMoney(if (isBill) -money else money)
            helper.setText(R.id.account_name, tid.accountName)
            helper.setText(R.id.memo, tid.memo)
            val memoView = helper.getView<View>(R.id.memo)
            // A null or empty memo collapses the memo view so the row has no blank line.
            memoView.visibility = if (TextUtils.isEmpty(tid.memo)) View.GONE else View.VISIBLE
        } else if (item.itemType == 1) {
            helper.setText(R.id.date, item.date)
        }
    }

    private fun bindTradeItem(holder: BaseViewHolder, item: TradeItemData) {
        val mode = item.tradeType
        // For labels and icons only tradeType 1 counts as the bill side; any other value takes the
        // second choice in each pair below.
        val isBill = mode == 1

        // A billId other than "7", "8" or "9" leaves the icon and name views unchanged by this
        // method.
        when (item.billId) {
            "7" -> {
                holder.setImageResource(R.id.icon, if (isBill) R.drawable.ic_jiechu else R.drawable.ic_daikuan)
                holder.setText(R.id.name, if (isBill) "借出款" else "借入款")
            }
            "8" -> {
                holder.setImageResource(R.id.icon, if (isBill) R.drawable.ic_huankuan else R.drawable.ic_shoukuan)
                holder.setText(R.id.name, if (isBill) "还款" else "收款")
            }
            "9" -> {
                holder.setImageResource(R.id.icon, R.drawable.ic_lixi)
                holder.setText(R.id.name, if (isBill) "利息支出" else "利息收入")
            }
        }
    }

    /**
     * A header is added only the first time a date is seen, so input should already be grouped by
     * date: dates A, B, A produce header A, trade, header B, trade, trade, and the second A trade
     * sits under B.
     */
    fun groupByDate(tids: List<TradeItemData>) {
        val result = mutableListOf<LoanTradeListData>()

        val dateArray = HashSet<String>()
        for (tid in tids) {
            if (!dateArray.contains(tid.date)) {
                result.add(LoanTradeListData(null, tid.date, 1))
                dateArray.add(tid.date)
            }

            result.add(LoanTradeListData(tid, null, 2))
        }

        // Replaces the whole data set; an empty input gives an empty list.
        setNewData(result)
    }

}
