/*
 * Shows a flat list of trades for settlement. Each trade is wrapped with a date and an account,
 * and the screen can change these for every row or for one row. setTrades wraps the trades, reads
 * the current group's member count to decide whether member names show, and replaces the data. The
 * setters then change the wrappers and notify with a DatePayload or AccountPayload, so
 * convertPayloads rewrites only the date or account text instead of rebinding the whole row.
 */
package com.belnerel.bk.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.RpTradeSettlementListData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.view.BkImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.MoneyFormatter

class RpTradeSettleListAdapter(layoutResId: Int) : BaseQuickAdapter<RpTradeSettlementListData<TradeItemData>, BaseViewHolder>(layoutResId, null) {
    /**
     * Set by setTrades; it decides whether the account view is visible on every row.
     */
    private var mShowAccount: Boolean = false
    /**
     * True when the current group has more than one member; member names can show only then.
     */
    private var mMoreMember = false

    /**
     * Shows the refund amount only when type is non-zero and backMoney is non-zero. Types 1 and 2
     * print it as it is, types 4 and 5 print it with a leading minus, and any other type leaves
     * the text unset here.
     */
    @SuppressLint("SetTextI18n")
    private fun bindBackMoney(helper: BaseViewHolder, bean: TradeItemData) {
        val backMoneyTV = helper.getView<TextView>(R.id.back_money)
        val dividerLineImg = helper.getView<ImageView>(R.id.divider_line)
        if (bean.type == 0 || bean.backMoney == 0.0) {
            backMoneyTV.visibility = View.GONE
            dividerLineImg.visibility = View.GONE
        } else {
            backMoneyTV.visibility = View.VISIBLE
            dividerLineImg.visibility = View.VISIBLE
            // tradeType 1 rows get the divider's left margin set to SizeUtils.dp2px(4f); other
            // rows keep the layout's margin of 0.
            var layoutParams = dividerLineImg.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.leftMargin = if (bean.tradeType == 1) SizeUtils.dp2px(4f) else 0
            dividerLineImg.layoutParams = layoutParams
            when (bean.type) {
                1, 2 -> {
                    backMoneyTV.text = MoneyFormatter.formatMoney(bean.backMoney)
                }
                4, 5 -> {
                    backMoneyTV.text = "-" + MoneyFormatter.formatMoney(bean.backMoney)
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: RpTradeSettlementListData<TradeItemData>) {
        var realItem = item.data!!
        val icon = holder.getView<BkImageView>(R.id.icon)
        icon.setImageDrawable(ShapeDrawables.getDrawableByName(realItem.icon))
        holder.setText(R.id.name, realItem.name)
        val moneyTv = holder.getView<TextView>(R.id.money)
        // tradeType 0 shows money as stored and any other tradeType negates it, so money 12.5 with
        // tradeType 1 is formatted from -12.5.
        moneyTv.text = MoneyFormatter.formatMoney(if (realItem.tradeType == 0) {
            realItem.money
        } else {
            -realItem.money
        })
        bindBackMoney(holder, realItem)
        holder.setText(R.id.trade_date, realItem.date)
        // Trades whose userId matches the current user get the fixed self label instead of
        // memberName.
        holder.setText(R.id.member_name, (if (BkApp.currUserId == realItem.userId) {
            "我"
        } else {
            realItem.memberName
        }))
        var showMember = !TextUtils.isEmpty(realItem.memberName) && mMoreMember
        var showMemo = !TextUtils.isEmpty(realItem.memo)
        holder.getView<View>(R.id.member_name).visibility = if (showMember) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The separator shows only when both the member name and the memo show, so it never stands
        // alone.
        holder.getView<View>(R.id.center_line_1).visibility = if (showMember && showMemo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.setText(R.id.memo, realItem.memo)
        holder.getView<View>(R.id.memo).visibility = if (showMemo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val dateTV = holder.getView<TextView>(R.id.date)
        dateTV.text = item.date
        val accountTV = holder.getView<TextView>(R.id.account)
        accountTV.text = item.accountName ?: "账户"
        // Registers date and account as child-click targets; the click handling is done by whoever
        // listens to the adapter's child clicks.
        holder.addOnClickListener(R.id.date, R.id.account)
        holder.getView<View>(R.id.account).visibility = if (mShowAccount) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * An empty payload list means a full bind. Otherwise only the class of the first payload is
     * checked, only the date or account text is rewritten, and any other payload class changes
     * nothing.
     */
    override fun convertPayloads(holder: BaseViewHolder, item: RpTradeSettlementListData<TradeItemData>, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            convert(holder, item)
        } else {
            if (payloads[0] is DatePayload) {
                val dateTV = holder.getView<TextView>(R.id.date)
                dateTV.text = item.date
            } else if (payloads[0] is AccountPayload) {
                val accountTV = holder.getView<TextView>(R.id.account)
                accountTV.text = item.accountName ?: "结清账户"
            }
        }
    }

    /**
     * Overwrites every wrapper, then notifies the full range with an AccountPayload so only the
     * account texts refresh.
     */
    fun setAccountForAll(accountId: String, accountName: String) {
        for (saData in data) {
            saData.accountId = accountId
            saData.accountName = accountName
        }
        notifyItemRangeChanged(0, itemCount, AccountPayload())
    }

    fun setDateForAll(date: String) {
        for (saData in data) {
            saData.date = date
        }
        notifyItemRangeChanged(0, itemCount, DatePayload())
    }

    /**
     * Positions outside 0 until data.size are ignored; otherwise only that row's account text is
     * refreshed.
     */
    fun setAccountAt(pos: Int, accountId: String, accountName: String) {
        if (pos >= 0 && pos < data.size) {
            var data = data[pos] ?: return
            data.accountId = accountId
            data.accountName = accountName
            notifyItemChanged(pos, AccountPayload())
        }
    }

    /**
     * Works like setAccountAt but for the date, and refreshes the row through a DatePayload.
     */
    fun setDateAt(pos: Int, date: String) {
        if (pos >= 0 && pos < data.size) {
            var data = data[pos] ?: return
            data.date = date
            notifyItemChanged(pos, DatePayload())
        }
    }

    /**
     * A null or empty list returns early, leaving the current rows, mShowAccount and mMoreMember
     * unchanged. Every trade in the new list gets the same date.
     */
    fun setTrades(saDatas: List<TradeItemData>?, date: String, showAccount: Boolean) {
        if (saDatas == null || saDatas.isEmpty()) {
            return
        }
        mShowAccount = showAccount
        var list = ArrayList<RpTradeSettlementListData<TradeItemData>>(saDatas.size)
        for (saData in saDatas) {
            list.add(RpTradeSettlementListData(saData, date))
        }
        val groupId = BkApp.currGroupId
        // The member lookup runs on the calling thread before setNewData, so rows bind with the
        // new mMoreMember.
        var groupMemberNewList = BkDb.getInstance().groupMemberNewDao().getGroupMemberList(groupId)
        mMoreMember = groupMemberNewList.size > 1
        setNewData(list)
    }

    /**
     * Marker types with no members; convertPayloads tells the refresh kind by the class of
     * payloads[0].
     */
    inner class DatePayload

    inner class AccountPayload
}
