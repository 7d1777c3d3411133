/*
 * Binds one trade row of a day's list: an icon drawable looked up by the trade's icon name, the
 * name, a signed amount, an optional type label with a settlement status, and a memo. convert
 * fills the fixed fields and hands the label and status to bindTradeLabel.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.view.BkImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class DayTradeListAdapter(layoutViewId: Int) :
        BaseQuickAdapter<TradeItemData, BaseViewHolder>(layoutViewId) {

    override fun convert(helper: BaseViewHolder, tid: TradeItemData) {
        helper.getView<BkImageView>(R.id.icon).setImageDrawable(
                ShapeDrawables.instance.getDrawableByName(tid.icon))
        helper.setText(R.id.name, tid.name)
        val view = helper.getView<TextView>(R.id.money)
        var money = tid.money
        // Any nonzero tradeType shows the amount negated, so 12.5 with tradeType 1 is formatted
        // from -12.5, while tradeType 0 keeps the stored sign.
        if (tid.tradeType != 0) {
            money = -tid.money
        }
        view.text = MoneyFormatter.formatMoney(money)

        bindTradeLabel(helper, tid)

        helper.setText(R.id.memo, tid.memo)
        val memoView = helper.getView<View>(R.id.memo)
        // An empty or null memo collapses the memo view (GONE) so the row takes no space for it.
        memoView.visibility = if (TextUtils.isEmpty(tid.memo)) View.GONE else View.VISIBLE
    }

    private fun bindTradeLabel(helper: BaseViewHolder, tid: TradeItemData) {
        val labelLayout = helper.getView<LinearLayout>(R.id.trade_label_layout)
        val labelView = helper.getView<TextView>(R.id.trade_label)
        val statusView = helper.getView<TextView>(R.id.trade_status)
        // The status text is set on every row, even when the layout holding the label is hidden
        // below; state 1 picks one text and any other value the other.
        statusView.text = if (tid.state == 1) "已结清" else "未结清"
        // Only types 1, 2, 4 and 5 show a label, and every other type hides the whole label
        // layout, which also resets a recycled row that last showed one.
        when (tid.type) {
            1 -> {
                labelLayout.visibility = View.VISIBLE
                labelView.text = "应收款"
            }
            2 -> {
                labelLayout.visibility = View.VISIBLE
                labelView.text = "预收款"
            }
            4 -> {
                labelLayout.visibility = View.VISIBLE
                labelView.text = "应付款"
            }
            5 -> {
                labelLayout.visibility = View.VISIBLE
                labelView.text = "预付款"
            }
            else -> labelLayout.visibility = View.GONE
        }
    }
}
