package com.belnerel.bk.bean.db

/**
 * One book type of the raw book_type list.
 */
class BookData {
    var book_type_id: String = ""

    var name: String = ""

    var memo: String? = null
}
