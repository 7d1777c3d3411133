/*
 * Shows money types by name and marks at most one as selected. setSelectedMoneyType stores the
 * choice and redraws every row, which hides the old mark and shows the new one.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.ImageView
import com.belnerel.bk.bean.db.MoneyType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class MoneyTypeListAdapter(layoutResId: Int, dataList: List<MoneyType>) : BaseQuickAdapter<MoneyType, BaseViewHolder>(layoutResId, dataList) {
    private var selectedMoneyType: MoneyType? = null

    override fun convert(helper: BaseViewHolder, item: MoneyType) {
        helper.setText(R.id.money_type, item.typeName)

        // Compared with ==, i.e. equals; before any selection is made no row is marked.
        val moneyTypeSel = selectedMoneyType == item
        val moneyTypeSelView = helper.getView<ImageView>(R.id.money_type_sel)
        moneyTypeSelView.visibility = if (moneyTypeSel) View.VISIBLE else View.GONE
    }

    fun setSelectedMoneyType(moneyType: MoneyType) {
        selectedMoneyType = moneyType
        notifyDataSetChanged()
    }

}
