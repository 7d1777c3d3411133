package com.belnerel.bk.bean.db

/**
 * A recycle bin filter: typeId -1 for all, else the recycle bin type.
 */
data class RecycleBinTypeData(
    val typeId: Int,
    val typeName: String
)
