/*
 * Pulls from the server every change made since the last successful sync of a user and group, and
 * writes it into the local database row by row. startSync is the asynchronous entry point: it
 * allows one run per user and group and reports the outcome through SyncDataEvent. syncData is the
 * blocking step it runs, and the only place where a new sync version is stored. saveSyncData hands
 * each list to save in a fixed order.
 */
package com.belnerel.bk.sync

import android.database.sqlite.SQLiteConstraintException
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Sync
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.blankj.utilcode.util.LogUtils
import io.reactivex.Single
import java.util.Collections

/**
 * 与服务器同步数据：取上次同步成功的版本之后变化的记录，写进本地库，
 * 结果以 SyncDataEvent 发出（1 成功，0 失败）
 */
object SyncHelper {

    /**
     * Returns the object itself, which gives Java callers an instance handle.
     */
    val instance: SyncHelper get() = this

    /**
     * Holds the keys of user/group pairs currently syncing. It is a synchronized set because keys
     * are added on the caller's thread and removed on the thread that ends the sync.
     */
    private val syncing: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * 在工作线程同步；同一用户和群组的同步在进行时不再开始新的
     */
    @JvmStatic
    fun startSync(userId: String, groupId: String) {
        val key = "$userId/$groupId"
        // add returns false when the key is already present. A second call during a run therefore
        // returns without posting any event.
        if (!syncing.add(key)) {
            return
        }
        // doFinally frees the key after both success and error, so a failed sync can be started
        // again.
        Single.fromCallable { syncData(userId, groupId) }
                .doFinally { syncing.remove(key) }
                .applyWorkerThreadSingle()
                .subscribe({ ok ->
                    BkApp.eventBus.post(SyncDataEvent(if (ok) 1 else 0))
                }, {
                    // A thrown error reports state 0, the same as a false result.
                    LogUtils.e("syncData failed->", it)
                    BkApp.eventBus.post(SyncDataEvent(0))
                })
    }

    /**
     * 在当前线程同步一次，返回是否成功。Static and synchronized: a local write that an answer fetched
     * before it must not overwrite (the legacy-book merge) holds the same lock, SyncHelper's class.
     */
    @JvmStatic
    @Synchronized
    fun syncData(userId: String, groupId: String): Boolean {
        val db = BkDb.getInstance()
        // When no successful sync is stored, 0 is sent as the starting version.
        val lastVersion = db.syncDao().getLastSyncSucTime(userId, groupId) ?: 0L
        // execute blocks the calling thread until the response arrives.
        val response = BkApp.apiService.syncData(userId, groupId, lastVersion).execute()
        // A null body, which Retrofit gives for an unsuccessful HTTP status, counts as failure and
        // stores no version.
        val body = response.body() ?: return false
        // use closes the body after its bytes are read, even if parsing throws.
        val result = body.use { BkApp.objectMapper.readValue(it.bytes(), SyncJsonObject::class.java) }
        // A code other than 200 fails before any row is written.
        if (result.code != 200) {
            return false
        }
        // Rows are saved one by one, not in one transaction: a failed insert inside a transaction
        // would roll back the whole sync. The version is stored last, so an interrupted sync is
        // fetched again from the old version.
        result.syncData?.let { saveSyncData(it) }
        db.syncDao().insert(Sync(UuidGenerator.newId(), userId, groupId, result.syncVersion))
        // The cached current user is cleared after the new rows are written, so it is read afresh
        // from them.
        BkApp.clearCurrUser()
        return true
    }

    private fun saveSyncData(data: SyncJsonObject.SyncData) {
        val db = BkDb.getInstance()
        save(data.userList, db.userDao()::insert, db.userDao()::update)
        save(data.userExtraList, db.userExtraDao()::insert, db.userExtraDao()::update)
        save(data.userVipList, db.userVipDao()::insert, db.userVipDao()::update)
        save(data.groupList, db.groupDao()::insert, db.groupDao()::update)
        save(data.groupMemberList, db.groupMemberDao()::insert, db.groupMemberDao()::update)
        save(data.bookSetList, db.bookSetDao()::insert, db.bookSetDao()::update)
        save(data.bookList, db.bookDao()::insert, db.bookDao()::update)
        save(data.projectList, db.projectDao()::insert, db.projectDao()::update)
        save(data.tradeList, db.tradeDao()::insert, db.tradeDao()::update)
        save(data.billTypeList, db.billTypeDao()::insert, db.billTypeDao()::update)
        save(data.traderList, db.traderDao()::insert, db.traderDao()::update)
        save(data.imageList, db.imageDao()::insert, db.imageDao()::update)
        save(data.recycleBinList, db.recycleBinDao()::insert, db.recycleBinDao()::update)
        save(data.accountList, db.accountDao()::insert, db.accountDao()::update)
        save(data.transferList, db.transferDao()::insert, db.transferDao()::update)
        save(data.loanList, db.loanDao()::insert, db.loanDao()::update)
        save(data.warehouseList, db.warehouseDao()::insert, db.warehouseDao()::update)
        save(data.commodityList, db.commodityDao()::insert, db.commodityDao()::update)
        save(data.commodityTypeList, db.commodityTypeDao()::insert, db.commodityTypeDao()::update)
        save(data.commodityUnitList, db.commodityUnitDao()::insert, db.commodityUnitDao()::update)
        save(data.inventoryRecordList, db.inventoryRecordDao()::insert, db.inventoryRecordDao()::update)
        save(data.groupMemberNewList, db.groupMemberNewDao()::insert, db.groupMemberNewDao()::update)
    }

    /**
     * 新记录插入，已有的记录（主键冲突）改为更新
     */
    private fun <T> save(rows: List<T>?, insert: (T) -> Unit, update: (T) -> Unit) {
        // A null list is skipped. An exception from update escapes and ends the sync as an error;
        // rows saved before it stay, and the version is not advanced.
        rows?.forEach {
            try {
                insert(it)
            } catch (e: SQLiteConstraintException) {
                update(it)
            }
        }
    }
}
