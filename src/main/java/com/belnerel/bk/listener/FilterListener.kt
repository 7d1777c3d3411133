package com.belnerel.bk.listener

/**
 * Told when the filter sheet closes with a new selection of book sets and projects.
 */
interface FilterListener {
    fun onFilterChanged()
}
