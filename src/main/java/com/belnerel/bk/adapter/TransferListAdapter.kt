/*
 * Binds each transfer row in the layout given by resId: its date, the icon and name of the paying
 * and receiving accounts, and the amount transferred.
 */
package com.belnerel.bk.adapter

import com.belnerel.bk.bean.db.TransferItem
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.view.BkImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class TransferListAdapter(
    resId: Int
) : BaseQuickAdapter<TransferItem, BaseViewHolder>(resId) {

    override fun convert(holder: BaseViewHolder, item: TransferItem) {
        holder.setText(R.id.date, item.transfer.date)
        holder.getView<BkImageView>(R.id.account_out_icon)
            .setImageName(item.accountOutNameIcon.icon)
        holder.setText(R.id.account_out_name, item.accountOutNameIcon.name)
        holder.getView<BkImageView>(R.id.account_in_icon)
            .setImageName(item.accountInNameIcon.icon)
        holder.setText(R.id.account_in_name, item.accountInNameIcon.name)
        // The raw money value goes through MoneyFormatter, the same formatting the warehouse list
        // uses for its totals.
        holder.setText(R.id.money, MoneyFormatter.formatMoney(item.transfer.money))
    }

}
