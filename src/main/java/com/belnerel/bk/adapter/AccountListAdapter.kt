/*
 * Shows an account's trade history in a RecyclerView as month group rows, day rows and trade rows,
 * selected by each item's dataType 0, 1 or 2. setItems fills the list once and marks the first
 * month as unfolded. Tapping a month row the first time loads that month's rows through the
 * activity and caches them in monthDatas; each tap then inserts or removes the rows through
 * updateMonthItems. That method copies items into prevItems before editing and dispatches a
 * DiffUtil result that matches rows by id. Tapping a trade row opens a detail screen chosen by
 * trade type, some after a database lookup.
 */
package com.belnerel.bk.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.AccountListItemData
import com.belnerel.bk.bean.db.AccountNameIcon
import com.belnerel.bk.bean.db.DayTotalData
import com.belnerel.bk.bean.db.MonthTotalData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TransferItem
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Transfer
import com.belnerel.bk.page.TradeMoreOneTimeDetailActivity
import com.belnerel.bk.page.TradeOneTimeDetailActivity
import com.belnerel.bk.page.account.AccountDetailActivity
import com.belnerel.bk.page.account.TransferDetailActivity
import com.belnerel.bk.util.BillTypeMapper
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.view.BkImageView
import com.shengyi.bk.R
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList

