/*
 * Shows a flat list of trade records, each with a type label, date, signed amount and an optional
 * memo. New pages arrive through appendItems.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.util.BillTypeMapper
import com.belnerel.bk.util.MoneyFormatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class TradeDetailListAdapter(layoutResId: Int) :
    BaseQuickAdapter<TradeItemData, BaseViewHolder>(layoutResId) {
    private val amountByDate = HashMap<String, Double>()

    /**
     * Does not notify the list, so the old rows stay on screen until a later refresh, such as
     * appendItems with an empty page.
     */
    fun clearData() {
        mData.clear()
        amountByDate.clear()
    }

    override fun convert(helper: BaseViewHolder, tid: TradeItemData) {
        helper.setText(R.id.name, BillTypeMapper.instance.getTypeLabel(tid.billId, tid.tradeType))
        helper.setText(R.id.date, tid.date)
        // tradeType 0 is shown as is and any other value is negated. For example, money 12.5 with
        // tradeType 1 is formatted from -12.5.
        helper.getView<TextView>(R.id.money).text = MoneyFormatter.instance
            .formatMoney(if (tid.tradeType != 0) -tid.money else tid.money)
        helper.setText(R.id.memo, tid.memo)
        helper.getView<View>(R.id.memo).visibility =
            if (TextUtils.isEmpty(tid.memo)) View.GONE else View.VISIBLE
        // The memo and its divider line hide together whenever the memo is empty.
        helper.getView<View>(R.id.date_memo_line).visibility =
            if (TextUtils.isEmpty(tid.memo)) View.GONE else View.VISIBLE
    }

    /**
     * A null or empty page still forces a full refresh.
     */
    fun appendItems(list: MutableList<TradeItemData>?) {
        if (list.isNullOrEmpty()) {
            notifyDataSetChanged()
            return
        }
        addData(list)
    }
}
