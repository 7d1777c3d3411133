/*
 * Reads commodities and commodity types for one group and warehouse. Every query leaves out rows
 * whose operator_type is 2. The Single results run their query when subscribed, while the
 * same-name count runs at once on the caller's thread.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.CommodityType
import io.reactivex.Single

/**
 * The commodity and commodity type queries that CommodityDao and CommodityTypeDao hand on here:
 * their _Impl classes are kept as they are, and the build's Room compiler writes this DAO's.
 */
@Dao
abstract class CommodityExtraDao {

    /**
     * Emits 0 when the type has no live commodity, for example after all of them were deleted.
     */
    @Query("select count(commodity_id) from bk_commodity where commodity_type_id = :commodityTypeId and operator_type != 2")
    abstract fun getCommodityCountInCommodityType(commodityTypeId: String): Single<Int>

    /**
     * The warehouse's commodities that belong to no live commodity type, newest first.
     */
    @Query(
        """select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,
                    c.specification,c.memo,c.price_in,c.price_out,c.state,
                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name
                    from bk_commodity as c 
                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id
                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id
                    left join bk_image im on c.commodity_id = im.foreign_id 
                    left join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id
                        from bk_inventory_record ir 
                        where ir.group_id = :groupId
                        and ir.warehouse_id = :warehouseId
                        and ir.operator_type != 2
                        group by commodity_id) as i on c.commodity_id = i.commodity_id
                   where c.group_id = :groupId
                    and c.warehouse_id = :warehouseId
                    and c.operator_type != 2
                    and c.commodity_type_id not in (select ct.commodity_type_id from bk_commodity_type ct
                        where ct.group_id = :groupId and ct.operator_type != 2)
                    order by c.add_time desc
    """
    )
    /**
     * amount is the sum of the warehouse's live inventory records, with type 1 adding and any
     * other type subtracting: records of 10 (type 1) and 3 (type 2) give 7, and a commodity with
     * no records gets 0 through ifnull. The inner joins drop commodities whose unit or warehouse
     * row is missing, and a commodity with several images appears once per image.
     */
    abstract fun getWarehouseCommodityDataWithNoCommodityType(groupId: String, warehouseId: String): Single<List<CommodityData>>

    /**
     * Missing or deleted ids are simply absent, so the list can be shorter than commodityIds and
     * need not follow its order.
     */
    @Query("select * from bk_commodity where commodity_id in (:commodityIds) and operator_type != 2")
    abstract fun queryCommodityByIds(commodityIds: List<String>): Single<List<Commodity>>

    /**
     * add_time is text, so oldest first means in string order.
     */
    @Query("select * from bk_commodity_type where group_id = :groupId and operator_type != 2 order by add_time")
    abstract fun queryAllCommodityTypes(groupId: String): Single<List<CommodityType>>

    /**
     * Live types of the group with this name, other than the type itself.
     */
    @Query("select count(commodity_type_id) from bk_commodity_type where group_id = :groupId and commodity_type_id != :commodityTypeId and name = :name and operator_type != 2")
    abstract fun queryHasSameNameCommodityType(commodityTypeId: String, groupId: String, name: String): Int
}
