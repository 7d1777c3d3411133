/*
 * Wraps an optional payload and date as one list row whose row type is the itemType given at
 * construction, such as a TYPE_SEL constant.
 */
package com.belnerel.bk.bean.db

import com.chad.library.adapter.base.entity.MultiItemEntity

class RpTradeSelListData<T>(
    val data: T? = null,
    val date: String? = null,
    itemType: Int
) :
    MultiItemEntity {

    private val type: Int = itemType

    override fun getItemType(): Int {
        return type
    }

    companion object {
        const val TYPE_SEL_ALL_DATA = 0
        const val TYPE_SEL_DAY_DATA = 1
        const val TYPE_SEL_ONE_DATA = 2
    }
}
