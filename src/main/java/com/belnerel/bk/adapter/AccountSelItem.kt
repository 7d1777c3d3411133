package com.belnerel.bk.adapter

import com.belnerel.bk.bean.db.ItemType
import com.belnerel.bk.db.table.Account
import com.chad.library.adapter.base.entity.MultiItemEntity

data class AccountSelItem(
    val account: Account?,
    val type: ItemType
) : MultiItemEntity {

    /**
     * The row's view type is the type value of its ItemType.
     */
    override fun getItemType() = type.type

}
