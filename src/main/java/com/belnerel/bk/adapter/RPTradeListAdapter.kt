/*
 * Binds trade rows that pair a trade with a backMoney amount. A row whose trade state is 1 hides
 * the trade-amount layout and its description, shows the full signed amount, and shows the state
 * icon. Other rows show the full amount in trade_money, and the money view shows that amount minus
 * backMoney, with the same sign rule.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.shengyi.bk.R
import com.belnerel.bk.bean.db.RPTradeItemData
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.view.BkImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The constructor is protected and passes 0 as the layout id to BaseQuickAdapter.
 */
class RPTradeListAdapter protected constructor() : BaseQuickAdapter<RPTradeItemData, BaseViewHolder>(0) {

    override fun convert(helper: BaseViewHolder, item: RPTradeItemData) {

        val tid = item.tid
        val icon = helper.getView<BkImageView>(R.id.icon)
        icon.setImageDrawable(ShapeDrawables.getDrawableByName(tid.icon))
        helper.setText(com.shengyi.bk.R.id.name, tid.name)

        if (item.tid.state == 1) {
            val tradeMoneyLayout = helper.getView<View>(com.shengyi.bk.R.id.trade_money_layout)
            tradeMoneyLayout.visibility = View.GONE

            val moneyDesc = helper.getView<View>(com.shengyi.bk.R.id.money_desc)
            moneyDesc.visibility = View.GONE

            val moneyValueView = helper.getView<TextView>(com.shengyi.bk.R.id.money)
            val money = tid.money
            // tradeType 0 keeps the sign and any other value negates it; e.g. money 50 with
            // tradeType 1 is formatted as -50.
            val isBill = tid.tradeType == 0
            moneyValueView.text = MoneyFormatter.formatMoney(if (isBill) money else -money)
        } else {
            val tradeMoneyLayout = helper.getView<View>(com.shengyi.bk.R.id.trade_money_layout)
            // Both views are set visible explicitly because a recycled holder may have hidden them
            // in the state-1 branch.
            tradeMoneyLayout.visibility = View.VISIBLE

            val moneyDesc = helper.getView<View>(com.shengyi.bk.R.id.money_desc)
            moneyDesc.visibility = View.VISIBLE

            val tradeMoneyView = helper.getView<TextView>(com.shengyi.bk.R.id.trade_money)
            val money = tid.money
            val isBill = tid.tradeType == 0
            tradeMoneyView.text = MoneyFormatter.formatMoney(if (isBill) money else -money)

            val moneyValueView = helper.getView<TextView>(com.shengyi.bk.R.id.money)
            // The remaining amount is money minus backMoney: money 100 with backMoney 30 gives 70,
            // shown as -70 when tradeType isn't 0.
            var money1 = tid.money - item.backMoney
            val isBill1 = tid.tradeType == 0
            moneyValueView.text = MoneyFormatter.formatMoney(if (isBill1) money1 else -money1)
        }

        helper.setText(com.shengyi.bk.R.id.date, tid.date)
        val iconState = helper.getView<ImageView>(com.shengyi.bk.R.id.icon_state)
        // The state icon follows the same state == 1 test as the branch above.
        iconState.visibility = if (tid.state == 1) View.VISIBLE else View.GONE
    }
}
