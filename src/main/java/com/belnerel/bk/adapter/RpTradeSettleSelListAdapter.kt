/*
 * Shows trades grouped by date in three row kinds: a select-all header (type 0), one day row per
 * date (type 1), and that date's trade rows (type 2). The adapter also tracks a multi-selection
 * over these rows. addTrades gathers trades into mDateTrades and rebuilds the whole list in that
 * order, while mSelectDates and mSelectOneTrades hold the checked dates and trade ids. Row clicks
 * go to the three toggle methods. These update both sets so a date's mark follows whether all its
 * trades are checked, notify the affected rows with a payload so convertPayloads redraws only the
 * check icons, and then invoke clickCallback. getSelectedTrades reads the selection back in list
 * order.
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
import com.belnerel.bk.bean.db.RpTradeSelListData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.view.BkImageView
import com.belnerel.bk.view.ImageLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.MoneyFormatter

/**
 * clickCallback runs after every selection change made through a row click.
 */
class RpTradeSettleSelListAdapter(private val clickCallback: () -> Unit) : BaseMultiItemQuickAdapter<RpTradeSelListData<TradeItemData>, BaseViewHolder>(null) {
    private var mMoreMember = false
    /**
     * Maps each date to its trades, in the order the dates were first added. Each key has one day
     * row, so its size equals the number of day rows.
     */
    private val mDateTrades = LinkedHashMap<String, MutableList<TradeItemData>>()
    /**
     * Dates whose day row is checked.
     */
    private val mSelectDates = HashSet<String>()
    /**
     * tradeIds of checked trade rows.
     */
    private val mSelectOneTrades = HashSet<String>()

    /**
     * The header is checked when selected dates plus selected trades equal all rows but the
     * header. For example, 2 dates with 3 trades need 5 selections when itemCount is 6.
     */
    private fun bindAllItem(helper: BaseViewHolder, item: RpTradeSelListData<TradeItemData>) {
        val selectAllIconImg = helper.getView<ImageView>(R.id.select_all_icon)
        // every row except the select-all header counts as selected
        var isSelectedAll = mSelectDates.size + mSelectOneTrades.size == itemCount - 1
        selectAllIconImg.setImageResource(if (isSelectedAll) {
            R.drawable.ic_mutil_sel_yes
        } else {
            R.drawable.ic_mutil_sel_not
        })
        // The listener is set on every bind, so it replaces the one left on a recycled holder.
        helper.itemView.setOnClickListener { toggleSelectAll() }
    }

    private fun bindDayItem(helper: BaseViewHolder, item: RpTradeSelListData<TradeItemData>) {
        helper.setText(R.id.date, item.date)
        val selectDayIconImg = helper.getView<ImageView>(R.id.select_day_icon)
        var isSelected = mSelectDates.contains(item.date)
        selectDayIconImg.setImageResource(if (isSelected) {
            R.drawable.ic_mutil_sel_yes
        } else {
            R.drawable.ic_mutil_sel_not
        })
        // addTrades always gives day rows a date, so the !! holds for lists built there.
        helper.itemView.setOnClickListener { toggleDaySelection(item.date!!) }
    }

