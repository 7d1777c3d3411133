/*
 * Binds pie-chart legend rows: an icon looked up by name, the label, the share as a percentage and
 * the formatted amount.
 */
package com.belnerel.bk.adapter

import com.shengyi.bk.R
import com.belnerel.bk.bean.db.PieViewListData
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.view.BkImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PieViewDataListAdapter(layoutId: Int) : BaseQuickAdapter<PieViewListData, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, pvd: PieViewListData) {
        val islandIconView = helper.getView<BkImageView>(R.id.icon)
        islandIconView.setImageName(pvd.icon)

        helper.setText(com.shengyi.bk.R.id.name, pvd.name)
        // percent is treated as a fraction and multiplied by 100 before MoneyFormatter.round(1,
        // …), then a percent sign is appended; e.g. 0.25 becomes 25 before rounding.
        helper.setText(com.shengyi.bk.R.id.percent, MoneyFormatter.round(1, pvd.percent * 100).toString() + "%")

        helper.setText(com.shengyi.bk.R.id.money, MoneyFormatter.formatMoney(pvd.money))
    }

}
