/*
 * Binds one loan row from a LoanListItem. Type 0 picks the ic_fukuan icon and one pair of
 * captions, any other type ic_shoukuan and the other pair, with the caption in each pair chosen by
 * whether state is 1. A finished loan shows the absolute loan amount, an unfinished one the
 * absolute net of its trades, and the finish badge appears only for state 1.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.ImageView
import com.belnerel.bk.bean.db.LoanData
import com.belnerel.bk.util.MoneyFormatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import kotlin.math.abs

class LoanListAdapter : BaseQuickAdapter<LoanListItem, BaseViewHolder> {

    protected constructor() : super(0)

    override fun convert(helper: BaseViewHolder, item: LoanListItem) {
        val loanData: LoanData = item.loanData
        val tradeList = item.tradeList

        val isLoanOut = loanData.type == 0
        val isFinish = loanData.state == 1
        helper.setText(R.id.person, loanData.traderName)
        helper.setText(R.id.money_desc, if (isLoanOut) {
            if (isFinish) {
                "借出款"
            } else {
                "待收款"
            }
        } else {
            if (isFinish) {
                "借入款"
            } else {
                "待还款"
            }
        })
        helper.setImageResource(R.id.icon, if (isLoanOut) R.drawable.ic_fukuan else R.drawable.ic_shoukuan)

        // Finished loans use abs, so an amount stored negative still prints as positive.
        if (isFinish) {
            helper.setText(R.id.money, MoneyFormatter.formatMoney(abs(loanData.money)))
        } else {
            // Outstanding amount: bill type "7" adds, "8" subtracts
            var residueAmount = 0.0
            // Bill type 7 adds and 8 subtracts, and all other types add nothing; trades 7:1000,
            // 8:300 and 8:200 leave 500.
            tradeList.forEach { trade ->
                when (trade.billTypeId) {
                    "7" -> {
                        residueAmount += trade.money
                    }
                    "8" -> {
                        residueAmount -= trade.money
                        trade.money
                    }
                    "9" -> {
                        trade.money
                    }
                    else -> {
                    }
                }
            }
            // abs hides the sign, so a net of -200, where subtractions exceed additions, prints as
            // 200.
            helper.setText(R.id.money, MoneyFormatter.formatMoney(abs(residueAmount)))
        }

        // Uses state directly, matching isFinish, so the badge shows exactly when the full loan
        // amount is printed.
        helper.getView<ImageView>(R.id.icon_loan_finish).visibility = if (loanData.state == 1) View.VISIBLE else View.GONE
    }
}
