package com.belnerel.bk.bean.db

/**
 * A paragraph of a text page; textType picks its style.
 */
data class TextData(
    val textType: Int,
    val textContent: String
)
