/*
 * A book set's id and name, as a filter list row carries them.
 */
package com.belnerel.bk.bean.db

data class BookSetData(
    val bookSetId: String,
    val bookSetName: String
)
