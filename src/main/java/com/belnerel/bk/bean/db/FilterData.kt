package com.belnerel.bk.bean.db

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A filter list row: all, one book set, or the projects of a book set.
 */
class FilterData(
    val itemType_2: FilterType,
    val bookSetData: BookSetData?,
    val projectData: ProjectData?
) : MultiItemEntity {
    override fun getItemType(): Int = itemType_2.type
}
