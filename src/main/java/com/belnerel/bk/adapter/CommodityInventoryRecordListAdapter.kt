/*
 * Displays inventory records in a list, grouped under date headers. setInventoryRecords turns each
 * InventoryRecordData into a type 1 row. Before the first record of each new date it inserts a
 * type 0 header row, then passes the whole list to setNewData. convert binds each row by its type.
 * On record rows it reads the adapter's data to check the next row, so that the bottom divider is
 * hidden at the end of each date group.
 */
package com.belnerel.bk.adapter

import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.belnerel.bk.bean.db.InventoryRecordData
import com.belnerel.bk.bean.db.InventoryRecordListItem
import com.belnerel.bk.util.MoneyFormatter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * 库存记录列表适配器
 */
class CommodityInventoryRecordListAdapter :
    BaseMultiItemQuickAdapter<InventoryRecordListItem, BaseViewHolder>(
        null
    ) {
    /**
     * The numbers 0 and 1 registered here must match the type values that setInventoryRecords
     * gives each InventoryRecordListItem, and the branch in convert, or rows get the wrong layout.
     */
    init {
        addItemType(
            0,
            R.layout.view_commodity_inventory_record_list_item_date
        )
        addItemType(
            1,
            R.layout.view_commodity_inventory_record_list_item_data
        )
    }

    override fun convert(
        helper: BaseViewHolder,
        item: InventoryRecordListItem
    ) {
        if (item.type == 0) {
            helper.setText(R.id.date, item.date)
        } else {
            //类型： 0-出库，1-入库
            val itemData = item.data
            if (itemData != null) {
                // The label depends on typeId first: typeId "1" shows a stock change in either
                // direction. Otherwise type 0 shows as outbound and any other type as inbound.
                if (itemData.type == 0) {
                    if (itemData.typeId == "1") {
                        helper.setText(R.id.type, "库存变更")
                    } else {
                        helper.setText(R.id.type, "出库")
                    }
                } else {
                    if (itemData.typeId == "1") {
                        helper.setText(R.id.type, "库存变更")
                    } else {
                        helper.setText(R.id.type, "入库")
                    }
                }
                // An amount accepted by MoneyFormatter.isInteger loses its decimal part, so 3.0
                // prints "3", while 2.5 is printed by toString as "2.5".
                val isInteger = MoneyFormatter.isInteger(itemData.amount)
                val amountStr = if (isInteger) {
                    itemData.amount.toInt().toString()
                } else {
                    itemData.amount.toString()
                }
                // Type 0 gets a minus sign and every other type a plus, with the unit name
                // appended directly, e.g. "-3" followed by the unit.
                helper.setText(
                    R.id.amount,
                    (if (itemData.type == 0) "-" else "+") + amountStr + itemData.commodityUnitName
                )
                helper.setTextColor(
                    R.id.amount,
                    ColorUtils.getColor(if (itemData.type == 0) R.color.color_out else R.color.color_in)
                )
                // The divider is hidden on the last row and on any record followed by a date
                // header, so the last record of each date group has no bottom divider.
                if (helper.adapterPosition == data.size - 1) {
                    helper.getView<View>(R.id.bottom_divider).visibility = View.GONE
                } else if (helper.adapterPosition < (data.size - 1)) {
                    val nextItem = data[helper.adapterPosition + 1]
                    if (nextItem.type == 0) {
                        helper.getView<View>(R.id.bottom_divider).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.bottom_divider).visibility = View.VISIBLE
                    }
                } else {
                    helper.getView<View>(R.id.bottom_divider).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * A header is added only the first time a date is seen anywhere in the input. Input must
     * therefore already be grouped by date: for dates A, B, A, the third record falls under B's
     * header.
     */
    fun setInventoryRecords(dataList: List<InventoryRecordData>) {
        val itemList = ArrayList<InventoryRecordListItem>()
        if (dataList.isNotEmpty()) {
            val dates = ArrayList<String?>()
            for (data in dataList) {
                //日期
                if (!dates.contains(data.date)) {
                    dates.add(data.date)
                    itemList.add(
                        InventoryRecordListItem(
                            0,
                            null,
                            data.date
                        )
                    )
                }
                //数据
                itemList.add(
                    InventoryRecordListItem(
                        1,
                        data,
                        null
                    )
                )
            }
        }
        // An empty input list still reaches this call, replacing the adapter's data with an empty
        // list.
        setNewData(itemList)
    }
}
