package com.belnerel.bk.db.dao

import com.belnerel.bk.bean.net.RestoreBookResult
import com.belnerel.bk.db.BkDb

/**
 * Writes a book restored by the server: the book and its trades as the server returned them, and
 * the cleared recycle bin entry. Meant for BkDb.runInTransaction.
 */
class RestoreBookTransaction(private val result: RestoreBookResult) : Runnable {
    override fun run() {
        val db = BkDb.getInstance()
        result.book?.let { db.bookDao().update(it) }
        result.tradeList?.let { db.tradeDao().update(it) }
        result.recycleBin?.let { db.recycleBinDao().update(it) }
    }
}
