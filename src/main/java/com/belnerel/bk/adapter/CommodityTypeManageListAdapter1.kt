/*
 * Single-selection list of commodity type names: the row whose adapter position equals
 * selectedPosition gets the selected background, and every other row gets the unselected one.
 */
package com.belnerel.bk.adapter

import com.belnerel.bk.db.table.CommodityType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class CommodityTypeManageListAdapter1(layoutResId: Int) :
    BaseQuickAdapter<CommodityType, BaseViewHolder>(layoutResId, null) {

    /**
     * -1 means no selection, because no adapter position equals it.
     */
    private var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: CommodityType) {
        helper.setText(R.id.commodity_type_name, item.name)

        if (selectedPosition == helper.adapterPosition) {
            helper.setBackgroundRes(R.id.commodity_type_name, R.drawable.bg_filter_list_item_sel_yes)
        } else {
            helper.setBackgroundRes(R.id.commodity_type_name, R.drawable.bg_filter_list_item_sel_not)
        }
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Only stores the value; convert reads it when rows are bound, so callers must refresh rows
     * for the backgrounds to change.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
}
