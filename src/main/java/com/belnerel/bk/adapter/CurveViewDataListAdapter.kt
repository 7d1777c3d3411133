/*
 * Binds a list of curve data points, each showing its money value formatted by MoneyFormatter and
 * a year. A date label is formatted according to the entry's timeType.
 */
package com.belnerel.bk.adapter

import android.view.View
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.view.curveView.CurveEntry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * 曲线数据列表适配器
 */
class CurveViewDataListAdapter(layoutResId: Int) : BaseQuickAdapter<CurveEntry, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, cld: CurveEntry) {
        // timeType 1 hides the date view, leaving only year and money.
        helper.getView<View>(R.id.date).visibility = if (cld.timeType == 1) View.GONE else View.VISIBLE
        val date = DateUtils.parseDate(
            cld.time
        )
        // timeType 2 shows the month, e.g. "03月", and 3 shows month and day, e.g. "03月15日". Any
        // other value gives an empty label.
        helper.setText(
            R.id.date, when (cld.timeType) {
                2 -> DateUtils.formatDateWithPattern(
                    date,
                    "MM月"
                )
                3 -> DateUtils.formatDateWithPattern(
                    date,
                    "MM月dd日"
                )
                else -> ""
            }
        )
        // The year is always set, whatever the timeType.
        helper.setText(R.id.year, DateUtils.formatDateWithPattern(date, "yyyy年"))
        helper.setText(R.id.money, MoneyFormatter.formatMoney(cld.money))
    }
}
