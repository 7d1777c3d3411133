/*
 * Reads and restores soft-deleted records through a recycle bin table. Each bin row names a
 * deleted item by type and typeId, and getRecycleBinRealData uses that type to pick the trade,
 * book, book set or project DAO that loads the deleted item itself. Each restore method hands a
 * server restore result to a transaction object, so the rows it touches are written together or
 * not at all. Queries return only bin rows with operator_type 0, and deleteRecycleBinData sets
 * operator_type 2, which hides a row from them.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.net.RestoreBookResult
import com.belnerel.bk.bean.net.RestoreBookSetResult
import com.belnerel.bk.bean.net.RestoreProjectResult
import com.belnerel.bk.bean.net.RestoreTradeResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.RecycleBin
import io.reactivex.Single

@Dao
abstract class RecycleBinDao {
    @Insert
    abstract fun insert(recycleBin: RecycleBin)

    /**
     * Type 0 loads a trade, 1 a book, 2 a book set and 3 a project, each by typeId. If the trade
     * or project lookup returns null, !! throws, and Single.create passes that exception on as an
     * error.
     */
    fun getRecycleBinRealData(recycleBin: RecycleBin) = Single.create<Any> {
        val typeId = recycleBin.typeId
        val db = BkDb.getInstance()
        when (recycleBin.type) {
            0 -> it.onSuccess(db.tradeDao().getDeleteTradeByTradeId(typeId)!!)
            1 -> it.onSuccess(db.bookDao().queryDeleteBookById(typeId))
            2 -> it.onSuccess(db.bookSetDao().queryDeleteBookSetById(typeId))
            3 -> it.onSuccess(db.projectDao().queryDeleteProjectById(typeId)!!)
        }
    }

    fun restoreBookSet(restoreBookSetResult: RestoreBookSetResult) {
        BkDb.getInstance().runInTransaction(RestoreBookSetTransaction(restoreBookSetResult))
    }

    fun restoreBook(restoreBookResult: RestoreBookResult) {
        BkDb.getInstance().runInTransaction(RestoreBookTransaction(restoreBookResult))
    }

    fun restoreTrade(restoreTradeResult: RestoreTradeResult) {
        BkDb.getInstance().runInTransaction(RestoreTradeTransaction(restoreTradeResult))
    }

    fun restoreProject(restoreProjectResult: RestoreProjectResult) {
        BkDb.getInstance().runInTransaction(RestoreProjectTransaction(restoreProjectResult))
    }

    @Query("select * from bk_recycle_bin where group_id = :groupId and operator_type = 0")
    abstract fun getRecycleBinData(groupId: String): Single<List<RecycleBin>>

    @Query("select recycle_bin_id from bk_recycle_bin where group_id =:groupId and operator_type = 0")
    abstract fun getAllRecycleBin(groupId: String): Single<List<String>>

    @Query("select * from bk_recycle_bin where recycle_bin_id in (:recycleBinIds) and operator_type = 0")
    abstract fun getRecycleBinById(recycleBinIds: MutableList<String>): Single<MutableList<RecycleBin>>

    @Update
    abstract fun update(recycleBins: MutableList<RecycleBin>)

    @Update
    abstract fun update(recycleBin: RecycleBin)

    /**
     * Removes bin rows by setting operator_type to 2 and stamping the new update time and version,
     * rather than deleting them, so they drop out of every query above.
     */
    @Query("update bk_recycle_bin set update_time =:updateTime,version = :version,operator_type = 2 where recycle_bin_id in (:recycleBinIds)")
    abstract fun deleteRecycleBinData(recycleBinIds: MutableList<String>, updateTime: String, version: Long)

    @Query("select * from bk_recycle_bin where group_id = :groupId and type = :type and operator_type = 0")
    abstract fun getRecycleBinTypeData(groupId: String, type: Int): Single<MutableList<RecycleBin>>
}
