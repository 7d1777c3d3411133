/*
 * Turns flat trade records into a sectioned list. groupAndAdd groups one batch by date string in
 * first-seen order and emits a header row (itemType 0) for each date. The date's records follow as
 * itemType 1, except the last, which is itemType 2. It also adds signed amounts into dayTotals,
 * which header rows read when bound. Grouping covers only the current batch, while dayTotals keeps
 * accumulating across calls until clearData.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.view.BkImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class TradeListAdapter :
    BaseMultiItemQuickAdapter<TradeListData<TradeItemData>, BaseViewHolder>(null) {

    /**
     * Maps a date string to that day's signed sum: tradeType 0 adds its money and every other type
     * subtracts it.
     */
    private val dayTotals = HashMap<String, Double>()

    init {
        // Types 1 and 2 share a layout. Type 2 only marks the last record of a day.
        addItemType(0, R.layout.view_trade_list_item_date)
        addItemType(1, R.layout.view_trade_list_item_data)
        addItemType(2, R.layout.view_trade_list_item_data)
    }

    /**
     * Clears the rows and totals without notifying the list.
     */
    fun clearData() {
        mData.clear()
        dayTotals.clear()
    }

    override fun convert(helper: BaseViewHolder, item: TradeListData<TradeItemData>) {

        when (item.itemType) {
            0 -> {
                val date = item.date
                // date must be non-null and at least five characters long. A key in yyyy-MM-dd
                // form displays as MM-dd.
                val md = date!!.substring(5, date.length)
                helper.setText(R.id.date, md)
                val amount = dayTotals[date]
                // A date with no total yet shows a formatted 0.0.
                if (amount == null) {
                    helper.setText(R.id.day_money, MoneyFormatter.instance.formatMoney(0.0))
                } else {
                    helper.setText(R.id.day_money, MoneyFormatter.instance.formatMoney(amount))
                }
                helper.getView<View>(R.id.top_line).visibility = View.GONE
                helper.getView<View>(R.id.bottom_line).visibility = View.GONE
            }
            else -> {
                // Non-header rows must carry TradeItemData.
                val tid = item.data as TradeItemData
                val iconView: BkImageView = helper.getView(R.id.icon)
                iconView.setImageDrawable(ShapeDrawables.instance.getDrawableByName(tid.icon))
                helper.setText(R.id.name, tid.name)
                helper.getView<TextView>(R.id.money).text =
                    MoneyFormatter.instance.formatMoney(if (tid.tradeType != 0) -tid.money else tid.money)
                bindTradeLabel(helper, tid)
                helper.setText(R.id.memo, tid.memo)
                helper.getView<View>(R.id.memo).visibility=
                    if (TextUtils.isEmpty(tid.memo)) View.GONE else View.VISIBLE
            }
        }

    }

    private fun bindTradeLabel(helper: BaseViewHolder, tid: TradeItemData) {

        val layout = helper.getView<LinearLayout>(R.id.trade_label_layout)
        val tradeLabel = helper.getView<TextView>(R.id.trade_label)
        val tradeState = helper.getView<TextView>(R.id.trade_status)
        // State 1 selects the first label and any other state selects the second.
        tradeState.text = if (tid.state == 1) {
            "已结清"
        } else {
            "未结清"
        }

        // Only types 1, 2, 4 and 5 show the label layout. Visibility is set in every case because
        // views are recycled.
        when (tid.type) {
            1 -> {
                layout.visibility = View.VISIBLE
                tradeLabel.text = "应收款"
            }
            2 -> {
                layout.visibility = View.VISIBLE
                tradeLabel.text = "预收款"
            }
            4 -> {
                layout.visibility = View.VISIBLE
                tradeLabel.text = "应付款"
            }
            5 -> {
                layout.visibility = View.VISIBLE
                tradeLabel.text = "预付款"
            }
            else -> {
                layout.visibility = View.GONE
            }
        }
    }

    fun groupAndAdd(mutableList: List<TradeItemData>?) {

        // A null list returns without changing or notifying anything.
        val dayGroupData = mutableList ?: return

        // 登账按天分组
        val map = LinkedHashMap<String, MutableList<TradeItemData>>()
        // Records of one date are gathered even when interleaved. For example, dates A, B, A give
        // header A, A1, A2 (type 2), header B, B1 (type 2).
        for (td in dayGroupData) {
            val key = td.date
            var data = map[key]
            if (data == null) {
                data = ArrayList()
                map[key] = data
            }
            data.add(td)

            // For example, +100 with tradeType 0 and then 30 with tradeType 1 on the same day
            // leaves 70.
            val amount: Double? = dayTotals[key]
            if (amount == null) {
                // 按天进行数据合计
                dayTotals[key] = if (td.tradeType == 0) td.money else -td.money
            } else {
                // 按天进行数据合计
                dayTotals[key] = if (td.tradeType == 0) amount + td.money else amount - td.money
            }

        }

        val dataList: MutableList<TradeListData<TradeItemData>> = mutableListOf()
        for (entry in map.entries) {
            val dateKey: String = entry.key
            val list: MutableList<TradeItemData> = entry.value
            // 日期标题
            val tradeListDataDate: TradeListData<TradeItemData> =
                TradeListData(
                    null,
                    dateKey,
                    0
                )
            dataList.add(tradeListDataDate)

            // A date with a single record gives that record type 2.
            for (index in list.indices) {
                if (index == list.size - 1) {
                    val tradeListData: TradeListData<TradeItemData> =
                        TradeListData(
                            list[index],
                            null,
                            2
                        )
                    dataList.add(tradeListData)
                } else {
                    val tradeListData: TradeListData<TradeItemData> =
                        TradeListData(
                            list[index],
                            null,
                            1
                        )
                    dataList.add(tradeListData)
                }
            }
        }

        // The new header and record rows are appended after any rows already shown.
        addData(dataList)
    }
}
