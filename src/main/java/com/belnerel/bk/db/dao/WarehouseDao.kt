/*
 * Manages warehouses and works out the stock in them from inventory records. The two money queries
 * net each commodity's records into a signed amount and return it alongside the commodity's
 * price_in and warehouse, so any pricing arithmetic is left to the caller. deleteWarehouse applies
 * a server delete result to the warehouse, its inventory records, commodities and commodity types
 * in one transaction. Apart from queryForId and getAllWarehousesIgnoreDelete, queries drop rows
 * with operator_type 2.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.WarehouseItemTempData
import com.belnerel.bk.bean.db.WarehouseTempData
import com.belnerel.bk.bean.net.WarehouseDeleteResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Warehouse
import io.reactivex.Single

@Dao
abstract class WarehouseDao {
    @Insert
    abstract fun insert(warehouse: Warehouse)

    @Query("select * from bk_warehouse where group_id = :groupId and operator_type != 2 order by order_num")
    abstract fun getAllWarehouses(groupId: String): MutableList<Warehouse>

    @Query("select * from bk_warehouse where warehouse_id = :warehouseId")
    abstract fun queryForId(warehouseId: String): Warehouse

    /**
     * Records of type 0 count as outflow and every other type as inflow. For one commodity,
     * records of 10 and 5 in and 3 out net to 12. TOTAL yields 0.0 rather than null for an empty
     * group. The inner join keeps only commodities that have at least one live record in this
     * warehouse.
     */
    @Query(
        """select ifnull(tf.amount,0) as amount,c.price_in,c.warehouse_id
                    from bk_commodity c 
                    inner join 
                    (select TOTAL(CASE i.type WHEN 0 THEN -amount ELSE amount END) as amount,i.commodity_id as commodity_id
                    from bk_inventory_record as i 
                    where i.group_id =:groupId 
                        and i.warehouse_id = :warehouseId
                        and i.operator_type != 2 
                        group by commodity_id) tf 
                    on c.commodity_id = tf.commodity_id
                    where c.group_id = :groupId 
                    and c.warehouse_id = :warehouseId
                    and c.operator_type != 2
                    order by amount
    """
    )
    abstract fun getWarehouseMoney(
        groupId: String,
        warehouseId: String
    ): Single<MutableList<WarehouseTempData>>

    /**
     * Nets amounts the same way as getWarehouseMoney, but across several warehouses. The subquery
     * groups by commodity alone, so one commodity's records from all listed warehouses are summed
     * before being joined to that commodity's own warehouse. Rows come out in warehouse order_num.
     */
    @Query(
        """select ifnull(tf.amount,0) as amount,w.warehouse_id,w.name,c.price_in
                    from bk_warehouse as w 
                    inner join
                    bk_commodity c on w.warehouse_id = c.warehouse_id
                    inner join 
                    (select TOTAL(CASE i.type WHEN 0 THEN -amount ELSE amount END) as amount,i.commodity_id as commodity_id
                    from bk_inventory_record as i 
                    where i.group_id =:groupId 
                        and i.warehouse_id in(:warehouseIds) 
                        and i.operator_type != 2 
                        group by commodity_id) tf 
                    on c.commodity_id = tf.commodity_id 
                    where w.group_id = :groupId
                    and w.warehouse_id in (:warehouseIds)
                    and w.operator_type != 2
                    and c.group_id = :groupId
                    and c.warehouse_id in (:warehouseIds)
                    and c.operator_type != 2
                    order by w.order_num
    """
    )
    abstract fun getWarehouseListMoney(
        groupId: String,
        warehouseIds: List<String>
    ): Single<MutableList<WarehouseItemTempData>>

    @Update
    abstract fun update(warehouses: MutableList<Warehouse>)

    @Update
    abstract fun update(warehouse: Warehouse)

    @Query("select * from bk_warehouse where group_id = :groupId")
    abstract fun getAllWarehousesIgnoreDelete(groupId: String): MutableList<Warehouse>

    /**
     * Each part of the result is written only when it is non-null, and every write is an update,
     * so rows not already stored are not added. A failure in any update rolls back the others.
     */
    fun deleteWarehouse(warehouseDeleteResult: WarehouseDeleteResult) {
        BkDb.getInstance().runInTransaction {
            warehouseDeleteResult.warehouse?.apply {
                update(this)
            }
            warehouseDeleteResult.inventoryRecordList?.apply {
                BkDb.getInstance().inventoryRecordDao().update(this)
            }
            warehouseDeleteResult.commodityList?.apply {
                BkDb.getInstance().commodityDao().update(this)
            }
            warehouseDeleteResult.commodityTypeList?.apply {
                BkDb.getInstance().commodityTypeDao().update(this)
            }
        }
    }
}
