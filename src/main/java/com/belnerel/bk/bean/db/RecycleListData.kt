package com.belnerel.bk.bean.db

/**
 * A recycle bin row: the entry id, the deleted row it stands for and the entry type.
 */
class RecycleListData(
    val recycleBinId: String,
    val data: Any,
    val type: Int
)
