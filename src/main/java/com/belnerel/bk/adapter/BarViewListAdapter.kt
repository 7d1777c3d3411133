/*
 * Renders a list with two item types: type 0 items are section titles, and type 1 items show an
 * icon, name, percentage, money amount and a colored progress bar built from the item's data.
 */
package com.belnerel.bk.adapter

import com.belnerel.bk.view.HorizontalProgressView
import com.belnerel.bk.view.TextIcon
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import com.belnerel.bk.util.MoneyFormatter

class BarViewListAdapter : BaseMultiItemQuickAdapter<BarViewListItem, BaseViewHolder>(null) {

    init {
        addItemType(0, R.layout.view_bar_view_list_title)
        addItemType(1, R.layout.view_bar_view_list_item)
    }

    override fun convert(helper: BaseViewHolder, item: BarViewListItem) {
        if (item.itemType == 0) {
            helper.setText(R.id.title, item.title)
        } else {
            // A type 1 item with null data is left unbound.
            val itemData = item.data ?: return

            val icon = helper.getView<TextIcon>(R.id.icon)
            // The icon text is the last character of the name, so the name must be non-empty or
            // last() throws.
            icon.setTextAndColor(
                itemData.name.last().toString(),
                itemData.colorInt
            )
            helper.setText(R.id.name, itemData.name)
            // percent is multiplied by 100 before rounding, so a fraction such as 0.25 is
            // displayed as a percentage.
            helper.setText(R.id.percent, MoneyFormatter.round(1, itemData.percent * 100).toString() + "%")
            helper.setText(R.id.money, MoneyFormatter.formatMoney(itemData.money))
            val progressView = helper.getView<HorizontalProgressView>(R.id.progress_view)
            // Bar length comes from barPercent, not percent, so the bar and the text can differ.
            progressView.setProgress(itemData.barPercent, itemData.colorInt, false)
        }
    }
}
