package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Book

class BookSelectEvent(val book: Book)
