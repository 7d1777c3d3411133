/*
 * Reads and writes commodity rows through Room and builds the commodity list views. Writes go to
 * the generated insert and update methods. addModifyCommodity, deleteCommodity and the visitor
 * helper also write image or inventory-record rows through other DAOs reached via BkDb.instance.
 * Each list query joins a commodity with its unit, its warehouse and an optional image, and gets
 * its stock amount by summing the group's inventory records. Three lookups are handed to a
 * CommodityExtraDao_Impl built on BkDb.getInstance() for each call.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.bean.net.CommodityDeleteResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

@Dao
abstract class CommodityDao {
    @Insert
    abstract fun insert(commodity: Commodity)

    @Update
    abstract fun update(commodity: Commodity)

    @Update
    abstract fun update(commodities: List<Commodity>)

    @Insert
    abstract fun insert(commodities: List<Commodity>)

    /**
     * Returns null when no row matches the group and id, or when the matching row has
     * operator_type 2.
     */
    @Query("select * from bk_commodity where group_id = :groupId and commodity_id = :commodityId and operator_type != 2")
    abstract fun queryForId(groupId: String, commodityId: String): Commodity?

    fun addModifyCommodity(commodity: Commodity, list: List<Image>?, isModify: Boolean) = run {
        // The commodity row is written before its images, and isModify decides both whether it is
        // updated or inserted and how the images below are stored.
        if (isModify) {
            update(commodity)
        } else {
            insert(commodity)
        }
        // A null list leaves images untouched, and an empty list writes nothing.
        list?.let {
            val dao = BkDb.instance.imageDao()
            // For a new commodity every image is inserted as one batch.
            if (!isModify) {
                dao.insert(it)
            } else {
                // When modifying, each image is matched by imageName alone: an existing row with
                // that name is updated, otherwise the image is inserted. Images left out of the
                // list are not removed here.
                it.forEach { image ->
                    val old = dao.queryImageByName(image.imageName)
                    if (old == null) {
                        dao.insert(image)
                    } else {
                        dao.update(image)
                    }
                }
            }
        }
    }

    /**
     * Lists the group's commodities that have at least one inventory record with the given
     * same_group_id. amount sums the group's inventory records, with type 1 adding and any other
     * type subtracting: a type 1 record of 10 and another record of 3 give 7. Both the bi join and
     * the amount subquery are inner joins, so commodities without records drop out. group by
     * collapses the duplicate rows made by several matching records or images. This query puts no
     * operator_type filter on bk_commodity or on bi.
     */
    @Query(
        """select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,
                    c.specification,c.memo,c.price_in,c.price_out,c.state,
                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name
                    from bk_commodity as c 
                    inner join bk_inventory_record bi on c.commodity_id = bi.commodity_id
                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id
                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id
                    left join bk_image im on c.commodity_id = im.foreign_id 
                    inner join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id
                        from bk_inventory_record ir 
                        where ir.group_id = :groupId
                        and ir.operator_type != 2
                        group by commodity_id) as i on c.commodity_id = i.commodity_id
                   where c.group_id = :groupId
                        and bi.same_group_id = :sameGroupId
                    group by c.commodity_id
                    order by c.state desc,c.add_time desc
    """
    )
    abstract fun getCommodityDataBySameGroupId(groupId: String, sameGroupId: String): Single<List<CommodityData>>

    /**
     * Stamps addTime and updateTime with the same formatted time, version with epoch milliseconds
     * and operatorType 0, then inserts. The passed commodity is changed in place, and nothing runs
     * until the Single is subscribed.
     */
    fun addVisitorUserCommodity(commodity: Commodity) = Single.create<Boolean> {
        try {
            val date = DateUtils.instance.formatNow()
            val now = System.currentTimeMillis()
            commodity.addTime = date
            commodity.updateTime = date
            commodity.version = now
            commodity.operatorType = 0
            insert(commodity)
            it.onSuccess(true)
        } catch (e: Exception) {
            // The subscriber receives false and the exception is not delivered further.
            it.onSuccess(false)
            it.tryOnError(RuntimeException("addVisitorUserCommodity failed->", e))
        }
    }


    /**
     * Pages through one warehouse's commodities, leaving out operator_type 2. The amount subquery
     * counts only this warehouse's records. It is a left join, so a commodity with no records
     * still appears, with amount 0 through ifnull. Rows are sorted by state descending, then
     * newest add_time first. With queryCount 20 and offset 40 the third page of 20 is returned.
     * When several images match, the query does not fix which image_name becomes cover.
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
                    group by c.commodity_id
                    order by c.state desc,c.add_time desc limit :queryCount offset :offset
    """
    )
    abstract fun getWarehouseCommodityData(
        groupId: String,
        warehouseId: String,
        queryCount: Int,
        offset: Int
    ): Single<List<CommodityData>>

    /**
     * Same as getWarehouseCommodityData but keeps only state 1 commodities, so add_time alone
     * orders each page.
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
                    and c.state = 1
                    group by c.commodity_id
                    order by c.state desc,c.add_time desc limit :queryCount offset :offset
    """
    )
    abstract fun getWarehouseCommodityDataOpen(
        groupId: String,
        warehouseId: String,
        queryCount: Int,
        offset: Int
    ): Single<List<CommodityData>>

    /**
     * Unpaged search within a warehouse. name is bound as-is into like, so any wildcards must be
     * in the argument: "%pen%" matches names containing pen, while "pen" matches only that whole
     * name, ignoring ASCII case.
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
                    and c.name like (:name)
                    and c.operator_type != 2
                    group by c.commodity_id
                    order by c.state desc,c.add_time desc
    """
    )
    abstract fun searchWarehouseCommodityData(
        groupId: String,
        warehouseId: String,
        name: String
    ): Single<List<CommodityData>>

    /**
     * Searches state 1 commodities across all of the group's warehouses. The amount subquery has
     * no warehouse filter, so amount totals every record the group has for that commodity.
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
                        and ir.operator_type != 2
                        group by commodity_id) as i on c.commodity_id = i.commodity_id
                   where c.group_id = :groupId
                    and c.name like (:name)
                    and c.operator_type != 2
                    and c.state = 1
                    group by c.commodity_id
                    order by c.state desc,c.add_time desc
    """
    )
    abstract fun searchCommodityData(
        groupId: String,
        name: String
    ): Single<List<CommodityData>>

    /**
     * Loads one commodity's row within a warehouse. When no row matches, Room's Single emits an
     * error instead of a value. That happens, for example, when the commodity has operator_type 2
     * or belongs to another warehouse.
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
                        and ir.commodity_id = :commodityId
                        and ir.operator_type != 2
                        group by commodity_id) as i on c.commodity_id = i.commodity_id
                   where c.group_id = :groupId
                    and c.warehouse_id = :warehouseId
                    and c.commodity_id = :commodityId
                    and c.operator_type != 2
                    group by c.commodity_id
                    order by c.state desc,c.add_time desc
    """
    )
    abstract fun getCommodityDataById(
        groupId: String,
        warehouseId: String,
        commodityId: String
    ): Single<CommodityData>


    /**
     * Removes no rows itself. The commodity and its inventory records are written back with
     * update, commodity first, so any deletion marking must already be set on the
     * CommodityDeleteResult.
     */
    fun deleteCommodity(commodityDeleteResult: CommodityDeleteResult) {
        update(commodityDeleteResult.commodity)
        BkDb.instance.inventoryRecordDao().update(commodityDeleteResult.inventoryRecords)
    }

    /**
     * These three lookups each build a new CommodityExtraDao_Impl on BkDb.getInstance() per call
     * and return its Single or value unchanged.
     */
    fun getCommodityCountInCommodityType(commodityTypeId: String): Single<Int> =
        CommodityExtraDao_Impl(BkDb.getInstance()).getCommodityCountInCommodityType(commodityTypeId)

    fun getWarehouseCommodityDataWithNoCommodityType(groupId: String, warehouseId: String): Single<List<CommodityData>> =
        CommodityExtraDao_Impl(BkDb.getInstance()).getWarehouseCommodityDataWithNoCommodityType(groupId, warehouseId)

    fun queryCommodityByIds(commodityIds: List<String>): Single<List<Commodity>> =
        CommodityExtraDao_Impl(BkDb.getInstance()).queryCommodityByIds(commodityIds)
}
