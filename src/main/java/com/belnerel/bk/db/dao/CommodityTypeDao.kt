/*
 * Writes commodity types through Room and forwards type lookups to a CommodityExtraDao_Impl
 * created on BkDb.getInstance() for each call. Both addModifyDelete and the visitor helper end in
 * the generated insert or update.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Update
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

@Dao
abstract class CommodityTypeDao {

    @Insert
    abstract fun insert(commodityType: CommodityType)

    @Update
    abstract fun update(commodityType: CommodityType)

    @Update
    abstract fun update(commodityType: List<CommodityType>)

    fun queryAllCommodityTypes(groupId: String): Single<List<CommodityType>> =
        CommodityExtraDao_Impl(BkDb.getInstance()).queryAllCommodityTypes(groupId)

    fun queryHasSameNameCommodityType(commodityTypeId: String, groupId: String, name: String): Int =
        CommodityExtraDao_Impl(BkDb.getInstance()).queryHasSameNameCommodityType(commodityTypeId, groupId, name)

    /**
     * type 0 inserts, and any other value updates the row as passed, so a deletion must already be
     * marked on commodityType.
     */
    fun addModifyDelete(commodityType: CommodityType, type: Int) = run {
        when (type) {
            0 -> insert(commodityType)
            else -> update(commodityType)
        }
    }

    /**
     * The insert is deferred to subscription and stamps times, a millisecond version and
     * operatorType 0.
     */
    fun addVisitorUserCommodityType(commodityType: CommodityType) = Single.create<Boolean> {
        val date = DateUtils.instance.formatNow()
        commodityType.addTime = date
        commodityType.updateTime = date
        commodityType.version = System.currentTimeMillis()
        commodityType.operatorType = 0
        insert(commodityType)
        // insert errors are not caught here, so they reach the subscriber as an error rather than
        // as false.
        it.onSuccess(true)
    }
}
