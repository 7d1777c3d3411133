package com.belnerel.bk.adapter

import com.belnerel.bk.db.table.Account
import com.chad.library.adapter.base.entity.MultiItemEntity

data class AccountSelItem(
    val account: Account?,
    val type: ItemType
) : MultiItemEntity {

    /**
     * The row's view type is the itemType value of its ItemType.
     */
    override fun getItemType() = type.itemType

}
