/*
 * Binds each commodity type to a row inflated from view_commodity_type_list_item, showing only its
 * name in commodity_type_name.
 */
package com.belnerel.bk.page.commodity

import com.belnerel.bk.db.table.CommodityType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class CommodityTypeAdapter : BaseQuickAdapter<CommodityType, BaseViewHolder>(R.layout.view_commodity_type_list_item) {
    override fun convert(helper: BaseViewHolder, item: CommodityType) {
        helper.setText(R.id.commodity_type_name, item.name)
    }
}
