package com.belnerel.bk.db.dao

import com.belnerel.bk.bean.net.RestoreTradeResult
import com.belnerel.bk.db.BkDb

/**
 * Writes a trade restored by the server: the trade and its related trades as the server returned
 * them, and the cleared recycle bin entry. Meant for BkDb.runInTransaction.
 */
class RestoreTradeTransaction(private val result: RestoreTradeResult) : Runnable {
    override fun run() {
        val db = BkDb.getInstance()
        result.trade?.let { db.tradeDao().update(it) }
        result.relatedTradeList?.let { db.tradeDao().update(it) }
        result.recycleBin?.let { db.recycleBinDao().update(it) }
    }
}