class AccountListAdapter(private val activity: AccountDetailActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows currently shown; each row's dataType picks its holder and layout.
     */
    private val items: MutableList<AccountListItemData> = LinkedList()
    /**
     * Copy of items taken just before each change, used as the old list for DiffUtil.
     */
    private val prevItems: MutableList<AccountListItemData> = LinkedList()

    //key=year+month, value=data list
    private val monthDatas = HashMap<String, List<AccountListItemData>>()
    /**
     * Months whose rows are currently inserted under their group row; bindMonthHolder and the
     * click handler read it to set the arrow rotation.
     */
    private val unfoldMonths = HashSet<String>()

    /**
     * billCycleView exists only in the credit layout, so it is null for normal accounts.
     */
    private class MonthHolder(itemView: View, isCredit: Boolean) : RecyclerView.ViewHolder(itemView) {
        val monthView: TextView = itemView.findViewById(R.id.month)
        val yearView: TextView = itemView.findViewById(R.id.year)
        val inView: TextView = itemView.findViewById(R.id.month_in)
        val outView: TextView = itemView.findViewById(R.id.month_out)
        val billCycleView: TextView? = if (isCredit) itemView.findViewById(R.id.bill_cycle) else null
        val moneyView: TextView = itemView.findViewById(R.id.month_money)
        val bottomLineView: View = itemView.findViewById(R.id.bottom_divider)
        val toggleView: BkImageView = itemView.findViewById(R.id.toggle)
    }

    private class DateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.date)
        val dayMoneyView: TextView = itemView.findViewById(R.id.day_money)
        val topLineView: View = itemView.findViewById(R.id.top_line)
        val bottomLineView: View = itemView.findViewById(R.id.bottom_line)
    }

    private class TradeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: BkImageView = itemView.findViewById(R.id.icon)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val moneyView: TextView = itemView.findViewById(R.id.money)
        val memoView: TextView = itemView.findViewById(R.id.memo)

        val labelView: LinearLayout = itemView.findViewById(R.id.trade_label_layout)
    }

    /**
     * 0 is a month row, 1 a day row, and any other value a trade row, matching the branches in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].dataType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Clears rows and fold state without notifying the view; the next setItems finds items empty
     * and refills with a full refresh.
     */
    fun clearAll() {
        items.clear()
        prevItems.clear()
        unfoldMonths.clear()
        monthDatas.clear()
    }

    /**
     * The credit or normal month layout is chosen when the holder is created, by asking the
     * activity at that moment.
     */
    override fun onCreateViewHolder(parent: ViewGroup, dataType: Int): RecyclerView.ViewHolder {
        var holder = when (dataType) {
            0 -> {
                val isCredit = activity.isCreditAccount()
                val view = LayoutInflater.from(parent.context)
                    .inflate(if (isCredit) R.layout.view_trade_list_item_group_credit else R.layout.view_trade_list_item_group_normal, parent, false)
                MonthHolder(view, isCredit)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_trade_list_item_date, parent, false)
                DateHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_trade_list_item_data, parent, false)
                TradeHolder(view)
            }
        }
        // Holders are reused, so the position is read at click time; dataType is fixed per holder
        // because it was captured at creation.
        holder.itemView.setOnClickListener {
            val position = holder.adapterPosition
            // adapterPosition is negative while the row is being removed or laid out, so such taps
            // are ignored.
            if (position < 0 || position >= items.size) {
                return@setOnClickListener
            }
            val item = items[position]
            if (dataType == 0) {
                val month = item.month
                // A cache miss means the month was never opened; setItems seeds only the first
                // month.
                var monthData: List<AccountListItemData>? = monthDatas[month]
                if (monthData == null) {
                    // The month is inserted, cached and marked unfolded before the arrow animates,
                    // so the rotation check sees it unfolded and turns to 180 degrees.
                    RxSchedulers.applyWorkerThreadSingle(activity.getAccountMonthDatas(item.mtd!!.month))
                        .subscribe({ datas ->
                            // show month items
                            updateMonthItems(datas, 17, month)
                            // update[unfoldMonths]
                            monthDatas[month] = datas
                            unfoldMonths.add(month)
                            // rotate ImageView
                            (holder as MonthHolder).toggleView.animate()
                                .rotation(if (unfoldMonths.contains(month)) 180F else 0F)
                                .setDuration(50)
                                .start()
                        }, LogFailureConsumer)
                } else {
                    // Cached month: toggle between removing (18) and inserting (17) its rows, then
                    // rotate the arrow to match the new state.
                    if (unfoldMonths.contains(month)) {
                        // hide month items
                        updateMonthItems(monthData, 18, month)
                        // update[unfoldMonths]
                        unfoldMonths.remove(month)
                    } else {
                        // show month items
                        updateMonthItems(monthData, 17, month)
                        // update[unfoldMonths]
                        unfoldMonths.add(month)
                    }
                    // rotate ImageView
                    (holder as MonthHolder).toggleView.animate()
                        .rotation(if (unfoldMonths.contains(month)) 180F else 0F)
                        .setDuration(50)
                        .start()
                }
            }
            if (dataType == 2) {
                val data = item.tid ?: return@setOnClickListener
                when (data.type) {
                    // These types open the single-trade detail directly.
                    0, 3, 6 -> {
                        activity.startActivity(TradeOneTimeDetailActivity.newIntent(data))
                    }
                    // Loans need their state, so the loan is queried by typeId and the screen
                    // opens from inside map; a failed lookup is only logged.
                    8 -> {
                        val dao = BkDb.instance.loanDao()
                        RxSchedulers
                                .applyWorkerThreadSingle(dao.queryForLoanId(data.typeId!!)
                                        .map { loan: Loan ->
                                            activity.startActivity(TradeOneTimeDetailActivity.newLoanIntent(data, loan.state))
                                        })
                                .subscribe({ }, LogFailureConsumer)
                    }
                    // A billId of 3 characters opens the single detail; one of 4 or more opens the
                    // book-mode detail.
                    1, 2, 4, 5 -> {
                        if (data.billId.length < 4) {
                            activity.startActivity(TradeOneTimeDetailActivity.newIntent(data))
                        } else {
                            activity.startActivity(TradeMoreOneTimeDetailActivity.createBookModeIntent(data))
                        }
                    }
                    // Loads the transfer, then the out and in account names passed to TransferItem
                    // in that order; fewer than two names makes the indexing throw, and the error
                    // is logged.
                    7 -> {
                        val dao = BkDb.instance.transferDao()
                        val transferSingle = dao.getTransferById(data.groupId, data.typeId!!)
                            .map { transfer: Transfer ->
                                val names: List<AccountNameIcon> = dao.getTransferAccountName(BkApp.currGroupId, transfer.accountOutId, transfer.accountInId)
                                val item = TransferItem(transfer, names[0], names[1])
                                activity.startActivity(TransferDetailActivity.createIntent(item))
                            }
                        RxSchedulers
                                .applyWorkerThreadSingle(transferSingle)
                                .subscribe({ }, LogFailureConsumer)
                    }
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each view type unwraps its own payload with !!, so type 0 rows must carry mtd, type 1
        // dtd and type 2 tid; other types bind nothing.
        val data: AccountListItemData = items[position]

        if (getItemViewType(position) == 0) {
            bindMonthHolder(holder as MonthHolder, data.mtd!!)
        } else if (getItemViewType(position) == 1) {
            bindDateHolder(holder as DateHolder, data.dtd!!)
        } else if (getItemViewType(position) == 2) {
            bindTradeItem(holder as TradeHolder, data.tid!!)
        }
    }

    /**
     * Null or empty input is ignored, and data is only loaded when the adapter is empty; later
     * calls only refresh prevItems.
     */
    fun setItems(datas: List<AccountListItemData>?) {
        if (datas.isNullOrEmpty()) {
            return
        }
        prevItems.clear()
        prevItems.addAll(items)

        if (items.isEmpty()) {
            items.addAll(datas)
            // Nothing was shown before, so a full refresh is used instead of a diff.
            notifyDataSetChanged()
            // default show year-month detail
            val month = items[0].month
            val detailItems: MutableList<AccountListItemData> = ArrayList(items.size)
            // Collects the rows of the first row's month, starting at index 1 to skip that group
            // row. For example, for a group row, two rows of its month and another month's group
            // row, detailItems gets the two rows.
            for (i in 1 until datas.size) {
                val item = datas[i]
                if (TextUtils.equals(month, item.month)) {
                    detailItems.add(item)
                }
            }
            // Seeding the cache and fold state makes the first tap on this month fold it instead
            // of loading it again.
            unfoldMonths.add(month)
            monthDatas[month] = ArrayList(detailItems)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindMonthHolder(holder: MonthHolder, data: MonthTotalData) {
        val monthDate = DateUtils.parseDate(data.month)
        val isCredit = activity.isCreditAccount()
        val monthTitle = DateUtils.formatDateWithPattern(monthDate, "MM月")
        var yearTitle = DateUtils.formatDateWithPattern(monthDate, "yyyy" + if (isCredit) "" else "年")
        // The first seven characters of data.month must equal the key stored in unfoldMonths
        // (item.month), or the arrow shows folded.
        val unfold = unfoldMonths.contains(data.month.substring(0, 7))
        holder.monthView.text = monthTitle
        holder.yearView.text = yearTitle
        holder.toggleView.rotation = if (unfold) 180f else 0F
        // Net amount: for example, 500 in and 200 out shows 300.
        holder.moneyView.text = MoneyFormatter.formatMoney(data.tradeIn - data.tradeOut)

        if (!isCredit) {
            holder.inView.text = "流入：" + MoneyFormatter.formatMoney(data.tradeIn)
            holder.outView.text = "流出：" + MoneyFormatter.formatMoney(data.tradeOut)
        } else {
            // The bill cycle's first and second values are parsed separately and shown as an
            // MM.dd-MM.dd range.
            val billDate = DateUtils.parseDate(activity.getBillCycle(monthDate).first)
            val overDate = DateUtils.parseDate(activity.getBillCycle(monthDate).second)
            holder.billCycleView!!.text = (DateUtils.formatDateWithPattern(billDate, "MM.dd")
                    + "-" + DateUtils.formatDateWithPattern(overDate, "MM.dd"))
        }
    }

    private fun bindDateHolder(holder: DateHolder, data: DayTotalData) {
        // Drops the first five characters of the date string.
        holder.dateView.text = data.date.substring(5, data.date.length)
        holder.dayMoneyView.text = MoneyFormatter.formatMoney(data.dayMoney, false)

        // For the first row the divider visibility is left untouched; otherwise the top line is
        // hidden when the row above is a month group row.
        val prevPos = holder.adapterPosition - 1
        if (prevPos < 0) {
            return
        }
        val isGroupItem = items[prevPos].isGroupItem()
        holder.topLineView.visibility = if (isGroupItem) View.GONE else View.VISIBLE
        holder.bottomLineView.visibility = View.GONE
    }

    private fun bindTradeItem(holder: TradeHolder, data: TradeItemData) {
        // A billId of up to 4 characters gets its label and icon from BillTypeMapper; a longer one
        // uses the row's own icon name and name.
        if (data.billId.length <= 4) {
            bindTradeIconAndName(holder, data)
        } else {
            holder.iconView.setImageDrawable(ShapeDrawables.getDrawableByName(data.icon))
            holder.nameView.text = data.name
        }
        // tradeType 0 shows the amount as is, and any other type negates it; for example, 30 with
        // tradeType 1 shows -30.
        holder.moneyView.text = MoneyFormatter.formatMoney(if (data.tradeType == 0) data.money else -data.money)
        holder.memoView.text = data.memo
        holder.memoView.visibility = if (TextUtils.isEmpty(data.memo)) View.GONE else View.VISIBLE
    }

    private fun bindTradeIconAndName(holder: TradeHolder, data: TradeItemData) {
        holder.nameView.text = BillTypeMapper.getTypeLabel(data.billId, data.tradeType)
        holder.iconView.setImageResource(BillTypeMapper.getIconRes(data.billId, data.tradeType))
    }

    // range 17 inserts the month's items after its group item, any other value removes them
    private fun updateMonthItems(dataSet: List<AccountListItemData>?, range: Int, month: String) {
        // The snapshot must be taken before editing so the diff compares the old and new lists.
        prevItems.clear()
        prevItems.addAll(items)
        if (!(dataSet.isNullOrEmpty())) {

            // index counts the rows already visited, so after the group row it points just past
            // it; the loop breaks right after addAll to avoid using the iterator on a modified
            // list.
            var index = 0
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                val data = iterator.next()
                index++
                if (TextUtils.equals(data.month, month)) {
                    if (data.isGroupItem()) {
                        if (range == 17) {
                            items.addAll(index, dataSet)
                            break
                        }
                    } else {
                        // On removal (any range other than 17), every non-group row of this month
                        // is dropped.
                        iterator.remove()
                    }
                }
            }
        }

        // Rows match by id, and contents always count as equal, so only insertions, removals and
        // moves are dispatched and existing rows are not rebound.
        val diffRus = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return prevItems.size
            }

            override fun getNewListSize(): Int {
                return items.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return prevItems[oldItemPosition].id == items[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return true
            }
        })
        diffRus.dispatchUpdatesTo(this)
    }
}
