package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Update
import com.belnerel.bk.db.table.CommodityType

/**
 * This DAO only writes commodity types; it has no queries.
 */
@Dao
abstract class CommodityTypeDao {

    @Insert
    abstract fun insert(commodityType: CommodityType)

    @Update
    abstract fun update(commodityType: CommodityType)

    @Update
    abstract fun update(commodityType: List<CommodityType>)
}
