/*
 * Writes a transfer together with its outgoing, incoming and optional fee trades, and reads back
 * transfers, their trades and their account names. Both write methods run inside one Room
 * transaction, so a failed insert or update rolls back the transfer and all its trades. Reads skip
 * rows whose operator_type is 2.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.AccountNameIcon
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Transfer
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

@Dao
abstract class TransferDao {
    @Insert
    abstract fun insert(transfer: Transfer)

    @Update
    abstract fun update(transfer: Transfer)

    fun addVisitorUserTransfer(
            transfer: Transfer,
            tradeOut: Trade,
            tradeIn: Trade,
            tradeFee: Trade?
    ) = Single.create<Transfer> {
        // Every row written here shares one add time, update time and version, so the transfer and
        // its trades carry matching stamps. The Single succeeds from inside the transaction block.
        // If any insert throws, the block is rolled back and the exception reaches the subscriber
        // as an error.
        BkDb.getInstance().runInTransaction {
            val now = DateUtils.instance.formatNow()
            val version = System.currentTimeMillis()
            transfer.addTime = now
            transfer.updateTime = now
            transfer.version = version
            transfer.operatorType = 0
            insert(transfer)

            val dao = BkDb.getInstance().tradeDao()
            tradeOut.addTime = now
            tradeOut.updateTime = now
            tradeOut.version = version
            tradeOut.operatorType = 0
            dao.insert(tradeOut)

            tradeIn.addTime = now
            tradeIn.updateTime = now
            tradeIn.version = version
            tradeIn.operatorType = 0
            dao.insert(tradeIn)

            // With no fee trade, only the transfer and its two legs are inserted.
            tradeFee?.apply {
                addTime = now
                updateTime = now
                this.version = version
                operatorType = 0
                dao.insert(this)
            }
            it.onSuccess(transfer)
        }
    }

    /*
     *  0 -> add
     *  1 -> modify
     *  2 -> delete
     */
    fun addModifyDeleteTransfer(
            transfer: Transfer,
            tradeOut: Trade,
            tradeIn: Trade,
            tradeFee: Trade?,
            opType: Int,
            feeOpType: Int
    ) {
        BkDb.getInstance().runInTransaction {
            val dao = BkDb.getInstance().tradeDao()
            when (opType) {
                0 -> {
                    insert(transfer)
                    dao.insert(tradeOut)
                    dao.insert(tradeIn)
                    tradeFee?.apply {
                        dao.insert(this)
                    }
                }
                // Modify and delete both take the update path; they differ only in the field
                // values the caller put on the rows.
                1, 2 -> {
                    update(transfer)
                    dao.update(tradeOut)
                    dao.update(tradeIn)
                    tradeFee?.apply {
                        // A fee can be new while the transfer already exists, so feeOpType 0
                        // inserts it even on the update path. feeOpType is not consulted when
                        // opType is 0.
                        when (feeOpType) {
                            0 -> dao.insert(this)
                            1, 2 -> dao.update(this)
                        }
                    }
                }
            }
        }
    }

    @Query("select * from bk_transfer where group_id = :groupId and operator_type != 2 order by date desc,add_time desc")
    abstract fun getAllTransfer(groupId: String): Single<MutableList<Transfer>>

    /**
     * Returns one row per matching account, so equal out and in ids give the same row twice and a
     * missing account gives fewer rows.
     */
    @Query(
            """select name,account_type_icon from bk_account where group_id = :groupId and account_id = :accountOutId 
                    union all
                    select name,account_type_icon from bk_account where group_id = :groupId and account_id = :accountInId
    """
    )
    abstract fun getTransferAccountName(groupId: String, accountOutId: String, accountInId: String): MutableList<AccountNameIcon>

    @Query("select * from bk_transfer where group_id =:groupId and transfer_id = :transferId and operator_type != 2")
    abstract fun getTransferById(groupId: String, transferId: String): Single<Transfer>

    /**
     * A transfer's trades are those with type 7 whose type_id is the transfer id.
     */
    @Query("select * from bk_trade where group_id = :groupId and type = 7 and type_id = :transferId and operator_type != 2")
    abstract fun getTransferTrades(groupId: String, transferId: String): Single<MutableList<Trade>>
}
