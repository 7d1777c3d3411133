/*
 * An immutable book id and name pair, marked @Keep against shrinking.
 */
package com.belnerel.bk.bean.db

import androidx.annotation.Keep

@Keep
data class BookItem(val bookId: String, val bookName: String)
