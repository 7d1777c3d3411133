package com.belnerel.bk.bean.db

/**
 * The rows of the filter list; type is the row's view type.
 */
enum class FilterType(val type: Int) {
    TYPE_ALL(0),
    TYPE_BOOK_SET(1),
    TYPE_PROJECT_LIST(2)
}
