package com.belnerel.bk.db.dao

import com.belnerel.bk.bean.net.RestoreBookSetResult
import com.belnerel.bk.db.BkDb

/**
 * Writes a book set restored by the server: the set, its books, trades and projects as the server
 * returned them, and the cleared recycle bin entry. Meant for BkDb.runInTransaction.
 */
class RestoreBookSetTransaction(private val result: RestoreBookSetResult) : Runnable {
    override fun run() {
        val db = BkDb.getInstance()
        result.bookSet?.let { db.bookSetDao().update(it) }
        result.bookList?.let { db.bookDao().update(it) }
        result.tradeList?.let { db.tradeDao().update(it) }
        result.projectList?.let { db.projectDao().update(it) }
        result.recycleBin?.let { db.recycleBinDao().update(it) }
    }
}