    private fun bindOneItem(holder: BaseViewHolder, item: RpTradeSelListData<TradeItemData>) {
        // addTrades always gives trade rows their data.
        var tid = item.data!!
        val icon = holder.getView<BkImageView>(R.id.icon)
        icon.setImageDrawable(ShapeDrawables.getDrawableByName(tid.icon))
        holder.setText(R.id.name, tid.name)
        val moneyTv = holder.getView<TextView>(R.id.money)
        moneyTv.text = MoneyFormatter.formatMoney(if (tid.tradeType == 0) {
            tid.money
        } else {
            -tid.money
        })
        bindBackMoney(holder, tid)
        holder.setText(R.id.member_name, (if (BkApp.currUserId == tid.userId) {
            "我"
        } else {
            tid.memberName
        }))
        var showMember = !TextUtils.isEmpty(tid.memberName) && mMoreMember
        var showMemo = !TextUtils.isEmpty(tid.memo)
        holder.getView<View>(R.id.member_name).visibility = if (showMember) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.getView<View>(R.id.center_line_1).visibility = if (showMember && showMemo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.setText(R.id.memo, tid.memo)
        holder.getView<View>(R.id.memo).visibility = if (showMemo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        var imageLayout = holder.getView<ImageLayout>(R.id.image_layout)
        imageLayout.setImages(tid.imageList)
        imageLayout.visibility = if (tid.imageList?.isNotEmpty() == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val selectOneIconImg = holder.getView<ImageView>(R.id.select_one_icon)
        var isChecked = mSelectOneTrades.contains(tid.tradeId)
        selectOneIconImg.setImageResource(if (isChecked) {
            R.drawable.ic_mutil_sel_yes
        } else {
            R.drawable.ic_mutil_sel_not
        })
        // adapterPosition is read when the click happens, not at bind time, so it reflects the
        // row's current index.
        holder.itemView.setOnClickListener { toggleTradeSelection(tid, holder.adapterPosition) }
    }

    /**
     * When every date is checked, both sets are cleared. Otherwise they are rebuilt from all day
     * and trade rows, so a partial selection becomes a full one. For example, with 2 dates and 1
     * checked, 1 != 2, so everything becomes checked.
     */
    private fun toggleSelectAll() {
        if (mSelectDates.size == mDateTrades.size) {
            mSelectDates.clear()
            mSelectOneTrades.clear()
            // Any non-empty payload makes convertPayloads redraw only the icons.
            notifyItemRangeChanged(0, itemCount, Any())
        } else {
            mSelectDates.clear()
            mSelectOneTrades.clear()
            for (selData in data) {
                if (selData.itemType == 1) {
                    mSelectDates.add(selData.date!!)
                }
                if (selData.itemType == 2) {
                    mSelectOneTrades.add(selData.data!!.tradeId)
                }
            }
            notifyItemRangeChanged(0, itemCount, Any())
        }
        clickCallback.invoke()
    }

    /**
     * Flips the date, then pushes its new state to every trade row with that date.
     */
    private fun toggleDaySelection(date: String) {
        if (mSelectDates.contains(date)) {
            mSelectDates.remove(date)
        } else {
            mSelectDates.add(date)
        }
        // dayDataPos keeps the day row's index, and updateItemCount counts that row plus its
        // trades, which addTrades places right after it.
        var dayDataPos = -1
        var updateItemCount = 0;
        for (i in 0 until data.size) {
            var selData = data[i];
            if (selData.itemType == 1) {
                if (selData.date == date) {
                    dayDataPos = i
                    updateItemCount++
                }
            }
            if (selData.itemType == 2) {
                var tradeId = selData.data!!.tradeId
                if (selData.date == date) {
                    updateItemCount++
                    // the trades of a day follow the day's new selection state
                    if (mSelectDates.contains(date)) {
                        mSelectOneTrades.add(tradeId)
                    } else {
                        mSelectOneTrades.remove(tradeId)
                    }
                }
            }
        }
        // Notifies the header and the block that starts at the day row. For example, a day row at
        // 4 with 3 trades refreshes rows 4 to 7. Index 0 holds the header, so a day row is never
        // at 0.
        if (dayDataPos > 0 && updateItemCount > 0) {
            notifyItemChanged(0, Any())
            notifyItemRangeChanged(dayDataPos, updateItemCount, Any())
        }
        clickCallback.invoke()
    }

    private fun toggleTradeSelection(tradeItem: TradeItemData, position: Int) {
        // Unchecking a trade also unchecks its date, because that date no longer has all its
        // trades checked.
        if (mSelectOneTrades.contains(tradeItem.tradeId)) {
            mSelectOneTrades.remove(tradeItem.tradeId)
            mSelectDates.remove(tradeItem.date)
        } else {
            mSelectOneTrades.add(tradeItem.tradeId)
            var datedSelectedList = ArrayList<TradeItemData>()
            for (selData in data) {
                if (selData.itemType == 2 && TextUtils.equals(selData.data?.date, tradeItem.date)) {
                    if (mSelectOneTrades.contains(selData.data?.tradeId)) {
                        datedSelectedList.add(selData.data!!)
                    }
                }
            }
            var datedSelectedSize = datedSelectedList.size
            // Compares against all trades added for this date. For example, with 3 trades and 2
            // already checked, checking the third gives 3 == 3 and the date becomes checked.
            var datedAllSize = (mDateTrades[tradeItem.date]?.size ?: 0)
            if (datedSelectedSize == datedAllSize) {
                mSelectDates.add(tradeItem.date)
            }
        }
        notifyItemChanged(0, Any())
        notifyItemChanged(position, Any())
        // Walks up from the trade to its day row. If none matches, datePosition stays at position
        // and the trade row is notified again.
        var datePosition = position
        for (i in position - 1 downTo 0) {
            var selData = data[i]
            if (selData.itemType == 1 && selData.date == tradeItem.date) {
                datePosition = i
                break
            }
        }
        notifyItemChanged(datePosition, Any())
        clickCallback.invoke()
    }

    /**
     * Same refund display as the trade rows of the other list, except the divider margin is set
     * only when tradeType is 1 and is otherwise left as the view has it.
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
            if (bean.tradeType == 1) {
                var layoutParams = dividerLineImg.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.leftMargin = SizeUtils.dp2px(4f)
                dividerLineImg.layoutParams = layoutParams
            }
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

    /**
     * itemType picks the binder; any other value binds nothing.
     */
    override fun convert(holder: BaseViewHolder, item: RpTradeSelListData<TradeItemData>) {
        when (item.itemType) {
            0 -> bindAllItem(holder, item)
            1 -> bindDayItem(holder, item)
            2 -> bindOneItem(holder, item)
        }
    }

    /**
     * Any non-empty payload, whatever its class, redraws only the selection icon that matches the
     * row's kind.
     */
    override fun convertPayloads(holder: BaseViewHolder, item: RpTradeSelListData<TradeItemData>, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            convert(holder, item)
        } else {
            when (item.itemType) {
                0 -> {
                    val selectAllIconImg = holder.getView<ImageView>(R.id.select_all_icon)
                    var isSelectedAll = mSelectDates.size + mSelectOneTrades.size == itemCount - 1
                    selectAllIconImg.setImageResource(if (isSelectedAll) {
                        R.drawable.ic_mutil_sel_yes
                    } else {
                        R.drawable.ic_mutil_sel_not
                    })
                }
                1 -> {
                    val selectDayIconImg = holder.getView<ImageView>(R.id.select_day_icon)
                    var isSelected = mSelectDates.contains(item.date)
                    selectDayIconImg.setImageResource(if (isSelected) {
                        R.drawable.ic_mutil_sel_yes
                    } else {
                        R.drawable.ic_mutil_sel_not
                    })
                }
                2 -> {
                    val selectOneIconImg = holder.getView<ImageView>(R.id.select_one_icon)
                    var isChecked = mSelectOneTrades.contains(item.data?.tradeId)
                    selectOneIconImg.setImageResource(if (isChecked) {
                        R.drawable.ic_mutil_sel_yes
                    } else {
                        R.drawable.ic_mutil_sel_not
                    })
                }
            }
        }
    }

    /**
     * 获取选中账单
     */
    fun getSelectedTrades(): ArrayList<TradeItemData> {
        // Walks the rows rather than the set, so the result follows display order and includes
        // only trades still in the list.
        var selectedTrades = ArrayList<TradeItemData>()
        for (selData in data) {
            if (selData.itemType == 2) {
                var tradeId = selData.data?.tradeId ?: ""
                if (mSelectOneTrades.contains(tradeId)) {
                    selectedTrades.add(selData.data!!)
                }
            }
        }
        return selectedTrades
    }

    /**
     * Null or empty input returns without touching the list. New trades are appended to their
     * date's bucket and the whole list is rebuilt, so earlier trades remain, and the selection
     * sets are left as they are.
     */
    fun addTrades(saDatas: List<TradeItemData>?) {
        if (saDatas == null || saDatas.isEmpty()) {
            return
        }
        for (saData in saDatas) {
            var date = saData.date
            var trades = mDateTrades[date]
            if (trades == null) {
                trades = ArrayList()
                mDateTrades[date] = trades
            }
            trades.add(saData)
        }

        var list = ArrayList<RpTradeSelListData<TradeItemData>>()
        // The header comes first, then each date's day row followed by its trades. For example,
        // date A with 2 trades and date B with 1 give header, A, a1, a2, B, b1, so itemCount is 6.
        list.add(RpTradeSelListData(itemType = 0))
        for ((date, trades) in mDateTrades) {
            list.add(RpTradeSelListData(date = date, itemType = 1))
            for (trade in trades) {
                list.add(RpTradeSelListData(data = trade, date = date, itemType = 2))
            }
        }

        // mMoreMember is set before setNewData so the rows bind with the right member visibility.
        val groupId = BkApp.currGroupId
        // The member lookup runs before setNewData on the calling thread.
        var groupMemberNewList = BkDb.getInstance().groupMemberNewDao().getGroupMemberList(groupId)
        mMoreMember = groupMemberNewList.size > 1
        setNewData(list)
    }

    /**
     * Maps each itemType to its layout; these must match the 0, 1 and 2 used by addTrades and
     * convert.
     */
    init {
        addItemType(0, R.layout.view_rptrade_list_all_item)
        addItemType(1, R.layout.view_rptrade_list_day_item)
        addItemType(2, R.layout.view_rptrade_list_one_item)
    }

}
