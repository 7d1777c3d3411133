/*
 * Stores traders and finds them by group, type and id. Every query except
 * getTraderByTraderIdIgnoreDelete treats operator_type 2 as deleted. Writes go through insert and
 * update: addModifyTrader chooses between them, and addVisitorUserTrader stamps fresh times and a
 * version before inserting.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

@Dao
abstract class TraderDao {
    @Insert
    abstract fun insert(trader: Trader)

    @Update
    abstract fun update(trader: Trader)

    fun addModifyTrader(trader: Trader, modify: Boolean) {
        if (modify) {
            update(trader)
        } else {
            insert(trader)
        }
    }

    /**
     * Sets addTime and updateTime to the same formatted now, takes the current epoch milliseconds
     * as version and sets operatorType to 0. It then inserts the object and emits the same
     * instance it was given.
     */
    fun addVisitorUserTrader(trader: Trader) = Single.create<Trader> {
        val now = DateUtils.instance.formatNow()
        val version = System.currentTimeMillis()
        trader.addTime = now
        trader.updateTime = now
        trader.version = version
        trader.operatorType = 0
        insert(trader)
        it.onSuccess(trader)
    }

    /**
     * Only writes the row as given; whether the queries below then hide it depends on the
     * operatorType value the caller put on it.
     */
    fun deleteTrader(trader: Trader) {
        update(trader)
    }

    /**
     * The key is wrapped for a substring match, so "13" becomes "%13%" and matches any name or
     * phone containing 13. Results are sorted by name, then by add time.
     */
    fun searchTraders(groupId: String, key: String, traderType: Int) = Single.create<List<Trader>> {
        it.onSuccess(realSearch(groupId, "%$key%", traderType))
    }

    @Query("select * from bk_trader where group_id = :groupId and trader_type = :traderType and ((name like (:key)) or (phone like (:key))) and operator_type != 2 order by name,add_time")
    abstract fun realSearch(groupId: String, key: String, traderType: Int): List<Trader>

    @Query("select * from bk_trader where trader_id =:traderId")
    abstract fun getTraderByTraderIdIgnoreDelete(traderId: String): Single<Trader>

    @Query("select * from bk_trader where trader_id =:traderId and operator_type != 2")
    abstract fun getTraderByTraderId(traderId: String): Single<Trader>

    @Query("select * from bk_trader where group_id = :groupId and trader_type = 1 and operator_type != 2 order by add_time")
    abstract fun getAllSuppliers(groupId: String): Single<MutableList<Trader>>

    @Query("select * from bk_trader where group_id = :groupId and trader_type = 0 and operator_type != 2 order by add_time")
    abstract fun getAllCustomers(groupId: String): Single<MutableList<Trader>>

    @Query("select * from bk_trader where group_id = :groupId and trader_type = 2 and operator_type != 2 order by add_time")
    abstract fun getAllOtherTraders(groupId: String): Single<MutableList<Trader>>

    @Query("select * from bk_trader where group_id = :groupId and trader_type =:traderType and operator_type != 2 order by add_time")
    abstract fun getTradersByType(groupId: String, traderType: Int): Single<List<Trader>>
}
