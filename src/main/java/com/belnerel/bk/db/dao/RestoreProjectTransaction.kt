package com.belnerel.bk.db.dao

import com.belnerel.bk.bean.net.RestoreProjectResult
import com.belnerel.bk.db.BkDb

/**
 * Writes a project restored by the server: the project and its trades as the server returned
 * them, and the cleared recycle bin entry. Meant for BkDb.runInTransaction.
 */
class RestoreProjectTransaction(private val result: RestoreProjectResult) : Runnable {
    override fun run() {
        val db = BkDb.getInstance()
        result.project?.let { db.projectDao().update(it) }
        result.tradeList?.let { db.tradeDao().update(it) }
        result.recycleBin?.let { db.recycleBinDao().update(it) }
    }
}
