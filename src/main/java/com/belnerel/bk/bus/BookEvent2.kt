/*
 * Event that carries a single non-null Book as its only payload.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Book

class BookEvent2(val book: Book)
