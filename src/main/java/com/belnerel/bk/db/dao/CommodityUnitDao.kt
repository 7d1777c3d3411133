package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.CommodityUnit
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

/**
 * Reads skip units with operator_type 2, except checkDefUnit.
 */
@Dao
abstract class CommodityUnitDao {

    @Insert
    abstract fun insert(commodityUnit: CommodityUnit)

    @Insert
    abstract fun insert(commodityUnits: List<CommodityUnit>)

    @Update
    abstract fun update(commodityUnit: CommodityUnit)

    /**
     * Counts every unit in the group, including operator_type 2 rows. 0 means the group has never
     * had a unit.
     */
    @Query("select count(commodity_unit_id) from bk_commodity_unit where group_id = :groupId")
    abstract fun checkDefUnit(groupId: String): Int

    /**
     * Counts the unit row itself, not commodities that reference it. The result is 0 when the unit
     * is missing or has operator_type 2.
     */
    @Query("select count(commodity_unit_id) from bk_commodity_unit where commodity_unit_id = :commodityUnitId and operator_type != 2")
    abstract fun checkUnitIsUsing(commodityUnitId: String): Int

    /**
     * Counts the live commodities that use the unit.
     */
    @Query("select count(commodity_id) from bk_commodity where unit_id = :commodityUnitId and operator_type != 2")
    abstract fun countCommoditiesUsingUnit(commodityUnitId: String): Int

    /**
     * Names are compared within the unit's group. The unit's own id is excluded, so keeping the
     * current name does not count as a clash.
     */
    @Query("select count(commodity_unit_id) from bk_commodity_unit where group_id = :groupId and commodity_unit_id != :commodityUnitId and name = :name and operator_type != 2")
    abstract fun queryHasSameNameUnit(groupId: String, commodityUnitId: String, name: String): Int

    /**
     * Fails with EmptyResultSetException when the unit is missing or has operator_type 2.
     */
    @Query("select * from bk_commodity_unit where commodity_unit_id = :commodityUnitId and operator_type != 2")
    abstract fun queryForId(
        commodityUnitId: String
    ): Single<CommodityUnit>

    @Query("select * from bk_commodity_unit where group_id = :groupId and operator_type != 2")
    abstract fun queryAllCommodityUnits(groupId: String): Single<List<CommodityUnit>>

    /**
     * Only type 0 inserts. Every other value, delete included, updates the row as supplied.
     */
    fun addModifyDelete(commodityUnit: CommodityUnit, type: Int) = run {
        when (type) {
            0 -> insert(commodityUnit)
            else -> update(commodityUnit)
        }
    }

    /**
     * The insert is deferred to subscription and stamps times, a millisecond version and
     * operatorType 0. On failure, false is emitted and the exception is not delivered further.
     */
    fun addVisitorUserCommodityUnit(commodityUnit: CommodityUnit) = Single.create<Boolean> {
        try {
            val date = DateUtils.instance.formatNow()
            val now = System.currentTimeMillis()
            commodityUnit.addTime = date
            commodityUnit.updateTime = date
            commodityUnit.version = now
            commodityUnit.operatorType = 0
            insert(commodityUnit)
            it.onSuccess(true)
        } catch (e: Exception) {
            it.onSuccess(false)
            it.tryOnError(RuntimeException("addVisitorUserCommodityUnit failed->", e))
        }
    }

}
