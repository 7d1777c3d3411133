/*
 * Binds each warehouse row's name and its money formatted by MoneyFormatter, on a base adapter
 * that supports dragging and swiping rows.
 */
package com.belnerel.bk.adapter

import com.belnerel.bk.bean.db.WarehouseItem
import com.belnerel.bk.util.MoneyFormatter
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class WarehouseListAdapter protected constructor() :
    BaseItemDraggableAdapter<WarehouseItem, BaseViewHolder>(null) {

    override fun convert(helper: BaseViewHolder, item: WarehouseItem) {
        helper.setText(R.id.name, item.name)
        helper.setText(R.id.money, MoneyFormatter.formatMoney(item.money))
    }

}
